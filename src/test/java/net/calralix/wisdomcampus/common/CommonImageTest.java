/*
 * Tests the image-picking screen CommonImageActivity as the shop manager uses it to change the
 * shop's logo: the manager starts it for a result with a title and a limit of one image, the photo
 * picker returns one chosen file, the screen shows it, and its confirm hands the path list back to
 * the manager, which reports success. Robolectric only records activities started for a result, so
 * each screen is built from the recorded intent and results are passed on with receiveResult. A
 * 300x300 PNG is written to the app's TakePhoto folder for the picker, and storage and camera
 * permissions are granted before anything opens.
 */
package net.calralix.wisdomcampus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.account.Ui;
import net.calralix.wisdomcampus.activity.CommonImageActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.market.activity.ShopManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** CommonImageActivity as the shop manager opens it to change the shop's logo. */
@RunWith(RobolectricTestRunner.class)
public class CommonImageTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /** 我的 → 我的店铺 → the shop 鲜果时光 → 基本信息. */
    private static ShopManagerActivity openShopManager() {
        // The login happens before the main screen is built, so its 我的 tab shows the logged-in
        // user's entries.
        assertTrue(AppDriver.login("13800000001", "123456"));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Ui.tab(main, "我的");
        Ui.clickMineItem(main, "我的店铺");
        Activity shops = AppDriver.followStarted(5000);
        // Idles the main looper 200 ms so the shop list can post its loaded rows before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppDriver.settle();
        ListView list = (ListView) shops.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row matches when any TextView under it shows exactly the shop's name; the first
            // match is clicked.
            if (texts(row).contains("鲜果时光")) {
                list.performItemClick(row, i, i);
                break;
            }
        }
        Activity shop = AppDriver.followStarted(5000);
        AppDriver.settle();
        // rl_basic on the shop's screen opens the manager screen.
        shop.findViewById(R.id.rl_basic).performClick();
        ShopManagerActivity manager = (ShopManagerActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        return manager;
    }

    @Test
    public void thePickedLogoIsShownAndHandedBackToTheShop() throws Exception {
        // The picture is written before the picker opens.
        File photos = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        photos.mkdirs();
        File logo = new File(photos, "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A blank 300x300 ARGB bitmap saved as PNG; quality 100 has no effect on PNG, which is
            // lossless.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        ShopManagerActivity manager = openShopManager();
        manager.findViewById(R.id.tv_logo_update).performClick();
        // The logo button's start is only recorded, so its intent is read back and checked for the
        // title and the limit of one image.
        ShadowActivity.IntentForResult opened = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals("修改Logo", opened.intent.getStringExtra(CommonImageActivity.TITLE_STR));
        assertEquals(1, opened.intent.getIntExtra(CommonImageActivity.IMAGE_COUNT, 0));
        // The image screen is built by hand from that same intent, so it gets the same extras.
        CommonImageActivity images = Robolectric.buildActivity(CommonImageActivity.class, opened.intent).setup().get();
        assertEquals("修改Logo", ((TextView) images.findViewById(R.id.tv_title)).getText().toString());

        // The "+" cell starts the photo picker for a result, read back the same way.
        Ui.clickText(images, "+");
        Intent pick = shadowOf(images).getNextStartedActivityForResult().intent;
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pick).setup().get();
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // Grid position 1 is clicked as the photo to pick; the done button then reads one of one
        // chosen.
        grid.getAdapter().getView(1, null, grid).performClick();
        Ui.clickText(picker, "完成(1/1)");
        // The picker's result code and intent are delivered to the image screen by hand, then the
        // looper runs so it is applied.
        shadowOf(images).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // the one allowed image is shown, and no "+" is left to add another
        BGASortableNinePhotoLayout shown = (BGASortableNinePhotoLayout) images.findViewById(R.id.snpl_logo);
        assertEquals(Arrays.asList(logo.getAbsolutePath()), shown.getData());
        assertEquals(1, shown.getAdapter().getItemCount());
        // With the one allowed image in place, no "+" text remains anywhere on the screen.
        assertTrue(AppDriver.visibleTexts(images).indexOf("+") < 0);
        // The first child of the layout's first cell is the ImageView that Glide fills.
        ImageView cell = (ImageView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
        // Loaded means a drawable other than a ColorDrawable placeholder.
        assertTrue(AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // lets the views be laid out for Glide
            return cell.getDrawable() != null && !(cell.getDrawable() instanceof ColorDrawable);
        }, 10000));

        // leaving now would drop the picked image: the screen asks first
        images.findViewById(R.id.tv_left).performClick();
        // The back button on an edited screen asks for confirmation; 取消 keeps the screen open.
        assertTrue(Ui.dialogShows("已编辑的内容不会保存，确定返回吗？"));
        Ui.clickInDialog("取消");
        assertTrue(!images.isFinishing());

        // tv_right confirms, setting RESULT_OK with the list of paths under RESULT_KEY.
        images.findViewById(R.id.tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        List<?> result = (List<?>) shadowOf(images).getResultIntent().getSerializableExtra(CommonImageActivity.RESULT_KEY);
        assertEquals(Arrays.asList(logo.getAbsolutePath()), result);
        // The result goes to the manager by hand; its 修改成功！ toast is waited for.
        shadowOf(manager).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private static List<String> texts(View view) {
        java.util.ArrayList<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Depth first, the text of every TextView under the view is collected in layout order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static GridView findGrid(View view) {
        // Depth-first search that returns the first GridView found, or null when the tree holds
        // none.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
