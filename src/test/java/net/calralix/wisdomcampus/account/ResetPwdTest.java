/*
 * Checks the forgotten-password flow reached from the login screen. open clicks through to the
 * reset screen, verifyMobile asks for an SMS code, and next submits a code; the password step then
 * takes a new password and its confirmation. Codes come from the stub server's outbox. Each stage
 * is judged by the latest toast, by whether the next stage's views exist, and by which password a
 * later login accepts.
 */
package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.ResetPwdActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SmsOutbox;

/** Resetting a forgotten password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

    /**
     * An existing account; the refusal test shows its password is still "123456" after every
     * rejected attempt.
     */
    private static final String MOBILE = "13800000001";

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ResetPwdActivity open() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.to_reset_pwd).performClick();
        // The cast fails if the login screen started anything other than the reset screen.
        ResetPwdActivity reset = (ResetPwdActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        return reset;
    }

    /** Types the mobile and asks for the SMS code. */
    private static void verifyMobile(ResetPwdActivity reset, String mobile) {
        type(reset, R.id.mobile_value, mobile);
        reset.findViewById(R.id.btn_mobile_get_verify_code).performClick();
        AppDriver.settle();
    }

    /** Types the code and goes on to the new password. */
    private static void next(ResetPwdActivity reset, String code) {
        type(reset, R.id.verify_code, code);
        reset.findViewById(R.id.btn_mobile_next).performClick();
        AppDriver.settle();
    }

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsIn() {
        ResetPwdActivity reset = open();
        verifyMobile(reset, MOBILE);
        next(reset, SmsOutbox.lastCode(MOBILE));
        type(reset, R.id.password_value, "newpass1");
        type(reset, R.id.confirm_value, "newpass1");
        reset.findViewById(R.id.btn_password_next).performClick();
        AppDriver.settle();

        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // A successful reset closes the screen, and the new password logs in to the same account,
        // whose service id is "10001".
        assertTrue(reset.isFinishing());
        assertTrue(AppDriver.login(MOBILE, "newpass1"));
        assertEquals("10001", LoginCheck.getLoginedUser().getServiceId());
    }

    @Test
    public void anUnknownMobileAWrongCodeAndMismatchedPasswordsAreRefused() {
        ResetPwdActivity reset = open();
        type(reset, R.id.mobile_value, "13711112222");
        reset.findViewById(R.id.btn_mobile_get_verify_code).performClick();
        AppDriver.settle();
        // A mobile with no account is refused, and no code is recorded for it.
        assertEquals("手机号未注册。", ShadowToast.getTextOfLatestToast());
        assertNull(SmsOutbox.lastCode("13711112222"));

        verifyMobile(reset, MOBILE);
        next(reset, "99999");
        // A code that was never sent is refused, and the password step's views do not appear; the
        // next call with the real code therefore repeats the same step.
        assertEquals("验证码不对", ShadowToast.getTextOfLatestToast());
        assertNull(reset.findViewById(R.id.password_value));

        next(reset, SmsOutbox.lastCode(MOBILE));
        type(reset, R.id.password_value, "newpass1");
        type(reset, R.id.confirm_value, "newpass2");
        reset.findViewById(R.id.btn_password_next).performClick();
        // Read without settling, so the mismatch is expected to be reported as soon as the button
        // is clicked.
        assertEquals("2次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.password_value, "abc");
        type(reset, R.id.confirm_value, "abc");
        reset.findViewById(R.id.btn_password_next).performClick();
        // Matching passwords that are too short are refused too.
        assertEquals("请填写正确的密码格式", ShadowToast.getTextOfLatestToast());
        AppDriver.settle();
        // Nothing was reset: the screen stays open and the original password still logs in.
        assertFalse(reset.isFinishing());
        assertTrue(AppDriver.login(MOBILE, "123456"));
    }

    @Test
    public void aCodeSentToOneMobileDoesNotResetAnother() {
        ResetPwdActivity reset = open();
        verifyMobile(reset, MOBILE);
        // The code is requested for one mobile, then the field is changed to another before
        // submitting; the test expects that code to be refused for the second mobile and the
        // password step to stay hidden.
        type(reset, R.id.mobile_value, "13800000002");
        next(reset, SmsOutbox.lastCode(MOBILE));
        assertEquals("验证码不对", ShadowToast.getTextOfLatestToast());
        assertNull(reset.findViewById(R.id.password_value));
    }
}
