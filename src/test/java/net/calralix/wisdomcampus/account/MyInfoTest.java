/*
 * Checks the My info screen opened from the Me header, and a followed user's profile. openMyInfo
 * logs in, builds Main2Activity and keeps its controller in main so a test can pause and resume it
 * to check the header. Screens started for a result are built by hand from the intent their
 * starter recorded, and returnResult passes their result code and intent back. TestHooks reads the
 * server's user fields, so each edit is checked on screen, in the logged-in user and on the
 * server.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.MyInfoActivity;
import net.calralix.wisdomcampus.activity.MyInfoUpdateActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/** My info from the Me page's header (nickname, sex, avatar), and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /**
     * Set by openMyInfo and used later to pause and resume the Me page.
     */
    private ActivityController<Main2Activity> main;

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /**
     * While logged in, the header click opens MyInfoActivity rather than the login screen; the
     * cast throws if any other screen opens.
     */
    private MyInfoActivity openMyInfo(String mobile) {
        assertTrue(AppDriver.login(mobile, "123456"));
        main = Robolectric.buildActivity(Main2Activity.class).setup();
        Ui.tab(main.get(), "我的");
        main.get().findViewById(R.id.tv_mine_user).performClick();
        return (MyInfoActivity) AppDriver.followStarted(5000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the result of a screen that was started for a result back to the screen that started it. */
    private static void returnResult(Activity from, Activity started) {
        // getNextStartedActivityForResult removes the request, so call it once per started screen.
        // The tests only peek when building that screen, which leaves the request queued for this
        // call.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void myInfoShowsMeAndANewNicknameIsSaved() {
        MyInfoActivity info = openMyInfo("13800000001");
        assertEquals("小明", text(info, R.id.text_view_alias));
        assertEquals("张小明", text(info, R.id.text_view_name));
        assertEquals("兰州智慧大学", text(info, R.id.text_view_school));
        assertEquals("男", text(info, R.id.text_view_sex));
        ImageView portrait = (ImageView) info.findViewById(R.id.image_view_portrait);
        // waitFor polls with a limit of 10000, and each poll idles the main looper for 20 ms until
        // the portrait has a drawable.
        assertTrue(AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // lets the views be laid out for Glide
            return portrait.getDrawable() != null;
        }, 10000));

        info.findViewById(R.id.relative_layout_alias).performClick();
        // Peeking leaves the edit request queued for returnResult.
        Intent edit = shadowOf(info).peekNextStartedActivityForResult().intent;
        MyInfoUpdateActivity update = Robolectric.buildActivity(MyInfoUpdateActivity.class, edit).setup().get();
        EditText field = (EditText) update.findViewById(R.id.edit_text_update);
        assertEquals("小明", field.getText().toString());
        field.setText("明明同学");
        update.findViewById(R.id.tv_right).performClick();
        returnResult(info, update);
        AppDriver.settle();

        // The new alias shows in the toast, on the info screen, in the logged-in user and on the
        // server, and in the Me header after a resume.
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("明明同学", text(info, R.id.text_view_alias));
        assertEquals("明明同学", LoginCheck.getLoginedUser().getAlias());
        assertEquals("明明同学", TestHooks.userField("13800000001", "nameAlias"));
        main.pause().resume();
        assertEquals("明明同学", text(main.get(), R.id.tv_mine_user));
    }

    @Test
    public void theSexIsPickedAndSaved() {
        MyInfoActivity info = openMyInfo("13800000001");
        info.findViewById(R.id.relative_layout_sex).performClick();
        // Ui.pick chooses 女. The user then holds sex 113 and the server stores "113".
        Ui.pick("女");
        AppDriver.settle();

        assertEquals("女", text(info, R.id.text_view_sex));
        assertEquals(113, (int) LoginCheck.getLoginedUser().getSex());
        assertEquals("113", TestHooks.userField("13800000001", "sex"));
    }

    @Test
    public void aPickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
        // Writes a 640×640 PNG into WisdomCampus/TakePhoto on external storage for the picker to
        // offer.
        File photos = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        photos.mkdirs();
        File photo = new File(photos, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MyInfoActivity info = openMyInfo("13800000001");

        info.findViewById(R.id.relative_layout_portrait).performClick();
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pick).setup().get();
        GridView grid = findView(picker.getWindow().getDecorView(), GridView.class);
        // Grid item 1 is selected, and the done button reads 完成(1/1) because the avatar picker
        // takes a single picture.
        grid.getAdapter().getView(1, null, grid).performClick();
        Ui.clickText(picker, "完成(1/1)");
        // Returning the picker's result makes the info screen start UCrop for a result, which is
        // read next.
        returnResult(info, picker);

        // UCrop's own screen crops natively, which the JVM cannot run: the user keeps the whole picture
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop request names its output file in EXTRA_OUTPUT_URI. Copying the original there
        // means the app reads back the whole 640×640 picture.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(photo.toPath(), new File(output.getPath()).toPath());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        assertTrue(AppDriver.waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The user's portrait becomes the local crop output path, and the server's headImgs names
        // a non-empty upload.
        assertEquals(output.getPath(), LoginCheck.getLoginedUser().getPortrait());
        String avatar = TestHooks.userField("13800000001", "headImgs");
        assertNotNull(TestHooks.upload(avatar));
        assertTrue(TestHooks.upload(avatar).length > 0);
    }

    @Test
    public void aFollowedUsersProfileOpensFromMyAttentions() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Ui.tab(main, "我的");
        Ui.clickMineItem(main, "我的关注");
        FragmentActivity attentions = (FragmentActivity) AppDriver.followStarted(5000);
        // Idling 200 ms, then settling, lets the attentions fragment load its list before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppDriver.settle();

        // The list is read from the first fragment held by the attentions screen.
        Fragment mine = attentions.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) mine.getView().findViewById(R.id.list_view);
        // the list's adapter carries the load-more footer after the rows
        assertEquals("李老师", ((User) list.getAdapter().getItem(0)).getAlias());
        // A count of 2 is one followed user plus the load-more footer.
        assertEquals(2, list.getAdapter().getCount());
        // Clicking row 0 opens UserProfileActivity for that user.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        UserProfileActivity profile = (UserProfileActivity) AppDriver.followStarted(5000);
        AppDriver.settle();

        assertEquals("李老师", text(profile, R.id.text_view_name));
        assertEquals("兰州智慧大学", text(profile, R.id.text_view_school));
        assertEquals("已关注", text(profile, R.id.text_view_relationship));
        assertEquals("取消关注", text(profile, R.id.btn_attention));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_send_msg).getVisibility());
        // The profile's user_class extra carries the followed user, whose service id is 10002.
        User shown = (User) profile.getIntent().getSerializableExtra("user_class");
        assertEquals("10002", shown.getServiceId());
    }

    @Test
    public void anUnverifiedUserSeesNoNameAndAnEmptyEditChangesNothing() {
        // User 13900000003 is unverified: the name and id number read 暂未认证, and the department row
        // is GONE.
        MyInfoActivity info = openMyInfo("13900000003");
        assertEquals("暂未认证", text(info, R.id.text_view_name));
        assertEquals("暂未认证", text(info, R.id.text_view_id_no));
        assertEquals(View.GONE, info.findViewById(R.id.relative_layout_department).getVisibility());

        info.findViewById(R.id.relative_layout_alias).performClick();
        Intent edit = shadowOf(info).peekNextStartedActivityForResult().intent;
        MyInfoUpdateActivity update = Robolectric.buildActivity(MyInfoUpdateActivity.class, edit).setup().get();
        EditText field = (EditText) update.findViewById(R.id.edit_text_update);
        assertEquals("还可输入 8/10 字", text(update, R.id.text_view_explain));   // "小红" is prefilled
        field.setText("一二三四五六七八九十");
        field.setSelection(10);
        field.getText().insert(10, "多");   // an eleventh character typed at the end is dropped
        assertEquals("一二三四五六七八九十", field.getText().toString());
        assertEquals("还可输入 0/10 字", text(update, R.id.text_view_explain));

        // A blank alias still finishes the edit screen, but the alias stays 小红 both on screen and
        // on the server.
        field.setText("  ");
        update.findViewById(R.id.tv_right).performClick();
        assertTrue(update.isFinishing());
        returnResult(info, update);
        AppDriver.settle();
        assertEquals("小红", text(info, R.id.text_view_alias));
        assertEquals("小红", TestHooks.userField("13900000003", "nameAlias"));
    }

    /**
     * Searches depth-first in child order and returns the first view of the given type, or null if
     * there is none.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
