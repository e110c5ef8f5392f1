/*
 * Drives the society activity screens end to end through Robolectric and the server the tests
 * start. It covers listing on the 社团 tab, the detail and its member lists, publishing, signing up,
 * commenting, and the QR sign-in where a manager opens a code and a member scans it. Static
 * helpers navigate from the tab to a loaded screen and are reused across tests. publishActivity
 * returns the six-digit extraction code read from the confirmation dialog, and later steps need
 * that code. Assertions check the visible texts and, through TestHooks, the rows the server
 * stored.
 */
package net.calralix.wisdomcampus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommonMembersActivity;
import net.calralix.wisdomcampus.activity.CommunityActivitiesPublishActivity;
import net.calralix.wisdomcampus.activity.CommunityActivityCommentDetailActivity;
import net.calralix.wisdomcampus.activity.CommunityActivityCommentPublishActivity;
import net.calralix.wisdomcampus.activity.GetQRCodeActivity;
import net.calralix.wisdomcampus.activity.ScanActivity;
import net.calralix.wisdomcampus.community.fragment.Community2Fragment;
import net.calralix.wisdomcampus.fragments.CommunityActivityFragment;
import net.calralix.wisdomcampus.lostsecondhand.Screens;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/** Society activities: the 活动 list, publishing, signing up, comments, sign-in with the QR code. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        // Stores tab index 1 before each test, so every test opens the tabs from the same saved
        // choice.
        SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", 1);
    }

    /** The 社团 tab → its 活动 page; returns the page's list, loaded. */
    static ListView openActivities() {
        Community2Fragment tab = CommunityTest.openCommunityTab();
        Screens.clickText(tab.getView().findViewById(R.id.tabLayout), "活动");
        Screens.load();
        // The 活動 page is a child fragment of the tab, so it is searched for among the tab's child
        // fragments.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page instanceof CommunityActivityFragment) {
                return (ListView) page.getView().findViewById(R.id.list_view);
            }
        }
        // Failing here names the missing page instead of failing later on a null view.
        throw new AssertionError("no 活动 page");
    }

    /** The 活动 list → tap the activity → its CommunityActivityCommentDetailActivity, loaded. */
    static CommunityActivityCommentDetailActivity openActivity(String title) {
        // Taps the row whose texts contain the title, takes the detail screen that tap starts, and
        // waits for its data.
        Screens.clickRow(openActivities(), title);
        CommunityActivityCommentDetailActivity detail = (CommunityActivityCommentDetailActivity) Screens.followParceled(5000);
        Screens.load();
        return detail;
    }

    /**
     * As a society's manager: the 社团 tab's publish menu → 发布活动 → fills in a 社团活动 for
     * today (the pickers' default date and time) and publishes it; returns its extraction code.
     */
    static String publishActivity(String society, String title) {
        Community2Fragment tab = CommunityTest.openCommunityTab();
        tab.getView().findViewById(R.id.iv_publish).performClick();
        Screens.clickInDialog("发布活动");
        AppDriver.settle();
        CommunityActivitiesPublishActivity publish = (CommunityActivitiesPublishActivity) Screens.followParceled(5000);
        publish.findViewById(R.id.view_name).performClick();
        Screens.pick(society);
        ((EditText) publish.findViewById(R.id.edit_text_title)).setText(title);
        publish.findViewById(R.id.view_type).performClick();
        Screens.pick("社团活动");
        ((EditText) publish.findViewById(R.id.edit_text_content)).setText("带上学生证");
        publish.findViewById(R.id.view_date).performClick();
        Screens.clickInDialog("确定");
        publish.findViewById(R.id.view_time).performClick();
        Screens.clickInDialog("确定");
        ((EditText) publish.findViewById(R.id.edit_text_fee)).setText("免费");
        ((EditText) publish.findViewById(R.id.edit_text_address)).setText("体育馆");
        Screens.addPhoto(publish, (ViewGroup) publish.findViewById(R.id.snpl_activity_add_photos), "lost_card.png");
        publish.findViewById(R.id.tv_right).performClick();
        // Publishing opens a dialog that shows the code; this waits up to 10 seconds for it.
        AppDriver.waitFor(() -> Screens.dialogText().contains("活动提取码"), 10000);
        // The code is the six digits right after the 活动提取码 label. The failure message adds the
        // dialog and screen texts.
        Matcher code = Pattern.compile("活动提取码(\\d{6})").matcher(Screens.dialogText());
        assertTrue(Screens.dialogText() + AppDriver.visibleTexts(publish), code.find());
        Screens.clickInDialog("确定");
        // Confirming the dialog must close the publish screen.
        assertTrue(publish.isFinishing());
        return code.group(1);
    }

    @Test
    public void theTabListsTheActivitiesOfTheSchoolsSocieties() {
        assertTrue(AppDriver.login("13800000001", "123456"));

        List<String> rows = Screens.rows(openActivities());

        // newest first: the two of 校团委 (the second classroom's organiser), then these two
        assertEquals(rows.toString(), 4, rows.size());
        // Row texts appear joined with "|", so "title|" matches the title as a whole field.
        assertTrue(rows.get(2), rows.get(2).contains("街舞基础公开课|") && rows.get(2).contains("组织单位：街舞社"));
        assertTrue(rows.get(3), rows.get(3).contains("植树节义务植树|时间：2030-03-12 09:00:00|地点：学校东门|")
                && rows.get(3).contains("活动类型：社团活动"));
    }

    @Test
    public void theDetailShowsTheActivityWithItsMembersAndSigners() {
        assertTrue(AppDriver.login("13800000002", "654321"));

        CommunityActivityCommentDetailActivity detail = openActivity("街舞基础公开课");

        ListView list = (ListView) detail.findViewById(R.id.list_view);
        // Row 0 of the detail list is the activity header, holding the time, the type and the
        // links to the member lists.
        String head = Screens.texts(Screens.row(list, 0));
        assertTrue(head, head.contains("时间：2018-04-12 14:00") && head.contains("活动类型：第二课堂"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_expired).getVisibility());
        // Both links open CommonMembersActivity, first for the members and then for the signers,
        // and the same user appears in each.
        Screens.row(list, 0).findViewById(R.id.go_to_all_members).performClick();
        CommonMembersActivity members = (CommonMembersActivity) Screens.followParceled(5000);
        Screens.load();
        assertTrue(AppDriver.visibleTexts(members).contains("小明"));
        Screens.row(list, 0).findViewById(R.id.go_to_all_sign).performClick();
        CommonMembersActivity signers = (CommonMembersActivity) Screens.followParceled(5000);
        Screens.load();
        assertTrue(AppDriver.visibleTexts(signers).contains("小明"));
    }

    @Test
    public void aManagerPublishesAnActivity() {
        assertTrue(AppDriver.login("13800000001", "123456"));

        String code = publishActivity("青年志愿者协会", "周末义卖");

        List<String> rows = Screens.rows(openActivities());
        // One more than the four listed before, with the new activity first.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("周末义卖|") && rows.get(0).contains("地点：体育馆")
                && rows.get(0).contains("组织单位：青年志愿者协会"));
        // Exactly one stored activity carries the code shown in the dialog.
        assertEquals(1, TestHooks.count("SocietyActivity", "qrCodePass", code));
    }

    @Test
    public void aMemberSignsUpForAnActivity() {
        assertTrue(AppDriver.login("13800000016", "123456"));
        CommunityActivityCommentDetailActivity detail = openActivity("植树节义务植树");
        TextView join = (TextView) detail.findViewById(R.id.text_view_join_in);
        assertEquals("报名", join.getText().toString());

        // Signing up asks for confirmation in a dialog before it is sent.
        join.performClick();
        Screens.clickInDialog("报名");
        AppDriver.settle();

        assertEquals("已报名", join.getText().toString());
        // The stored sign-up row is found by the user id this account has on the server.
        assertEquals(1, TestHooks.count("SocietyActivityUser", "userId", "16001"));
        // Reopening the detail loads its state again, so 已报名 here comes from the stored sign-up
        // and not from the button updated after the tap.
        TextView again = (TextView) openActivity("植树节义务植树").findViewById(R.id.text_view_join_in);
        assertEquals("已报名", again.getText().toString());
    }

    @Test
    public void commentsOnAnActivity() {
        assertTrue(AppDriver.login("13800000002", "654321"));
        CommunityActivityCommentDetailActivity detail = openActivity("植树节义务植树");

        detail.findViewById(R.id.iv_right).performClick();
        CommunityActivityCommentPublishActivity publish = (CommunityActivityCommentPublishActivity) Screens.followParceled(5000);
        ((EditText) publish.findViewById(R.id.edit_text_comment)).setText("我带铁锹");
        Screens.addPhoto(publish, (ViewGroup) publish.findViewById(R.id.snpl_add_comment_photos), "lost_card.png");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));
        // Robolectric does not hand a finished screen's result back on its own, so the result is
        // passed to the detail screen, which then lists the new comment.
        shadowOf(detail).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertTrue(Screens.rows((ListView) detail.findViewById(R.id.list_view)).toString().contains("我带铁锹"));

        List<String> rows = Screens.rows((ListView) openActivity("植树节义务植树").findViewById(R.id.list_view));
        // On a fresh load the new comment sits at row 2, above the older comment at row 3.
        assertTrue(rows.toString(), rows.get(2).contains("李老师|") && rows.get(2).contains("我带铁锹"));
        assertTrue(rows.toString(), rows.get(3).contains("树苗已经准备好了"));
    }

    @Test
    public void aMemberSignsInByScanningTheCodeTheManagerOpens() throws Exception {
        assertTrue(AppDriver.login("13800000001", "123456"));
        // The manager publishes a fresh activity dated today, because signing in is only allowed
        // on the activity's day.
        String code = publishActivity("青年志愿者协会", "晨跑打卡");
        CommunityActivityCommentDetailActivity managed = openActivity("晨跑打卡");
        // The sign code screen opens only after the extraction code is entered. Starting sign-in
        // is confirmed in a dialog, after which the button reads 结束签到.
        Screens.row((ListView) managed.findViewById(R.id.list_view), 0).findViewById(R.id.tv_get_sign_code).performClick();
        GetQRCodeActivity qr = (GetQRCodeActivity) Screens.followParceled(5000);
        ((EditText) qr.findViewById(R.id.et_password)).setText(code);
        qr.findViewById(R.id.btn_confirm).performClick();
        Screens.load();
        Screens.clickText(qr, "开始签到");
        Screens.clickInDialog("确定");
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(qr).contains("结束签到"));
        // The URL of the QR picture comes from the activity the code screen received.
        String picture = ((CommunityActivity) qr.getIntent().getSerializableExtra(GetQRCodeActivity.COMMUNITY_ACTIVITY_NAME)).getQrCode();

        // Logging in again switches to a member account.
        assertTrue(AppDriver.login("13800000016", "123456"));
        CommunityActivityCommentDetailActivity detail = openActivity("晨跑打卡");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // a denied camera is not asked for again at once (a permanent denial would answer at once)
        detail.findViewById(R.id.text_view_sign).performClick();
        AppDriver.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(detail).getLastRequestedPermission());
        // Once the permission is granted, a back camera must also be registered so that
        // Camera.open(0) in showToCamera finds one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        detail.findViewById(R.id.text_view_sign).performClick();
        AppDriver.settle();
        ScanActivity scan = (ScanActivity) Screens.followParceled(5000);
        showToCamera(scan, picture);

        // Success shows in three places: the scan screen's text, a stored check-in row, and the
        // detail screen's button.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(scan).contains("签到成功"), 10000));
        assertEquals(1, TestHooks.count("SocietyActivityUserCheckIn", "userId", "16001"));
        assertEquals("已签到", ((TextView) detail.findViewById(R.id.text_view_sign)).getText().toString());
    }

    /** The camera of the scan screen sees the QR picture the manager shows (one NV21 preview frame). */
    private static void showToCamera(ScanActivity scan, String pictureUrl) throws Exception {
        BufferedImage image;
        // Reads the picture from its URL.
        try (InputStream in = new URL(pictureUrl).openStream()) {
            image = ImageIO.read(in);
        }
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // A 640×480 NV21 frame is a full-size luma plane (307200 bytes) plus half as many chroma
        // bytes (153600), 460800 in all.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 0xFF leaves everything outside the picture white.
        Arrays.fill(frame, (byte) 0xFF);
        // Centres the picture: a 200-pixel square would start at column 220, row 140. The picture
        // must fit within 640×480 for the writes to stay inside its rows of the luma plane.
        int left = (640 - image.getWidth()) / 2;
        int top = (480 - image.getHeight()) / 2;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Only the luma plane is written, taking each pixel's blue channel; a
                // black-and-white code has the same value in every channel.
                frame[(top + y) * 640 + left + x] = (byte) (image.getRGB(x, y) & 0xFF);
            }
        }
        ((Camera.PreviewCallback) scan.findViewById(R.id.zxingview)).onPreviewFrame(frame, camera);
    }

    /**
     * What the activity screens refuse: publishing by a non-manager, a sign-in on another day, an
     * empty comment, a wrong extraction code, a missing or too high score.
     */
    @Test
    public void theActivityScreensKeepTheirRules() {
        assertTrue(AppDriver.login("13800000016", "123456"));
        Community2Fragment tab = CommunityTest.openCommunityTab();
        tab.getView().findViewById(R.id.iv_publish).performClick();
        Screens.clickInDialog("发布活动");
        AppDriver.settle();
        // A non-manager is stopped with a toast before any publish screen opens.
        assertEquals("只有社团管理员才能发布活动", ShadowToast.getTextOfLatestToast());

        CommunityActivityCommentDetailActivity future = openActivity("植树节义务植树");
        future.findViewById(R.id.text_view_sign).performClick();
        // The 2030 activity is not today, so signing in is refused.
        assertTrue(AppDriver.visibleTexts(future).contains("活动只限当天签到"));
        future.findViewById(R.id.iv_right).performClick();
        CommunityActivityCommentPublishActivity comment = (CommunityActivityCommentPublishActivity) Screens.followParceled(5000);
        comment.findViewById(R.id.tv_right).performClick();
        // An empty comment is refused in a dialog, and nothing is sent.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("发布内容不能为空！"));

        assertTrue(AppDriver.login("13800000001", "123456"));
        CommunityActivityCommentDetailActivity managed = openActivity("植树节义务植树");
        Screens.row((ListView) managed.findViewById(R.id.list_view), 0).findViewById(R.id.tv_get_sign_code).performClick();
        GetQRCodeActivity qr = (GetQRCodeActivity) Screens.followParceled(5000);
        ((EditText) qr.findViewById(R.id.et_password)).setText("000000");
        qr.findViewById(R.id.btn_confirm).performClick();
        // A wrong extraction code shows a toast and keeps the start button hidden.
        assertEquals("提取码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.visibleTexts(qr).contains("开始签到"));

        // A second-classroom activity needs a score, below 6.
        Community2Fragment managerTab = CommunityTest.openCommunityTab();
        managerTab.getView().findViewById(R.id.iv_publish).performClick();
        Screens.clickInDialog("发布活动");
        AppDriver.settle();
        CommunityActivitiesPublishActivity publish = (CommunityActivitiesPublishActivity) Screens.followParceled(5000);
        publish.findViewById(R.id.view_name).performClick();
        Screens.pick("青年志愿者协会");
        ((EditText) publish.findViewById(R.id.edit_text_title)).setText("讲座");
        publish.findViewById(R.id.view_type).performClick();
        Screens.pick("第二课堂");
        publish.findViewById(R.id.tv_right).performClick();
        // With no score entered, publishing asks for one.
        assertTrue(AppDriver.visibleTexts(publish).contains("请填写活动学分"));
        ((EditText) publish.findViewById(R.id.edit_text_score)).setText("6");
        publish.findViewById(R.id.tv_right).performClick();
        // 6 is refused as over the limit.
        assertTrue(AppDriver.visibleTexts(publish).contains("活动学分超标"));
        ((EditText) publish.findViewById(R.id.edit_text_score)).setText(".");
        publish.findViewById(R.id.tv_right).performClick();
        // A lone "." is not read as a number and counts as no score. Through all three refusals
        // the screen stays open.
        assertTrue(AppDriver.visibleTexts(publish).contains("请填写活动学分"));
        assertFalse(publish.isFinishing());
    }
}
