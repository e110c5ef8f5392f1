package net.calralix.wisdomcampus.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.utils.LoginCheck;

/** Small steps the chat, QR code and share tests take on the app's screens. */
final class Ui extends AppDriver {

    private Ui() {
    }

    /** Logs in through the login screen; returns the password the app gives the IM for this user. */
    static String loginForIm(String mobile, String password) {
        assertTrue(login(mobile, password));
        drainStarted();
        return LoginCheck.getLoginedUser().getPwd();
    }

    /** Main2Activity on the stored TAB_INDEX. */
    static Main2Activity main() {
        Main2Activity main = launch(Main2Activity.class, new Intent());
        drainStarted();
        return main;
    }

    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle(10);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
