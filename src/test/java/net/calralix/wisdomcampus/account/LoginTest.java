/*
 * Checks logging in through LoginActivity, opened from the Me header or launched directly.
 * typeAndLogIn fills the number and password, presses the login button and settles. A LoginEvents
 * subscriber is registered on the default EventBus in setUp and unregistered in tearDown, so each
 * test counts only the LoginEvents posted during its own run. The success path checks the stored
 * user, the MD5 of the password, the session token, one event and the finished login screen. The
 * failure paths check that nothing is stored.
 */
package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the Me page's header. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Counts the LoginEvents the app posts. */
    public static class LoginEvents {
        /**
         * Starts at 0 in each test, because JUnit builds a new test instance, and so a new
         * counter, for every test method.
         */
        int count;

        @Subscribe
        public void onLogin(LoginEvent event) {
            count++;
        }
    }

    private final LoginEvents events = new LoginEvents();

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default bus from holding this test's counter after the test
        // ends.
        EventBus.getDefault().unregister(events);
    }

    private static LoginActivity typeAndLogIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.user_name_value)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_password_value)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Settling lets the login reply be handled before the caller reads the user, session or
        // screen.
        AppDriver.settle();
        return login;
    }

    @Test
    public void theMeHeaderOpensLoginAndTheRightPasswordStoresUserAndSession() {
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
        Ui.tab(main.get(), "我的");
        TextView header = (TextView) main.get().findViewById(R.id.tv_mine_user);
        // While logged out, the header reads 登录/注册, and clicking it opens LoginActivity.
        assertEquals("登录/注册", header.getText().toString());

        header.performClick();
        Activity login = AppDriver.followStarted(5000);
        assertTrue(login instanceof LoginActivity);
        typeAndLogIn((LoginActivity) login, "13800000001", "123456");

        User host = LoginCheck.getLoginedUser();
        assertNotNull(host);
        assertEquals("10001", host.getServiceId());
        assertEquals("13800000001", host.getMobile());
        // The stored password is the MD5 of the typed 123456, not the plain text.
        assertEquals(Md5Code.createMd5Code("123456"), host.getPwd());
        assertNotNull(SessionManager.getInstance().getAccessToken());
        assertEquals(1, events.count);
        assertTrue(login.isFinishing());

        // The header shows the new alias only after Main2Activity is paused and resumed.
        main.pause().resume();
        assertEquals("小明", header.getText().toString());
    }

    @Test
    public void aWrongPasswordGivesTheAppsMessageAndStoresNothing() {
        // Launched directly with an empty Intent, not through the Me header.
        LoginActivity login = typeAndLogIn(AppDriver.launch(LoginActivity.class, new android.content.Intent()),
                "13800000001", "654321");

        assertTrue(AppDriver.visibleTexts(login).contains("登录失败，用户名或密码错误"));
        assertFalse(LoginCheck.isLogin());
        assertEquals(null, SessionManager.getInstance().getSession());
        assertEquals(0, events.count);
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldIsCaughtBeforeAnyRequest() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new android.content.Intent());
        ((EditText) login.findViewById(R.id.user_name_value)).setText("13800000001");
        login.findViewById(R.id.btn_login).performClick();

        // A missing password is refused by a toast before any request: no 正在登录 text appears, and
        // after settling nobody is logged in.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.visibleTexts(login).contains("正在登录"));
        AppDriver.settle();
        assertFalse(LoginCheck.isLogin());
    }
}
