package net.calralix.wisdomcampus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.dao.DatabaseCore;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.greenrobot.greendao.AbstractDao;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.StubServer;

/**
 * Plays the Android host for the app under Robolectric: starts the server stand-in, runs the services
 * the app starts, launches the activities it starts, and lets the stand-in's answers arrive.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the server stand-in (once per JVM), reloads its seed and empties the app's local database. */
    public static void startServer() {
        StubServer.start();
        StubServer.reset();
        if (DatabaseCore.getDaoSession() != null) {
            for (AbstractDao<?, ?> dao : DatabaseCore.getDaoSession().getAllDaos()) {
                dao.deleteAll();
            }
        }
    }

    /** Logs in through the app's own login screen; true once the user is stored as logged in. */
    public static boolean login(String mobile, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.user_name_value)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_password_value)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        boolean in = waitFor(LoginCheck::isLogin, 10000);
        settle();
        return in;
    }

    private static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /** Runs every service started so far, one intent after another, as its worker thread would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = app().getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent)
                            .create().handleIntent();
                } else {
                    Robolectric.buildService((Class<? extends android.app.Service>) cls, intent)
                            .create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until no request of the app is in flight and their answers have been handled. */
    public static void settle() {
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 15000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Launches the next activity of this app that the app started (waiting for it up to timeoutMs);
     * null if none. Intents for other apps (no component of ours) are left to the host and skipped.
     */
    @SuppressWarnings("unchecked")
    public static Activity followStarted(long timeoutMs) {
        Intent intent;
        do {
            if (!waitFor(() -> app().peekNextStartedActivity() != null, timeoutMs)) {
                return null;
            }
            intent = app().getNextStartedActivity();
        } while (intent.getComponent() == null);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible TextViews (buttons included) of the activity's window, in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
