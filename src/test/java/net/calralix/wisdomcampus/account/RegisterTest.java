/*
 * Drives account registration end to end under Robolectric. Each test starts the stub server,
 * opens the register screen by clicking through the login screen, and steps through the school,
 * mobile and code stages by typing into views and clicking buttons. The SMS code is read back from
 * the stub server's outbox. Each stage is judged by the latest toast, by whether a later step's
 * views exist yet, and finally by logging in with the new credentials. The helpers must run in
 * order: open first, then the school step, then the mobile step.
 */
package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.RegisterActivity;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.views.kmp.KMPAutoComplTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SmsOutbox;

/** Registering from the login screen: school → mobile, SMS code and password → done. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A mobile without an account, used for the successful registration and for the wrong-code
     * case; the other test shows a different number already counts as registered.
     */
    private static final String MOBILE = "13700000007";

    @Before
    public void setUp() {
        // Runs before each test, so every scenario starts against a running stub server, then runs
        // the services the app has started.
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /**
     * Casts the view found by id to EditText; this fails if the view is not an EditText or is not
     * part of the step now shown.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegisterActivity open() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.to_register).performClick();
        // Waits up to 5000 for the activity the login screen started; the cast fails if anything
        // other than the register screen opened.
        RegisterActivity register = (RegisterActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        return register;
    }

    private static void schoolNext(RegisterActivity register) {
        register.findViewById(R.id.btn_school_next).performClick();
        AppDriver.settle();
    }

    /** Opens the register screen from the login screen and gets past the school step. */
    private static RegisterActivity openAtMobileStep(String school) {
        RegisterActivity register = open();
        type(register, R.id.school_name_value, school);
        schoolNext(register);
        return register;
    }

    @Test
    public void aNewMobileRegistersWithTheSmsCodeAndThenLogsIn() {
        // part of the school's name offers the school to pick
        RegisterActivity register = open();
        // Typing part of a name must yield exactly one suggestion within 5000. The test picks it
        // by calling the item listener for position 0 directly, which fills the field with the
        // school's full name.
        KMPAutoComplTextView school = (KMPAutoComplTextView) register.findViewById(R.id.school_name_value);
        school.setText("智慧");
        assertTrue(AppDriver.waitFor(() -> school.getAdapter().getCount() > 0, 5000));
        assertEquals(1, school.getAdapter().getCount());
        school.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("兰州智慧大学", school.getText().toString());
        schoolNext(register);

        type(register, R.id.mobile_value, MOBILE);
        register.findViewById(R.id.btn_mobile_get_verify_code).performClick();
        AppDriver.settle();
        // The sent-code toast confirms a code went out before the test reads that code back from
        // the outbox for this mobile.
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());

        // The code typed is the one the server recorded for this mobile, so the step must accept
        // it along with an eight-character password.
        type(register, R.id.verify_code, SmsOutbox.lastCode(MOBILE));
        type(register, R.id.password_value, "pass1234");
        register.findViewById(R.id.btn_mobile_next).performClick();
        AppDriver.settle();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Finish closes the register screen.
        register.findViewById(R.id.btn_finish).performClick();
        assertTrue(register.isFinishing());

        // Logging in with the same mobile and password proves the account was stored; the new user
        // carries school id "1", the default alias and a real-name status of 0.
        assertTrue(AppDriver.login(MOBILE, "pass1234"));
        User host = LoginCheck.getLoginedUser();
        assertEquals(MOBILE, host.getMobile());
        assertEquals("1", host.getSchoolId());
        assertEquals("匿名用户", host.getAlias());
        assertEquals(0, host.getRealNameStatus());
    }

    @Test
    public void eachStepCatchesItsWrongInput() {
        // an unknown school stays on the school step
        RegisterActivity register = openAtMobileStep("不存在的大学");
        // An unknown school name is refused with a toast and the mobile field never appears, so
        // findViewById returns null.
        assertEquals("学校名称不正确", ShadowToast.getTextOfLatestToast());
        assertNull(register.findViewById(R.id.mobile_value));

        register = openAtMobileStep("兰州智慧大学");
        // a short mobile number is refused before any code is sent
        type(register, R.id.mobile_value, "1380000");
        // A seven-digit number is refused at the click itself: the toast is read without settling
        // first.
        register.findViewById(R.id.btn_mobile_get_verify_code).performClick();
        assertEquals("手机号为空或格式不对", ShadowToast.getTextOfLatestToast());

        // a registered mobile gets no code
        type(register, R.id.mobile_value, "13800000001");
        register.findViewById(R.id.btn_mobile_get_verify_code).performClick();
        AppDriver.settle();
        assertEquals("手机号已注册。", ShadowToast.getTextOfLatestToast());
        // A mobile that already has an account is refused, and the outbox holds no code for it.
        assertNull(SmsOutbox.lastCode("13800000001"));

        // a code other than the one sent is refused, and nothing is registered
        type(register, R.id.mobile_value, MOBILE);
        register.findViewById(R.id.btn_mobile_get_verify_code).performClick();
        AppDriver.settle();
        String sent = SmsOutbox.lastCode(MOBILE);
        assertNotNull(sent);
        // Picks whichever of two fixed codes differs from the one sent, so the entered code can
        // never match.
        type(register, R.id.verify_code, sent.equals("0000") ? "1111" : "0000");
        type(register, R.id.password_value, "pass");
        assertFalse(register.findViewById(R.id.btn_mobile_next).isClickable());   // a password under 6 characters
        type(register, R.id.password_value, "pass1234");
        // Eight characters make the button clickable again.
        assertTrue(register.findViewById(R.id.btn_mobile_next).isClickable());
        register.findViewById(R.id.btn_mobile_next).performClick();
        AppDriver.settle();
        assertEquals("验证码不对", ShadowToast.getTextOfLatestToast());
        // The finish button exists only on the last step, so null shows registration stopped at
        // the mobile step.
        assertNull(register.findViewById(R.id.btn_finish));
    }
}
