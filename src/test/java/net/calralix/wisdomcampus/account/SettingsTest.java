/*
 * Exercises the settings screen reached from the Me tab, one action per test: the update check
 * with and without a newer published version, the APK download, logout, cache clearing, real-name
 * verification and the role change under permission settings. openSettings logs in, builds the
 * main screen and keeps its controller in a field, so a test can later hand that screen a new
 * intent. For the update tests, the test plays the back office through a plain OkHttp client. It
 * uploads an APK and publishes a version record, so those calls must come before settings is
 * opened and the check is run.
 */
package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.ui.VersionDialogActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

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
import net.calralix.wisdomcampus.utils.UpdateUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/**
 * The settings screen from the Me page: log out, clear cache, real-name verification, permission
 * settings, the update check and its download.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings and read only by the logout test, which delivers the exit intent to this
     * same main screen.
     */
    private ActivityController<Main2Activity> main;

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /** Logs in, opens the Me page and its 设置 entry. */
    private SettingsActivity openSettings(String mobile, String password) {
        // Fails the test at once if the credentials are refused.
        assertTrue(AppDriver.login(mobile, password));
        main = Robolectric.buildActivity(Main2Activity.class).setup();
        Ui.tab(main.get(), "我的");
        Ui.clickMineItem(main.get(), "设置");
        // Returns whatever activity the 设置 entry started; the cast fails if it was not the
        // settings screen.
        return (SettingsActivity) AppDriver.followStarted(5000);
    }

    /**
     * A client instance of its own, used only to act as the back office.
     */
    private static final OkHttpClient BACK_OFFICE = new OkHttpClient();

    /** The back office uploads the APK to the upload host; returns the address it is served at. */
    private static String uploadApk(byte[] apk) throws IOException {
        // Posts the bytes as a multipart form field named file, with an APK file name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "wdcampus-1.7.apk", RequestBody.create(MediaType.parse("application/octet-stream"), apk))
                .build();
        Request upload = new Request.Builder().url("http://upload-host.example/wds-upload/upload/img.do").post(body).build();
        // try-with-resources closes the response. The answer is JSON whose pics array holds the
        // stored file, and the path of its first element is returned; an answer without pics or
        // path throws.
        try (Response answer = BACK_OFFICE.newCall(upload).execute()) {
            return new JsonParser().parse(answer.body().string()).getAsJsonObject()
                    .getAsJsonArray("pics").get(0).getAsJsonObject().get("path").getAsString();
        }
    }

    /** The back office publishes version 7 (1.7) of the Android app with this download address. */
    private static void publishVersion7(String downloadUrl) throws IOException {
        JsonObject version = new JsonObject();
        version.addProperty("appName", "WD校园");
        version.addProperty("useragent", "android");
        // Version code 7, named 1.7, with one update log line; the dialog check later expects the
        // title to be the app name plus 1.7 and the body to be this log line.
        version.addProperty("versionCode", 7);
        version.addProperty("versionName", "1.7");
        version.addProperty("downloadUrl", downloadUrl);
        version.addProperty("updateLog", "课表支持周末课程");
        version.addProperty("updateInstall", "0");
        Request create = new Request.Builder().url("http://203.0.113.1/wds-zhxy-appServer/core/AppVersion/create")
                .post(RequestBody.create(MediaType.parse("application/json"), version.toString())).build();
        try (Response answer = BACK_OFFICE.newCall(create).execute()) {
            // Only checks that the answer text holds a true success flag; the record itself is not
            // read back.
            assertTrue(answer.body().string().contains("\"success\":true"));
        }
    }

    /** Settings → 检查更新 with a newer version published: its dialog shows, and its download starts. */
    private static Activity downloadTheNewVersion(SettingsActivity settings) {
        // Sets Robolectric's external storage state to mounted before the update check runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.findViewById(R.id.app_update).performClick();
        AppDriver.settle();
        Activity version = AppDriver.followStarted(5000);
        assertTrue(version instanceof VersionDialogActivity);
        // The dialog must show exactly the title, the published log and the download button, in
        // that order.
        assertEquals(Arrays.asList("WD校园1.7", "课表支持周末课程", "立即下载"), Ui.dialogTexts());
        Ui.clickInDialog("立即下载");
        return version;
    }

    @Test
    public void updateCheckWithNothingNewerShowsTheAppsVersion() {
        SettingsActivity settings = openSettings("13800000001", "123456");
        settings.findViewById(R.id.app_update).performClick();
        AppDriver.settle();
        // With no newer version published, a dialog reports the app's own version name.
        assertTrue(Ui.dialogShows("已经是最新版本，版本号：1.0"));
    }

    @Test
    public void aNewerVersionShowsItsLogAndDownloadsToTheAppsPath() throws Exception {
        // 200000 bytes from a Random seeded with 7, so the content is the same on every run and
        // can be compared byte for byte after the download.
        byte[] apk = new byte[200000];
        new Random(7).nextBytes(apk);
        String url = uploadApk(apk);
        publishVersion7(url);
        Activity version = downloadTheNewVersion(openSettings("13800000001", "123456"));

        // The version screen finishing, waited for up to 10000, is taken as the download being
        // done; the latest dialog must then show 100%.
        assertTrue(AppDriver.waitFor(version::isFinishing, 10000));
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertEquals("正在下载 100%", ((TextView) downloading.findViewById(R.id.tv_progress)).getText().toString());
        // The saved file is named after the last path segment of the served address: for an
        // address ending in /a/b.apk, it is b.apk under the download path.
        File file = new File(UpdateUtil.getApkDownloadPath(), url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadAddressThatAnswersAnErrorShowsTheFailedDialog() throws Exception {
        // Publishes an address on the upload host that nothing was uploaded to in this test, so
        // the download is expected to fail.
        publishVersion7("http://upload-host.example/wds-upload/apk/wdcampus-1.7.apk");
        Activity version = downloadTheNewVersion(openSettings("13800000001", "123456"));

        assertTrue(AppDriver.waitFor(() -> Ui.dialogShows("下载失败"), 10000));
        // On failure the version screen stays open, and no file with that name is left in the
        // download path.
        assertFalse(version.isFinishing());
        assertFalse(new File(UpdateUtil.getApkDownloadPath(), "wdcampus-1.7.apk").exists());
    }

    @Test
    public void logoutForgetsUserAndSessionAndClosesTheMainScreen() {
        SettingsActivity settings = openSettings("13800000001", "123456");
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation first; only the dialog's exit button logs out.
        assertTrue(Ui.dialogShows("确定清除登录信息并退出吗？"));
        Ui.clickInDialog("退出");

        // After logout there is no logged-in user and no session, and the permission status
        // preference holds 1.
        assertFalse(LoginCheck.isLogin());
        assertNull(SessionManager.getInstance().getSession());
        assertEquals(1, SharedPreferenceUtils.getInt(settings, "PERMISSION.FILE", "PERMISSION_STATUS", 0));
        // Logout starts Main2Activity with the boolean extra exit set. Robolectric records started
        // intents rather than delivering them, so the test hands this one to the existing main
        // screen, which then finishes.
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exit", false));
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());

        Main2Activity again = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // A fresh main screen shows the logged-out label in the Me header.
        assertEquals("登录/注册", ((TextView) again.findViewById(R.id.tv_mine_user)).getText().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        // Writes a 2048-byte file into the app's cache directory before settings opens, so the
        // size shown includes it: 2048 bytes reads as 2.00KB, that is 2048 / 1024 with two
        // decimals.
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

        // Confirming the dialog deletes the file, and the size label drops to 0B without reopening
        // the screen.
        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
    }

    @Test
    public void realNameVerificationStoresTheNameAndBlocksASecondOne() {
        // Uses an account that has not yet been verified, so the first click opens the
        // verification screen.
        SettingsActivity settings = openSettings("13900000003", "123456");
        settings.findViewById(R.id.verify_real_name).performClick();
        VerifiedActivity verified = (VerifiedActivity) AppDriver.followStarted(5000);
        EditText name = (EditText) verified.findViewById(R.id.verify_real_name_value);
        EditText idNo = (EditText) verified.findViewById(R.id.verify_id_no_value);
        name.setText("王小红");
        idNo.setText("62050220001120");      // neither 15 nor 18 digits
        verified.findViewById(R.id.btn_verified_next).performClick();
        // A malformed id number is refused with a visible message, and the id field is emptied.
        assertTrue(AppDriver.visibleTexts(verified).contains("请输入正确的身份信息"));
        assertEquals("", idNo.getText().toString());

        name.setText("王小红");
        idNo.setText("620502200011201224");
        verified.findViewById(R.id.btn_verified_next).performClick();
        AppDriver.settle();

        // Success closes the screen and updates both the user stored on the server, read through
        // the test hook, and the locally held user with the name and id number.
        assertTrue(verified.isFinishing());
        assertEquals("1", TestHooks.userField("13900000003", "realNameStatus"));
        User host = LoginCheck.getLoginedUser();
        assertEquals(1, host.getRealNameStatus());
        assertEquals("王小红", host.getName());
        assertEquals("620502200011201224", host.getIdNo());

        settings.findViewById(R.id.verify_real_name).performClick();
        // A second attempt shows a dialog instead of starting the verification screen, so no
        // started intent is recorded.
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
        // The logged-in account starts with the student role.
        assertEquals("学生", current.getText().toString());

        permission.findViewById(R.id.rl_select_role).performClick();
        Ui.pick("职工");
        // Choosing the staff role reveals the authorization code row, and saving with the code
        // empty is refused at once.
        assertEquals(View.VISIBLE, permission.findViewById(R.id.rl_auth_code).getVisibility());
        permission.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写授权码", ShadowToast.getTextOfLatestToast());

        EditText code = (EditText) permission.findViewById(R.id.et_auth_code);
        code.setText("JS2018");
        permission.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
        assertEquals("授权码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code is refused, and the user type stored on the server keeps its earlier value.
        assertEquals("134", TestHooks.userField("13800000001", "type"));

        code.setText("ZG2018");
        permission.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
        // The right code saves the role: the label, the local user's type and the server's stored
        // type all take the new value.
        assertEquals("设定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("职工", current.getText().toString());
        assertEquals(135, LoginCheck.getLoginedUser().getUserType());
        assertEquals("135", TestHooks.userField("13800000001", "type"));
    }
}
