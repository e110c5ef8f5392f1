/*
 * Tests of an activity's sign-in QR code: the organiser opens the code screen from the activity's
 * page, unlocks it with the activity's extraction code and starts the sign-in; a member then opens
 * the scanner and is signed in by a camera frame that shows the code. setUp registers a
 * back-facing camera with Robolectric's camera shadow so the scanner has a camera to open.
 * startSignIn leaves the organiser logged in, so each test logs the member in again afterwards.
 * show scales the QR image into a grey NV21 preview frame and feeds it to the camera's preview
 * callback, which is how every scan here is made.
 */
package net.calralix.wisdomcampus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.imageio.ImageIO;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityActivityCommentDetailActivity;
import net.calralix.wisdomcampus.activity.GetQRCodeActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.ScanActivity;
import net.calralix.wisdomcampus.fragments.CommunityActivityFragment;
import net.calralix.wisdomcampus.model.community.CommunityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An activity's sign-in QR code (GetQRCodeActivity behind its password), and scanning it
 * (ScanActivity), both opened from the activity's page in the community tab.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest {

    private static final String TREE_PLANTING = "植树节义务植树";   // 张小明 organises it, 李老师 signed up
    /**
     * A second activity, used only to produce a code that belongs to a different activity.
     */
    private static final String DANCE_CLASS = "街舞基础公开课";

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
        // A back-facing camera is registered as id 0 so a camera is available when the scanner
        // starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void theOrganiserSeesTheCodeAfterItsPasswordAndStartsTheSignIn() {
        Ui.loginForIm("13800000001", "123456");
        Activity qr = signCode(activityPage(TREE_PLANTING));
        assertTrue(qr instanceof GetQRCodeActivity);

        // The extraction code that unlocks this activity's QR picture; a wrong one keeps it
        // hidden, as the last test shows.
        Ui.type(qr, R.id.et_password, "120312");
        qr.findViewById(R.id.btn_confirm).performClick();
        Ui.load();
        ImageView code = qr.findViewById(R.id.qr_code);
        // the picture from the activity's qrCode address fades in over the placeholder
        assertTrue(AppDriver.waitFor(() -> code.getDrawable() instanceof TransitionDrawable, 10000));
        Button sign = qr.findViewById(R.id.btn_sign);
        assertEquals("开始签到", sign.getText().toString());

        sign.performClick();
        // Starting the sign-in asks for confirmation in a dialog whose 确定 button is found by its
        // text.
        Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        AppDriver.settle();
        // Once the start is accepted, the same button offers to end the sign-in and a success line
        // appears.
        assertEquals("结束签到", sign.getText().toString());
        assertTrue(AppDriver.visibleTexts(qr).contains("开始签到成功"));
    }

    @Test
    public void scanningTheCodeSignsAMemberInToTheActivity() throws Exception {
        // The organiser starts the sign-in first, then the member logs in; the page still offers
        // 签到 before the scan.
        startSignIn(TREE_PLANTING);
        Ui.loginForIm("13800000002", "654321");
        Activity page = activityPage(TREE_PLANTING);
        assertEquals("签到", Ui.text(page.getWindow().getDecorView(), R.id.text_view_sign));

        Activity scan = scanner(page);
        // qrPicture fetches this page's own code, so the scanned frame carries this activity's
        // code.
        show(scan, qrPicture(page));
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(scan).contains("签到成功"), 10000));
        assertEquals("已签到", Ui.text(page.getWindow().getDecorView(), R.id.text_view_sign));
        // Idles long enough for the scanner to close itself after the success message.
        Ui.idle(1600);
        assertTrue(scan.isFinishing());

        // stored: the page opened again knows 李老师 signed in
        Activity again = activityPage(TREE_PLANTING);
        assertEquals("已签到", Ui.text(again.getWindow().getDecorView(), R.id.text_view_sign));
    }

    // ---- the branches the scan rests on ----

    @Test
    public void aCodeBeforeTheSignInStartsOrOfAnotherActivityIsRefusedAndScanningGoesOn() throws Exception {
        Ui.loginForIm("13800000002", "654321");
        Activity page = activityPage(TREE_PLANTING);
        // The code is fetched before the sign-in starts; reusing this same image after the start
        // shows the code does not change when sign-in begins.
        BufferedImage ownCode = qrPicture(page);
        Activity scan = scanner(page);

        show(scan, ownCode);   // sign-in not started yet
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(scan).contains("签到失败"), 10000));
        // A refused code leaves the scanner open, so it can scan again.
        assertTrue(!scan.isFinishing());

        startSignIn(TREE_PLANTING);
        // startSignIn switched to the organiser, so the member logs in again before scanning.
        Ui.loginForIm("13800000002", "654321");
        show(scan, qrPicture(activityPage(DANCE_CLASS)));   // another activity's code
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(scan).contains("签到失败"), 10000));
        // The other activity's code did not sign the member in to this one.
        assertEquals("签到", Ui.text(activityPage(TREE_PLANTING).getWindow().getDecorView(), R.id.text_view_sign));

        show(scan, ownCode);   // the scanner still scans
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(scan).contains("签到成功"), 10000));
    }

    @Test
    public void aWrongOrEmptyPasswordKeepsTheCodeHidden() {
        Ui.loginForIm("13800000001", "123456");
        Activity qr = signCode(activityPage(TREE_PLANTING));
        // With the field empty, the toast appears without any idling, so this check happens before
        // any request.
        qr.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入活动提取码", ShadowToast.getTextOfLatestToast());
        Ui.type(qr, R.id.et_password, "000000");
        qr.findViewById(R.id.btn_confirm).performClick();
        Ui.idle(10);
        assertEquals("提取码错误", ShadowToast.getTextOfLatestToast());
        // While the code is locked, qr_code is not in the screen's view tree, so findViewById
        // returns null.
        assertEquals(null, qr.findViewById(R.id.qr_code));
    }

    // ---- helpers ----

    /** The activity's page, opened from the 活动 list of the main screen's 社团 tab. */
    private static Activity activityPage(String title) {
        Main2Activity main = Ui.main();
        Fragment community = Ui.tab(main, "社团");
        TabLayout tabs = community.getView().findViewById(R.id.tabLayout);
        // Tab 1 of the community fragment's TabLayout shows the activities list, loaded before it
        // is searched.
        tabs.getTabAt(1).select();
        Ui.load();
        Fragment activities = null;
        // The list is held by a child fragment of the community tab; the last
        // CommunityActivityFragment found is used.
        for (Fragment f : community.getChildFragmentManager().getFragments()) {
            if (f instanceof CommunityActivityFragment) {
                activities = f;
            }
        }
        ListView list = activities.getView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommunityActivity && title.equals(((CommunityActivity) item).getTitle())) {
                Ui.clickItem(list, i);
                return Ui.follow();
            }
        }
        throw new AssertionError("no activity " + title);
    }

    /** 获取签到码 on the activity's page. */
    private static Activity signCode(Activity page) {
        ListView list = page.findViewById(R.id.list_view);
        // Position 0 of the page's list is its header, which holds the get-code button.
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.tv_get_sign_code).performClick();
        return Ui.follow();
    }

    private static void startSignIn(String title) {
        // Unlocks the code and starts the sign-in as the organiser, who stays logged in
        // afterwards.
        Ui.loginForIm("13800000001", "123456");
        Activity qr = signCode(activityPage(title));
        Ui.type(qr, R.id.et_password, "120312");
        qr.findViewById(R.id.btn_confirm).performClick();
        Ui.load();
        qr.findViewById(R.id.btn_sign).performClick();
        Ui.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        AppDriver.settle();
    }

    /**
     * The scanner the page opens once the camera may be used (MPermissions calls the page's
     * grant method; the page's own checks before it need the activity to start today).
     */
    private static Activity scanner(Activity page) {
        ((CommunityActivityCommentDetailActivity) page).requestSdcardSuccess();
        // Follows the activity the grant started and fails unless it is the scanner.
        Activity scan = Ui.follow();
        assertTrue(scan instanceof ScanActivity);
        return scan;
    }

    /** The QR picture of the page's activity, as its qrCode address serves it. */
    private static BufferedImage qrPicture(Activity page) throws Exception {
        // The activity travels in the page's intent under the page's KEY; its qrCode address is
        // opened and the image decoded with ImageIO.
        CommunityActivity activity = (CommunityActivity) page.getIntent()
                .getSerializableExtra(CommunityActivityCommentDetailActivity.KEY);
        try (InputStream in = new URL(activity.getQrCode()).openStream()) {
            return ImageIO.read(in);
        }
    }

    /** Holds the picture before the scanner's camera: one preview frame (NV21) showing it. */
    private static void show(Activity scan, BufferedImage picture) throws Exception {
        QRCodeView view = scan.findViewById(R.id.zxingview);
        // mCamera is private to QRCodeView, so reflection reads it; null means the scanner has not
        // opened a camera.
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        assertNotNull("the scanner's camera is not open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; at 640x480 that is
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, 0, w * h, (byte) 255);
        // Luma 255 gives a white background and chroma 128 is neutral, so the frame has no colour.
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // The code fills a centred square of 90% of the shorter side; at 640x480 the side is 432,
        // with left 104 and top 24.
        int side = Math.min(w, h) * 9 / 10;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-neighbour sampling: x * width / side picks the source column, stretching
                // or shrinking the picture to the square.
                int rgb = picture.getRGB(x * picture.getWidth() / side, y * picture.getHeight() / side);
                // Grey is the plain mean of red, green and blue; only the luma plane carries the
                // code.
                int luma = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                frame[(top + y) * w + left + x] = (byte) luma;
            }
        }
        // Feeds the frame to the preview callback the scanner set on the camera, then idles so the
        // decode result is handled.
        shadowOf(camera).invokePreviewCallback(frame);
        Ui.idle(10);
    }
}
