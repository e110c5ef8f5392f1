/*
 * Robolectric tests of the circles tab: browsing circles by type, joining and leaving, applying
 * for a circle, publishing dynamics and activities, likes, comments, and the rules that stop bad
 * or unauthorised input. Before each test, setUp starts the stub server, and circlesTab logs in
 * and opens tab 4. The helpers openCircle, myCircles and sendExpectingDialog chain taps across
 * screens with AppDriver.followStarted. Each test then checks the visible texts, the latest toast
 * or dialog, and the server's rows read through stored and TestHooks. A result that one activity
 * returns to another is handed over by hand with receiveResult.
 */
package net.calralix.wisdomcampus.groups;

import static net.calralix.wisdomcampus.groups.UiSteps.load;
import static net.calralix.wisdomcampus.groups.UiSteps.stored;
import static net.calralix.wisdomcampus.groups.UiSteps.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupActivityDetailActivity;
import net.calralix.wisdomcampus.activity.GroupActivityPublishActivity;
import net.calralix.wisdomcampus.activity.GroupAllActivity;
import net.calralix.wisdomcampus.activity.GroupApplyActivity;
import net.calralix.wisdomcampus.activity.GroupDetailActivity;
import net.calralix.wisdomcampus.activity.GroupDisplayPageActivity;
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.GroupDynamicPublishActivity;
import net.calralix.wisdomcampus.activity.GroupMyActivity;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.UserJoinedGroupActivity;
import net.calralix.wisdomcampus.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.google.gson.JsonObject;

import stubs.server.TestHooks;

/** The circles (圈子) tab of the life bar and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Runs before every test, so the fixed row counts and ids asserted below start from the same
     * data each time.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    /**
     * Fails the test at once if login is refused; returns the main activity with the circles tab
     * open and loaded.
     */
    private Main2Activity circlesTab(String mobile, String password) {
        assertTrue(AppDriver.login(mobile, password));
        Main2Activity main = UiSteps.mainOnTab(4, "圈子");
        load();
        return main;
    }

    @Test
    public void circlesTabListsAllCirclesByTypeAndMine() {
        Main2Activity main = circlesTab("13800000001", "123456");

        main.findViewById(R.id.image_view_participate_group_fragment).performClick();
        Activity all = AppDriver.followStarted(5000);
        assertTrue(all instanceof GroupAllActivity);
        load();
        // the first type is 申请中: the circles applied for
        List<String> applied = visibleTexts(all);
        // The applied-for list shows a circle still under application and leaves out a circle that
        // is already in use.
        assertTrue(applied.toString(), applied.contains("申请中") && applied.contains("摄影爱好者") && !applied.contains("考研交流"));
        UiSteps.tapRow((ListView) all.findViewById(R.id.list_view_type_group_all_activity), "学习交流");
        AppDriver.settle();
        List<String> study = visibleTexts(all.findViewById(R.id.list_view_group_all_activity));
        // The whole visible text of the study-type list is compared, so exactly one circle, given
        // by its name and description, is allowed.
        assertEquals("[考研交流, 一起备考，互相督促]", study.toString());

        // Me → 我的圈子: my circles, and the dynamics of my circles
        UiSteps.clickText(main.findViewById(R.id.bottom_bar), "我的");
        UiSteps.tapRow((GridView) main.findViewById(R.id.gv_mine), "我的圈子");
        Activity mine = AppDriver.followStarted(5000);
        assertTrue(mine instanceof GroupMyActivity);
        load();
        List<String> myCircles = visibleTexts(mine);
        // My circles holds the two circles the user joined and leaves out the running circle,
        // which the join test below adds.
        assertTrue(myCircles.toString(), myCircles.contains("摄影爱好者") && myCircles.contains("考研交流") && !myCircles.contains("夜跑团"));
        UiSteps.clickText(mine.getWindow().getDecorView(), "圈内动态");
        // The dynamics page lists only dynamics from circles the user is in.
        List<String> dynamics = UiSteps.rowTexts((ListView) mine.findViewById(R.id.list_view));
        assertTrue(dynamics.toString(), dynamics.contains("傍晚的图书馆") && dynamics.contains("下周六模拟考试，想参加的同学请在评论区报名。")
                && !dynamics.contains("今晚八点操场见，五公里慢跑。"));
    }

    /** GroupAllActivity → a type → a circle's display page. */
    private Activity openCircle(Main2Activity main, String type, String circle) {
        // Opens the all-circles screen, picks the type and then the circle by their labels, and
        // requires the display page, loaded, as the result. It needs the circles tab of the given
        // main activity to be showing.
        main.findViewById(R.id.image_view_participate_group_fragment).performClick();
        Activity all = AppDriver.followStarted(5000);
        load();
        UiSteps.tapRow((ListView) all.findViewById(R.id.list_view_type_group_all_activity), type);
        AppDriver.settle();
        UiSteps.tapRow((ListView) all.findViewById(R.id.list_view_group_all_activity), circle);
        Activity page = AppDriver.followStarted(5000);
        assertTrue(page instanceof GroupDisplayPageActivity);
        load();
        return page;
    }

    private List<String> myCircles(Main2Activity main) {
        // Opens my circles from the tab and returns everything visible there, so callers can check
        // which circles the user is in now.
        main.findViewById(R.id.view_my_group_fragment).performClick();
        Activity mine = AppDriver.followStarted(5000);
        load();
        return visibleTexts(mine);
    }

    @Test
    public void circlePageShowsItsDynamicsAndDetailAndTheUserJoinsAndLeaves() {
        Main2Activity main = circlesTab("13800000001", "123456");
        Activity page = openCircle(main, "运动健身", "夜跑团");
        List<String> shown = visibleTexts(page);
        assertTrue(shown.toString(), shown.contains("每晚八点操场见") && shown.contains("今晚八点操场见，五公里慢跑。"));

        Button join = page.findViewById(R.id.btn_join_group_display_activity);
        assertEquals(View.VISIBLE, join.getVisibility());
        // Joining confirms with a toast and hides the join button, and my circles then includes
        // this circle.
        join.performClick();
        AppDriver.settle();
        assertEquals("您已经加入本圈子", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, join.getVisibility());
        assertTrue(myCircles(main).contains("夜跑团"));

        // the detail: its members, and leaving
        page.findViewById(R.id.image_view_portrait_group_display_activity).performClick();
        Activity detail = AppDriver.followStarted(5000);
        assertTrue(detail instanceof GroupDetailActivity);
        assertEquals("每晚八点操场见", ((TextView) detail.findViewById(R.id.text_view_desc_value_group_detail_activity)).getText().toString());
        assertEquals("运动健身", ((TextView) detail.findViewById(R.id.text_view_type_value_group_detail_activity)).getText().toString());
        // The master grid lists one member only, while the all-members screen lists at least two.
        assertEquals("[小红]", visibleTexts(detail.findViewById(R.id.grid_view_master_group_detail_activity)).toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relative_layout_abort_group_detail_activity).getVisibility());
        detail.findViewById(R.id.text_view_for_all_members_group_detail_activity).performClick();
        Activity members = AppDriver.followStarted(5000);
        List<String> names = visibleTexts(members);
        assertTrue(names.toString(), names.contains("小红") && names.contains("小明"));

        // Leaving asks for confirmation; afterwards the detail shows its join button again, and my
        // circles no longer lists this circle.
        detail.findViewById(R.id.relative_layout_abort_group_detail_activity).performClick();
        UiSteps.clickInDialog("确认");
        AppDriver.settle();
        assertEquals("您已经退出本圈子", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_join_group_detail_activity).getVisibility());
        assertFalse(myCircles(main).contains("夜跑团"));
    }

    @Test
    public void aCirclePageRefreshedAfterAnotherWasOpenedShowsItsOwnDynamics() {
        Main2Activity main = circlesTab("13800000001", "123456");
        Activity running = openCircle(main, "运动健身", "夜跑团");
        openCircle(main, "学习交流", "考研交流");
        ((PtrClassicFrameLayout) running.findViewById(R.id.refresh_view_frame_group_show_dynamic_fragment)).autoRefresh();
        load();
        List<String> shown = visibleTexts(running);
        assertTrue(shown.toString(), shown.contains("今晚八点操场见，五公里慢跑。"));
        assertFalse(shown.toString(), shown.contains("今天的自习室好安静，一起加油！"));
    }

    @Test
    public void applyingForACircleWithALogoListsItAsAppliedFor() throws Exception {
        Main2Activity main = circlesTab("13800000001", "123456");
        UiSteps.grantPhotoPermissions();
        UiSteps.takePhotos("logo.png");

        // tv_left on the circles tab starts the apply screen.
        main.findViewById(R.id.tv_left).performClick();   // 申请
        Activity apply = AppDriver.followStarted(5000);
        assertTrue(apply instanceof GroupApplyActivity);
        ((EditText) apply.findViewById(R.id.edit_text_name)).setText("书法社");
        ((EditText) apply.findViewById(R.id.edit_text_desc)).setText("一起练字");
        apply.findViewById(R.id.type_view).performClick();
        // Picking option 2 in the wheel fills in the sports type, which is stored as type id 163.
        UiSteps.pick(2);
        assertEquals("运动健身", ((TextView) apply.findViewById(R.id.edit_text_type)).getText().toString());
        ((BGASortableNinePhotoLayout) apply.findViewById(R.id.snpl_apply_avatar)).getChildAt(0).performClick();
        UiSteps.pickPhotos(apply, 1);
        apply.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(apply::isFinishing, 10000));
        assertEquals("申请已发送，等待审核。", ShadowToast.getTextOfLatestToast());
        JsonObject circle = stored("Circle", "name", "书法社");
        // The new circle is stored with status 154, and its logo name must point to a non-empty
        // upload.
        assertEquals("154", circle.get("status").getAsString());
        assertEquals("163", circle.getAsJsonObject("type").get("id").getAsString());
        assertTrue(TestHooks.upload(circle.get("logoPath").getAsString()).length > 0);

        // The circle just applied for then shows under the applied-for type with its description.
        main.findViewById(R.id.image_view_participate_group_fragment).performClick();
        Activity all = AppDriver.followStarted(5000);
        load();
        List<String> applied = visibleTexts(all);
        assertTrue(applied.toString(), applied.contains("书法社") && applied.contains("一起练字"));
    }

    @Test
    public void tabListsTheDynamicsAndPublishesOneWithPictures() throws Exception {
        Main2Activity main = circlesTab("13800000001", "123456");
        ListView feed = main.findViewById(R.id.list_view_group_fragment);
        List<String> shown = UiSteps.rowTexts(feed);
        // The feed on the tab mixes dynamics from more than one of the user's circles.
        assertTrue(shown.toString(), shown.contains("下周六模拟考试，想参加的同学请在评论区报名。")
                && shown.contains("今晚八点操场见，五公里慢跑。"));
        UiSteps.grantPhotoPermissions();
        UiSteps.takePhotos("a.png", "b.png");

        main.findViewById(R.id.iv_right).performClick();
        UiSteps.tapPopup("发布动态");
        Activity publish = AppDriver.followStarted(5000);
        assertTrue(publish instanceof GroupDynamicPublishActivity);
        AppDriver.settle();
        ((EditText) publish.findViewById(R.id.edit_text_comment_group_publish)).setText("周末图书馆见");
        publish.findViewById(R.id.wheel_view).performClick();
        // Picking option 1 chooses the exam-study circle, stored below as circleId 2.
        UiSteps.pick(1);
        assertEquals("考研交流", ((TextView) publish.findViewById(R.id.text_view_selector_group_value)).getText().toString());
        ((BGASortableNinePhotoLayout) publish.findViewById(R.id.snpl_moment_add_photos)).getChildAt(0).performClick();
        UiSteps.pickPhotos(publish, 2);
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));

        JsonObject dynamic = stored("CircleDynamic", "content", "周末图书馆见");
        assertEquals("2", dynamic.getAsJsonObject("circleId").get("id").getAsString());
        // Picture names are stored joined by ";", so two photos give two names.
        assertEquals(2, dynamic.get("picPaths").getAsString().split(";").length);
        // Robolectric does not deliver the result by itself, so it is passed to the main activity
        // here, using the publish screen's intent as the request; that makes the feed add the new
        // dynamic.
        shadowOf(main).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        UiSteps.idle(100);
        // the new dynamic heads the feed, below the two header rows
        assertTrue(visibleTexts(feed.getAdapter().getView(2, null, feed)).contains("周末图书馆见"));
    }

    @Test
    public void aDynamicIsLikedAndCommented() {
        Main2Activity main = circlesTab("13800000001", "123456");
        ListView feed = main.findViewById(R.id.list_view_group_fragment);
        View dynamic = UiSteps.row(feed, "下周六模拟考试，想参加的同学请在评论区报名。");
        dynamic.findViewById(R.id.image_view_like_item_group).performClick();
        assertEquals("1", ((TextView) dynamic.findViewById(R.id.text_view_like_item_group)).getText().toString());
        // For CircleDynamic the liked users carry no trailing ";", so one like reads "10001",
        // unlike discover posts.
        assertTrue(AppDriver.waitFor(() -> "10001".equals(UiSteps.likeUser("CircleDynamic", "2")), 5000));
        dynamic.findViewById(R.id.image_view_like_item_group).performClick();
        assertEquals("0", ((TextView) dynamic.findViewById(R.id.text_view_like_item_group)).getText().toString());
        assertTrue(AppDriver.waitFor(() -> "".equals(UiSteps.likeUser("CircleDynamic", "2")), 5000));

        UiSteps.tapRow(feed, "今天的自习室好安静，一起加油！");
        Activity comments = AppDriver.followStarted(5000);
        assertTrue(comments instanceof GroupDynamicCommentActivity);
        load();
        ListView list = comments.findViewById(R.id.list_view_group_dynamic_comment);
        List<String> shown = UiSteps.rowTexts(list);
        // The header row shows the comment count: 2 before the new comment, 3 after, matching the
        // stored commentNum.
        assertTrue(shown.toString(), shown.contains("评论 2 条") && shown.contains("一起加油！"));

        comments.findViewById(R.id.iv_right).performClick();
        Activity write = AppDriver.followStarted(5000);
        ((EditText) write.findViewById(R.id.edit_text_comment)).setText("明天继续打卡");
        write.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(write::isFinishing, 10000));
        assertEquals("3", stored("CircleDynamic", "id", "1").get("commentNum").getAsString());
        // The write screen's result is handed to the comment screen by hand, which makes it reload
        // and show the new comment.
        shadowOf(comments).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        UiSteps.idle(100);
        shown = UiSteps.rowTexts(list);
        assertTrue(shown.toString(), shown.contains("评论 3 条") && shown.contains("明天继续打卡"));
    }

    @Test
    public void aCirclesActivityIsOpenedJoinedAndMarkedNotInterested() {
        Main2Activity main = circlesTab("13800000001", "123456");
        Activity page = openCircle(main, "学习交流", "考研交流");
        UiSteps.clickText(page.getWindow().getDecorView(), "活动");
        ListView activities = page.findViewById(R.id.list_view_group_show_activity_fragment);
        UiSteps.tapRow(activities, "考研经验分享会");
        Activity detail = AppDriver.followStarted(5000);
        assertTrue(detail instanceof GroupActivityDetailActivity);
        AppDriver.settle();
        List<String> shown = visibleTexts(detail);
        assertTrue(shown.toString(), shown.contains("地点：图书馆报告厅") && shown.contains("李老师"));

        TextView join = detail.findViewById(R.id.text_view_join_in);
        assertEquals("我要加入", join.getText().toString());
        join.performClick();
        // Joining asks for confirmation; the new participation is stored as row id 2 linking
        // activity 1 to user 10001.
        UiSteps.clickInDialog("参加");
        AppDriver.settle();
        assertEquals("已经参加", join.getText().toString());
        JsonObject joined = stored("CircleActivityUser", "id", "2");
        assertEquals("1", joined.getAsJsonObject("circleActivityId").get("id").getAsString());
        assertEquals("10001", joined.getAsJsonObject("userId").get("id").getAsString());

        // 10001 already follows it (已经收藏); a tap stops that
        TextView interested = detail.findViewById(R.id.text_view_interested);
        assertEquals("已经收藏", interested.getText().toString());
        interested.performClick();
        AppDriver.settle();
        assertEquals("我感兴趣", interested.getText().toString());
        // Stopping interest clears the activity's stored like list to "".
        assertEquals("", UiSteps.likeUser("CircleActivity", "1"));
    }

    @Test
    public void anActivityIsPublishedToACircle() {
        Main2Activity main = circlesTab("13800000001", "123456");
        main.findViewById(R.id.iv_right).performClick();
        UiSteps.tapPopup("发布活动");
        Activity publish = AppDriver.followStarted(5000);
        assertTrue(publish instanceof GroupActivityPublishActivity);
        AppDriver.settle();
        ((EditText) publish.findViewById(R.id.edit_text_title)).setText("模拟考试");
        ((EditText) publish.findViewById(R.id.edit_text_content)).setText("按真题时间做一套卷子");
        ((EditText) publish.findViewById(R.id.edit_text_fee)).setText("免费");
        ((EditText) publish.findViewById(R.id.edit_text_address)).setText("三号教学楼");
        publish.findViewById(R.id.group_select_view).performClick();
        // Option 1 again chooses the exam-study circle, which is circleId 2.
        UiSteps.pick(1);
        publish.findViewById(R.id.view_date).performClick();
        NumberPicker year = UiSteps.wheels(UiSteps.dialog()).get(0);
        // The year wheel is moved one year ahead so the chosen date lies in the future; the time
        // dialog is confirmed as it stands.
        year.setValue(year.getValue() + 1);   // next year
        UiSteps.clickInDialog("确定");
        publish.findViewById(R.id.view_time).performClick();
        UiSteps.clickInDialog("确定");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

        JsonObject activity = stored("CircleActivity", "title", "模拟考试");
        assertEquals("2", activity.getAsJsonObject("circleId").get("id").getAsString());
        assertEquals("三号教学楼", activity.get("address").getAsString());
        // The published activity then appears in that circle's activity list.
        Activity page = openCircle(main, "学习交流", "考研交流");
        UiSteps.clickText(page.getWindow().getDecorView(), "活动");
        assertTrue(UiSteps.rowTexts((ListView) page.findViewById(R.id.list_view_group_show_activity_fragment)).contains("模拟考试"));
    }

    // ---- rules and error paths ----

    /** Sends the form and returns the message of the dialog it shows. */
    private static String sendExpectingDialog(Activity form) {
        // Taps send, reads the dialog's texts, then dismisses it so the next call reads a fresh
        // dialog and not this one.
        form.findViewById(R.id.tv_right).performClick();
        String message = UiSteps.dialogTexts().toString();
        UiSteps.dialog().dismiss();
        return message;
    }

    @Test
    public void emptyRequiredFieldsAreCaughtBeforeAnythingIsSent() {
        Main2Activity main = circlesTab("13800000001", "123456");
        // Row counts are taken up front; every form below is refused, so all four counts must be
        // unchanged at the end.
        int circles = TestHooks.rows("Circle").size();
        int dynamics = TestHooks.rows("CircleDynamic").size();
        int activities = TestHooks.rows("CircleActivity").size();
        int comments = TestHooks.rows("CircleDynamicComment").size();

        main.findViewById(R.id.tv_left).performClick();
        Activity apply = AppDriver.followStarted(5000);
        ((EditText) apply.findViewById(R.id.edit_text_name)).setText("书法社");
        ((EditText) apply.findViewById(R.id.edit_text_desc)).setText("一起练字");
        assertTrue(sendExpectingDialog(apply).contains("必填字段为空！"));   // no type, no logo

        main.findViewById(R.id.iv_right).performClick();
        UiSteps.tapPopup("发布动态");
        Activity dynamic = AppDriver.followStarted(5000);
        AppDriver.settle();
        assertTrue(sendExpectingDialog(dynamic).contains("发布内容不能为空！"));
        ((EditText) dynamic.findViewById(R.id.edit_text_comment_group_publish)).setText("   ");
        assertTrue(sendExpectingDialog(dynamic).contains("发布内容不能为空！"));
        ((EditText) dynamic.findViewById(R.id.edit_text_comment_group_publish)).setText("周末图书馆见");
        assertTrue(sendExpectingDialog(dynamic).contains("请选择要发布的圈子！"));

        main.findViewById(R.id.iv_right).performClick();
        UiSteps.tapPopup("发布活动");
        Activity activity = AppDriver.followStarted(5000);
        AppDriver.settle();
        ((EditText) activity.findViewById(R.id.edit_text_title)).setText("模拟考试");
        activity.findViewById(R.id.group_select_view).performClick();
        UiSteps.pick(1);
        // With a title and a circle but no time, fee or address, the activity form is still
        // refused.
        assertTrue(sendExpectingDialog(activity).contains("必填字段为空！"));   // no time, fee, address

        UiSteps.tapRow((ListView) main.findViewById(R.id.list_view_group_fragment), "今天的自习室好安静，一起加油！");
        AppDriver.followStarted(5000).findViewById(R.id.iv_right).performClick();
        Activity comment = AppDriver.followStarted(5000);
        assertTrue(sendExpectingDialog(comment).contains("发布内容不能为空！"));

        // Waits for pending work first, so a request that slipped through would show up in the
        // counts.
        AppDriver.settle();
        assertEquals(circles, TestHooks.rows("Circle").size());
        assertEquals(dynamics, TestHooks.rows("CircleDynamic").size());
        assertEquals(activities, TestHooks.rows("CircleActivity").size());
        assertEquals(comments, TestHooks.rows("CircleDynamicComment").size());
    }

    @Test
    public void quotesAndBackslashesInADynamicOrCommentAreStoredAsTyped() {
        // The Java literal holds real double quotes and a single backslash, the characters that
        // must come back unchanged.
        String text = "他说\"周末见\"，书单在 D:\\书单";
        Main2Activity main = circlesTab("13800000001", "123456");
        main.findViewById(R.id.iv_right).performClick();
        UiSteps.tapPopup("发布动态");
        Activity dynamic = AppDriver.followStarted(5000);
        AppDriver.settle();
        ((EditText) dynamic.findViewById(R.id.edit_text_comment_group_publish)).setText(text);
        dynamic.findViewById(R.id.wheel_view).performClick();
        UiSteps.pick(1);
        dynamic.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(dynamic::isFinishing, 10000));
        // The row is looked up by the exact typed text; its return value is not used, and the
        // lookup itself is the check.
        stored("CircleDynamic", "content", text);

        UiSteps.tapRow((ListView) main.findViewById(R.id.list_view_group_fragment), "今天的自习室好安静，一起加油！");
        Activity comments = AppDriver.followStarted(5000);
        comments.findViewById(R.id.iv_right).performClick();
        Activity comment = AppDriver.followStarted(5000);
        ((EditText) comment.findViewById(R.id.edit_text_comment)).setText(text);
        comment.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(comment::isFinishing, 10000));
        stored("CircleDynamicComment", "content", text);
    }

    @Test
    public void aUserInNoCircleCannotPublishAndALoggedOutUserIsSentToLogin() {
        Main2Activity main = UiSteps.mainOnTab(4, "圈子");
        load();
        // Without a login, opening the all-circles screen starts the login screen instead.
        main.findViewById(R.id.image_view_participate_group_fragment).performClick();
        assertTrue(AppDriver.followStarted(5000) instanceof LoginActivity);

        main = circlesTab("13800000016", "123456");   // the rider joined no circle
        // Both publish entries show the same join-first message, and confirming it closes the
        // publish screen.
        for (String item : new String[]{"发布动态", "发布活动"}) {
            main.findViewById(R.id.iv_right).performClick();
            UiSteps.tapPopup(item);
            Activity publish = AppDriver.followStarted(5000);
            AppDriver.settle();
            assertTrue(UiSteps.dialogTexts().toString(), UiSteps.dialogTexts().contains("先加入圈子才可以发布动态哟~~"));
            UiSteps.clickInDialog("知道了");
            assertTrue(publish.isFinishing());
        }
    }

    @Test
    public void othersRespondToAnAppliedCircleButTheApplicantCannot() {
        Main2Activity main = circlesTab("13800000001", "123456");
        main.findViewById(R.id.image_view_participate_group_fragment).performClick();
        Activity all = AppDriver.followStarted(5000);
        load();
        ListView list = all.findViewById(R.id.list_view_group_all_activity);
        // The applicant sees no respond button on their own applied circle.
        assertEquals(View.GONE, UiSteps.row(list, "摄影爱好者").findViewById(R.id.btn_function).getVisibility());
        UiSteps.drainStarted();
        UiSteps.tapRow(list, "摄影爱好者");   // not in use yet: no display page
        assertNull(UiSteps.started());

        // A second user logs in; for them the respond button is visible.
        main = circlesTab("13800000002", "654321");
        main.findViewById(R.id.image_view_participate_group_fragment).performClick();
        all = AppDriver.followStarted(5000);
        load();
        View respond = UiSteps.row((ListView) all.findViewById(R.id.list_view_group_all_activity), "摄影爱好者")
                .findViewById(R.id.btn_function);
        assertEquals(View.VISIBLE, respond.getVisibility());
        respond.performClick();
        AppDriver.settle();
        assertEquals("已经响应！", ShadowToast.getTextOfLatestToast());
        // Responding appends that user's id to applyUser, joined by ";"; a second response gets
        // the server-error toast and leaves the list unchanged.
        assertEquals("10001;10002", stored("Circle", "id", "1").get("applyUser").getAsString());
        respond.performClick();
        AppDriver.settle();
        assertEquals("服务器开小差了，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("10001;10002", stored("Circle", "id", "1").get("applyUser").getAsString());
    }

    @Test
    public void aUsersJoinedCirclesAreListed() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        // Only the service id is set on the user; it is passed under the activity's KEY extra to
        // list that user's circles.
        User other = new User();
        other.setServiceId("10003");
        Intent intent = new Intent().putExtra(UserJoinedGroupActivity.KEY, other);
        Activity joined = AppDriver.launch(UserJoinedGroupActivity.class, intent);
        load();
        List<String> circles = visibleTexts(joined);
        assertTrue(circles.toString(), circles.contains("夜跑团") && !circles.contains("考研交流"));

        UiSteps.tapRow((ListView) joined.findViewById(R.id.list_view), "夜跑团");
        // Tapping a listed circle opens its display page.
        assertTrue(AppDriver.followStarted(5000) instanceof GroupDisplayPageActivity);
    }
}
