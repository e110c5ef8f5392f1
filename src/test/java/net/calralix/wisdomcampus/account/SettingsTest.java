package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.SettingsActivity;
import net.calralix.wisdomcampus.activity.VerifiedActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.settings.activity.PermissionSettingsActivity;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/** The settings screen from the Me page: log out, clear cache, real-name verification, permission settings (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<Main2Activity> main;

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /** Logs in, opens the Me page and its 设置 entry. */
    private SettingsActivity openSettings(String mobile, String password) {
        assertTrue(AppDriver.login(mobile, password));
        main = Robolectric.buildActivity(Main2Activity.class).setup();
        Ui.tab(main.get(), "我的");
        Ui.clickMineItem(main.get(), "设置");
        return (SettingsActivity) AppDriver.followStarted(5000);
    }

    @Test
    public void logoutForgetsUserAndSessionAndClosesTheMainScreen() {
        SettingsActivity settings = openSettings("13800000001", "123456");
        settings.findViewById(R.id.btn_logout).performClick();
        assertTrue(Ui.dialogShows("确定清除登录信息并退出吗？"));
        Ui.clickInDialog("退出");

        assertFalse(LoginCheck.isLogin());
        assertNull(SessionManager.getInstance().getSession());
        assertEquals(1, SharedPreferenceUtils.getInt(settings, "PERMISSION.FILE", "PERMISSION_STATUS", 0));
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exit", false));
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());

        Main2Activity again = Robolectric.buildActivity(Main2Activity.class).setup().get();
        assertEquals("登录/注册", ((TextView) again.findViewById(R.id.tv_mine_user)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getCacheDir(), "picture.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = openSettings("13800000001", "123456");
        TextView size = (TextView) settings.findViewById(R.id.text_view_clear_cache_value);
        assertEquals("2.00KB", size.getText().toString());

        settings.findViewById(R.id.clear_cache).performClick();
        assertTrue(Ui.dialogShows("清除所有缓存？"));
        Ui.clickInDialog("清除");

        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
    }

    @Test
    public void realNameVerificationStoresTheNameAndBlocksASecondOne() {
        SettingsActivity settings = openSettings("13900000003", "123456");
        settings.findViewById(R.id.verify_real_name).performClick();
        VerifiedActivity verified = (VerifiedActivity) AppDriver.followStarted(5000);
        EditText name = (EditText) verified.findViewById(R.id.verify_real_name_value);
        EditText idNo = (EditText) verified.findViewById(R.id.verify_id_no_value);
        name.setText("王小红");
        idNo.setText("62050220001120");      // neither 15 nor 18 digits
        verified.findViewById(R.id.btn_verified_next).performClick();
        assertTrue(AppDriver.visibleTexts(verified).contains("请输入正确的身份信息"));
        assertEquals("", idNo.getText().toString());

        name.setText("王小红");
        idNo.setText("620502200011201224");
        verified.findViewById(R.id.btn_verified_next).performClick();
        AppDriver.settle();

        assertTrue(verified.isFinishing());
        assertEquals("1", TestHooks.userField("13900000003", "realNameStatus"));
        User host = LoginCheck.getLoginedUser();
        assertEquals(1, host.getRealNameStatus());
        assertEquals("王小红", host.getName());
        assertEquals("620502200011201224", host.getIdNo());

        settings.findViewById(R.id.verify_real_name).performClick();
        assertTrue(Ui.dialogShows("已经实名认证，无法修改"));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aStaffRoleNeedsTheSchoolsAuthorizationCode() {
        SettingsActivity settings = openSettings("13800000001", "123456");
        settings.findViewById(R.id.rl_permission_settings).performClick();
        Activity permission = AppDriver.followStarted(5000);
        assertTrue(permission instanceof PermissionSettingsActivity);
        TextView current = (TextView) permission.findViewById(R.id.tv_current_role);
        assertEquals("学生", current.getText().toString());

        permission.findViewById(R.id.rl_select_role).performClick();
        Ui.pick("职工");
        assertEquals(View.VISIBLE, permission.findViewById(R.id.rl_auth_code).getVisibility());
        permission.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写授权码", ShadowToast.getTextOfLatestToast());

        EditText code = (EditText) permission.findViewById(R.id.et_auth_code);
        code.setText("JS2018");
        permission.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
        assertEquals("授权码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("134", TestHooks.userField("13800000001", "type"));

        code.setText("ZG2018");
        permission.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
        assertEquals("设定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("职工", current.getText().toString());
        assertEquals(135, LoginCheck.getLoginedUser().getUserType());
        assertEquals("135", TestHooks.userField("13800000001", "type"));
    }
}
