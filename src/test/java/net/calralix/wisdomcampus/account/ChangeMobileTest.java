/*
 * Drives the phone-number change reached from Me → 设置. open() logs in as OLD and follows the
 * settings row to ChangeMobileWithNoActivity. next() types into one field, presses the title bar's
 * right button and settles. SmsOutbox supplies the code sent to each number, and TestHooks reads
 * the server's stored users and appeals, so each test checks both the screen and the server. The
 * tests cover three paths: the codes of both numbers move the account, an appeal with an id-card
 * photo is stored when the old number is gone, and a same, taken or wrong-code entry is refused.
 */
package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.settings.activity.ChangeMobileWithNoActivity;
import net.calralix.wisdomcampus.settings.activity.ChangeMobileWithoutNoActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;
import stubs.server.SmsOutbox;

/** Settings → 更换手机号: with the old number's code, and the appeal when the old number is gone. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMobileTest {

    /**
     * OLD is a seeded user whose password is 123456. NEW must be unregistered, unlike 13900000003,
     * which the refusal test expects to be taken.
     */
    private static final String OLD = "13800000001";
    private static final String NEW = "13700000008";

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /**
     * Each followStarted waits for the next started screen with a limit of 5000. The final cast
     * throws if the settings row opens any other activity.
     */
    private static ChangeMobileWithNoActivity open() {
        assertTrue(AppDriver.login(OLD, "123456"));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Ui.tab(main, "我的");
        Ui.clickMineItem(main, "设置");
        Activity settings = AppDriver.followStarted(5000);
        settings.findViewById(R.id.rl_change_mobile).performClick();
        return (ChangeMobileWithNoActivity) AppDriver.followStarted(5000);
    }

    /**
     * The same right-hand title button advances every step, so field picks which step's input is
     * filled. Settling lets the server's reply be handled before the caller checks toasts or
     * views.
     */
    private static void next(Activity change, int field, String text) {
        ((EditText) change.findViewById(field)).setText(text);
        change.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
    }

    /** Types the new number and the code sent to it: the screen then asks for the old number's code. */
    private static ChangeMobileWithNoActivity openAtOldNumbersCode() {
        // Step one takes NEW, and step two takes the code SmsOutbox recorded for NEW. The old
        // number's code is then typed into the same et_code_two field.
        ChangeMobileWithNoActivity change = open();
        next(change, R.id.et_mobile_one, NEW);
        next(change, R.id.et_code_two, SmsOutbox.lastCode(NEW));
        return change;
    }

    @Test
    public void theCodesOfBothNumbersMoveTheLoginToTheNewNumber() {
        ChangeMobileWithNoActivity change = openAtOldNumbersCode();
        // The old number's code goes into et_code_two, the field that held NEW's code.
        next(change, R.id.et_code_two, SmsOutbox.lastCode(OLD));

        // Step three showing marks the change as done. The server's user found by NEW has
        // registerTel NEW, and logging in with NEW still gives service id 10001, so the same
        // account moved.
        assertEquals(View.VISIBLE, change.findViewById(R.id.ll_step_three).getVisibility());
        assertEquals(NEW, TestHooks.userField(NEW, "registerTel"));
        assertEquals(NEW, LoginCheck.getLoginedUser().getMobile());
        assertTrue(AppDriver.login(NEW, "123456"));
        assertEquals("10001", LoginCheck.getLoginedUser().getServiceId());
    }

    @Test
    public void withoutTheOldNumberAnAppealWithTheIdCardPhotoIsStored() throws Exception {
        ChangeMobileWithNoActivity change = openAtOldNumbersCode();
        // The no-old-number link opens the appeal screen started from the change screen.
        change.findViewById(R.id.tv_no_mobile).performClick();
        ChangeMobileWithoutNoActivity appeal = (ChangeMobileWithoutNoActivity) AppDriver.followStarted(5000);
        // Submitting is checked in order: first the applicant's name is asked for, then, once the
        // name and id are filled, the id-card photo.
        appeal.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.visibleTexts(appeal).contains("请填写申请人姓名"));
        ((EditText) appeal.findViewById(R.id.et_apply_name)).setText("张小明");
        ((EditText) appeal.findViewById(R.id.et_apply_id)).setText("620102199905011234");
        appeal.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.visibleTexts(appeal).contains("请上传身份证照片"));

        // the user adds a photo of the id card with the picker
        File photos = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        // Writes a 200×120 PNG into WisdomCampus/TakePhoto on external storage, so the picker has
        // a picture to offer.
        photos.mkdirs();
        Bitmap card = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(photos, "card.png"))) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Storage and camera permissions are granted before "+" is tapped to open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Ui.clickText(appeal, "+");
        // getNextStartedActivityForResult removes the recorded request, and its intent is handed
        // back in receiveResult so the appeal screen gets the answer to the request it made.
        Intent pickIntent = shadowOf(appeal).getNextStartedActivityForResult().intent;
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pickIntent).setup().get();
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // Grid item 1's view is built and clicked to select a picture. The done button then reads
        // 完成(1/2): one picture chosen out of a limit of two.
        grid.getAdapter().getView(1, null, grid).performClick();
        Ui.clickText(picker, "完成(1/2)");
        shadowOf(appeal).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        appeal.findViewById(R.id.tv_right).performClick();
        // waitFor polls for the success toast with a limit of 10000, because the submission
        // includes the photo upload.
        assertTrue(AppDriver.waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.VISIBLE, appeal.findViewById(R.id.ll_success).getVisibility());
        // The stored appeal has type "373", udf1 the old number, udf2 the applicant's name and
        // udf4 the new number. Its images field names an upload that TestHooks can return.
        assertEquals("373", TestHooks.lastAppealField("type"));
        assertEquals(OLD, TestHooks.lastAppealField("udf1"));
        assertEquals("张小明", TestHooks.lastAppealField("udf2"));
        assertEquals(NEW, TestHooks.lastAppealField("udf4"));
        assertNotNull(TestHooks.upload(TestHooks.lastAppealField("images")));
        // A successful appeal also finishes the change screen that opened it.
        assertTrue(change.isFinishing());
    }

    @Test
    public void theSameNumberATakenNumberAndAWrongCodeAreRefused() {
        // The three refusals run in turn on one change screen.
        ChangeMobileWithNoActivity change = open();
        next(change, R.id.et_mobile_one, OLD);
        assertEquals("新手机号码跟老手机号码一致", ShadowToast.getTextOfLatestToast());
        next(change, R.id.et_mobile_one, "13900000003");
        assertEquals("手机号已被注册。", ShadowToast.getTextOfLatestToast());

        next(change, R.id.et_mobile_one, NEW);
        String sent = SmsOutbox.lastCode(NEW);
        // Chooses a code that cannot match: if "0000" was sent, "1111" is typed, otherwise "0000".
        next(change, R.id.et_code_two, sent.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After all three refusals OLD's stored registerTel is unchanged.
        assertEquals(OLD, TestHooks.userField(OLD, "registerTel"));
    }

    /**
     * Searches depth-first in child order and returns the first GridView, or null if the tree has
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
