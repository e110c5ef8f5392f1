package net.calralix.wisdomcampus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.dao.DatabaseCore;
import net.calralix.wisdomcampus.mine.model.MineGridModel;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * Plays the Android host for the app under Robolectric: starts the server stand-in, runs the services
 * the app starts, launches the activities it starts, and lets the stand-in's answers arrive. The
 * areas' step classes extend it for the steps on the screens that they all take.
 */
public class AppDriver {

    protected AppDriver() {
    }

    /**
     * Starts the server stand-in (once per JVM), reloads its seed and empties the app's local database.
     * The app starts anew: a new default EventBus, so that the screens of earlier tests, which live on
     * in this JVM, hear nothing more (their requests would hold up this test's).
     */
    /** Stops the server stand-in and sends the app's requests to a closed port, until startServer(). */
    public static void stopServer() {
        StubServer.stop();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    public static void startServer() {
        StubServer.start();
        StubServer.reset();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every service started so far, one intent after another, as its worker thread would; an
     * IntentService is destroyed once its intent is handled, as Android does (its thread ends).
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = app().getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent)
                            .create().handleIntent().destroy();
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
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The trimmed texts of the visible TextViews under view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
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

    /** Lets the main looper's clock run ms on (postDelayed work runs). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a screen's delayed refreshes run and their answers arrive. */
    public static void load() {
        idle(1100);
        settle();
        idle(1100);
        settle();
    }

    /** Drops the screens started so far that the test does not follow. */
    public static void drainStarted() {
        while (app().getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Launches the screen the app started last (see {@link #followStarted}) and lets it load. */
    public static Activity follow() {
        Activity next = followStarted(10000);
        assertNotNull("no screen started", next);
        load();
        return next;
    }

    /**
     * Launches the screen the app started last, its extras carried through a Parcel as Android
     * carries them between screens (a Serializable extra arrives as a copy); other apps' intents are skipped.
     */
    @SuppressWarnings("unchecked")
    public static Activity followParceled(long timeoutMs) {
        Intent next;
        do {
            assertTrue("no screen started", waitFor(() -> app().peekNextStartedActivity() != null, timeoutMs));
            next = app().getNextStartedActivity();
        } while (next.getComponent() == null);
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(AppDriver.class.getClassLoader());
        try {
            return launch((Class<? extends Activity>) Class.forName(copy.getComponent().getClassName()), copy);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Main2Activity on the bar of the given TAB_INDEX, loaded. */
    public static Main2Activity main(int tabIndex) {
        SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", tabIndex);
        Main2Activity main = launch(Main2Activity.class, new Intent());
        drainStarted();
        load();
        return main;
    }

    /** Selects the bottom bar's tab titled title and returns the fragment shown. */
    public static Fragment tab(Main2Activity main, String title) {
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                bar.setSelectedItemId(menu.getItem(i).getItemId());
                load();
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f.isVisible()) {
                        return f;
                    }
                }
                return null;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Main2Activity (on the stored TAB_INDEX) → 我的 → the grid's entry name → the screen it opens. */
    public static Activity openMine(String name) {
        Main2Activity main = launch(Main2Activity.class, new Intent());
        drainStarted();
        tab(main, "我的");
        GridView grid = main.findViewById(R.id.gv_mine);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((MineGridModel) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return follow();
            }
        }
        throw new AssertionError("no Me entry " + name);
    }

    /** The first visible TextView under root whose trimmed text is text (null if none). */
    public static TextView findText(View root, String text) {
        return findTextWhere(root, text::equals);
    }

    /** The first visible TextView under root whose trimmed text matches (null if none). */
    public static TextView findTextWhere(View root, Predicate<String> matches) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && matches.test(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextWhere(group.getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text under root, or the nearest clickable view holding it (a row, a tab). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" in " + visibleTexts(root), view);
        View target = view;
        while (target != null && !target.hasOnClickListeners() && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        (target == null ? view : target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** The dialog shown last, if it still shows. */
    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The texts of the dialog shown last (none when no dialog shows). */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : visibleTexts(dialog.getWindow().getDecorView());
    }

    public static void clickInDialog(String text) {
        clickText(dialog().getWindow().getDecorView(), text);
    }

    /** The option wheels (NumberPickers) under view, in order. */
    public static List<NumberPicker> wheels(View view) {
        List<NumberPicker> wheels = new ArrayList<>();
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return wheels;
    }

    /** Turns the first wheel of the picker dialog shown last to item and confirms it. */
    public static void pick(String item) {
        List<NumberPicker> wheels = wheels(dialog().getWindow().getDecorView());
        assertTrue("no wheel", wheels.size() > 0);
        List<String> values = Arrays.asList(wheels.get(0).getDisplayedValues());
        assertTrue(item + " not in " + values, values.contains(item));
        wheels.get(0).setValue(wheels.get(0).getMinValue() + values.indexOf(item));
        clickInDialog("确定");
    }

    /** A list's row view at position, as the list would bind it. */
    public static View row(AdapterView<?> list, int position) {
        return ((ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list);
    }

    /** Position of the first row of a list whose view shows text (-1 if none). */
    public static int rowWith(AdapterView<?> list, String text) {
        return rowWhere(list, text::equals);
    }

    /** Position of the first row of a list with a text that matches (-1 if none). */
    public static int rowWhere(AdapterView<?> list, Predicate<String> matches) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (findTextWhere(row(list, i), matches) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of the list showing text. */
    public static void clickRow(AdapterView<?> list, String text) {
        clickRowAt(list, rowWith(list, text), text);
    }

    /** Taps the row at position, found for text. */
    protected static void clickRowAt(AdapterView<?> list, int position, String text) {
        assertTrue("no row \"" + text + "\"", position >= 0);
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays the view out on a 1080 px wide screen, as tall as its content. */
    public static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1));
    }

    /**
     * Adds a picture through the photo wall's "+" cell: the user allows the permissions, the picker
     * lists the seed picture (from the stand-in's pics/) put in the app's take-photo folder, the user
     * ticks it and taps 完成, and the picker's answer goes back to the screen.
     */
    public static void addPhoto(Activity screen, ViewGroup photoWall, String seedPicture) {
        app().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        dir.mkdirs();
        try (InputStream in = AppDriver.class.getResourceAsStream("/stubs/server/pics/" + seedPicture)) {
            Files.copy(in, new File(dir, "photo_" + System.nanoTime() + ".png").toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        layout(photoWall);
        View plus = photoWall.getChildAt(photoWall.getChildCount() - 1);
        assertNotNull("no + cell", plus);
        plus.performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        app().getNextStartedActivity();   // the picker, launched here
        Activity picker = launch(BGAPhotoPickerActivity.class, request);
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        View cell = null;
        for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
            if (!(grid.getChildAt(i) instanceof TextView)) {
                cell = grid.getChildAt(i);   // the newest picture comes first
            }
        }
        assertNotNull("the picker shows no picture", cell);
        cell.performClick();
        clickText(picker, "完成(1/" + request.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 1) + ")");
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
