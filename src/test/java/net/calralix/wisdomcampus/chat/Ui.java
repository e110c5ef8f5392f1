package net.calralix.wisdomcampus.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.mine.model.MineGridModel;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.robolectric.RuntimeEnvironment;

/** Small steps the chat, QR code and share tests take on the app's screens. */
final class Ui {

    private Ui() {
    }

    /** Logs in through the login screen; returns the password the app gives the IM for this user. */
    static String login(String mobile, String password) {
        assertTrue(AppDriver.login(mobile, password));
        drainStarted();
        return LoginCheck.getLoginedUser().getPwd();
    }

    static Main2Activity main() {
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        drainStarted();
        return main;
    }

    /** Selects a tab of the main screen's bottom bar; returns the fragment it shows (none for 我的). */
    static Fragment tab(Main2Activity main, String title) {
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (title.equals(bar.getMenu().getItem(i).getTitle().toString())) {
                bar.setSelectedItemId(bar.getMenu().getItem(i).getItemId());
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

    /** Opens an entry of the main screen's Me page as a click on its grid does. */
    static Activity openMine(String name) {
        Main2Activity main = main();
        tab(main, "我的");
        GridView grid = main.findViewById(R.id.gv_mine);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((MineGridModel) grid.getItemAtPosition(i)).getName())) {
                clickItem(grid, i);
                return follow();
            }
        }
        throw new AssertionError("no Me entry " + name);
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(10);
    }

    /** Launches the screen the app started last and lets it load. */
    static Activity follow() {
        Activity opened = AppDriver.followStarted(5000);
        assertNotNull("no screen was opened", opened);
        load();
        return opened;
    }

    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppDriver.settle();
        return follow();
    }

    /** Lets delayed starts (list refreshes) run and their requests be answered. */
    static void load() {
        idle(300);
        AppDriver.settle();
        idle(300);
        AppDriver.settle();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped: started before the step under test
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
