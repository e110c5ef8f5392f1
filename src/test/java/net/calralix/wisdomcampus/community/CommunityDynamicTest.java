/*
 * Robolectric tests that drive the society tab's dynamics feature through its real screens against
 * the stub server started in setUp. They cover the list, publishing with a picture, liking and
 * unliking, commenting, one user's own dynamics, and the rules for visitors and for users outside
 * any society. Each test logs in through AppDriver, gets a freshly loaded tab from
 * CommunityTest.openCommunityTab(), then checks both the on-screen rows and the stored records
 * read through TestHooks. Opening the tab again builds a new Main2Activity, so its list shows what
 * the server now holds rather than the adapter state left from earlier clicks.
 */
package net.calralix.wisdomcampus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityCommentActivity;
import net.calralix.wisdomcampus.activity.CommunityDynamicPublishActivity;
import net.calralix.wisdomcampus.activity.CommunityMyActivity;
import net.calralix.wisdomcampus.community.activity.CommunityMyDynamicActivity;
import net.calralix.wisdomcampus.community.fragment.Community2Fragment;
import net.calralix.wisdomcampus.lostsecondhand.Screens;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/** Society dynamics: the 社团 tab's 动态 list, publishing, likes, comments, my dynamics. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDynamicTest {

    @Before
    public void setUp() {
        // The stub server is started and started services are run in this order before every test,
        // and the same stored tab index is written each time, so each test starts from the same
        // launch state.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", 1);
    }

    /**
     * Both helpers read the fragment's current view, so they need a tab whose view has already
     * been created, such as one returned by openCommunityTab().
     */
    static ListView dynamics(Community2Fragment tab) {
        return (ListView) tab.getView().findViewById(R.id.list_view_community);
    }

    /** The tab's publish button → its menu → the item named. */
    static void publishMenu(Community2Fragment tab, String item) {
        // Publishing is reached only through a dialog menu, so the click must come before the
        // dialog item is chosen.
        tab.getView().findViewById(R.id.iv_publish).performClick();
        Screens.clickInDialog(item);
    }

    @Test
    public void theTabListsTheDynamicsOfTheSchoolsSocieties() {
        assertTrue(AppDriver.login("13800000001", "123456"));

        List<String> rows = Screens.rows(dynamics(CommunityTest.openCommunityTab()));

        // The row list is passed as the failure message so that a wrong count shows what was
        // listed; the logged-in user sees the two seeded dynamics in this order.
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("新学期招新") && rows.get(0).contains("街舞社"));
        assertTrue(rows.get(1), rows.get(1).contains("周末敬老院志愿服务") && rows.get(1).contains("青年志愿者协会"));
    }

    @Test
    public void publishesADynamicWithAPictureToOnesSociety() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        Community2Fragment tab = CommunityTest.openCommunityTab();

        publishMenu(tab, "发布动态");
        // The publish screen is the activity started by the menu item, and settle lets its setup
        // finish before its fields are filled.
        CommunityDynamicPublishActivity publish = (CommunityDynamicPublishActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        ((EditText) publish.findViewById(R.id.edit_text_title)).setText("周三排练");
        ((EditText) publish.findViewById(R.id.edit_text_content)).setText("新动作教学，准时到场");
        publish.findViewById(R.id.wheel_view).performClick();
        Screens.pick("街舞社");
        Screens.addPhoto(publish, (ViewGroup) publish.findViewById(R.id.snpl_moment_add_photos), "lost_card.png");
        publish.findViewById(R.id.tv_right).performClick();
        // The publish screen finishing is the test's sign that the publish went through.
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));
        Screens.load();

        // The tab that was open while publishing already shows the new dynamic in its first row.
        assertTrue(Screens.rows(dynamics(tab)).get(0).contains("周三排练"));
        // A freshly built tab lists three rows, the two seeded ones plus the new one, with the
        // title and content first in the row text, joined by bars.
        List<String> fresh = Screens.rows(dynamics(CommunityTest.openCommunityTab()));
        assertEquals(3, fresh.size());
        assertTrue(fresh.get(0), fresh.get(0).contains("周三排练|新动作教学，准时到场|"));
        // The picture grid in the new row is visible because a photo was attached before sending.
        assertEquals(View.VISIBLE, Screens.row(dynamics(CommunityTest.openCommunityTab()), 0)
                .findViewById(R.id.gv_associations_huodong_grid).getVisibility());
    }

    @Test
    public void aLikeIsCountedOnceAndCanBeTakenBack() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        ListView list = dynamics(CommunityTest.openCommunityTab());

        // The test clicks list row 1 and then reads stored dynamic 1, expecting its like count to
        // go from 1 to 2.
        View row = Screens.row(list, 1);
        row.findViewById(R.id.relativeLayout_like).performClick();
        assertTrue(AppDriver.waitFor(() -> "2".equals(TestHooks.field("SocietyDynamic", 1, "likeNum")), 5000));
        // A new tab is opened so that the count comes from the server; "|2|" matches the count as
        // its own field in the row text.
        assertTrue(Screens.rows(dynamics(CommunityTest.openCommunityTab())).get(1).contains("|2|"));

        // A second click, on a freshly built row for the same dynamic, takes the like back and
        // returns the stored count to 1.
        Screens.row(dynamics(CommunityTest.openCommunityTab()), 1).findViewById(R.id.relativeLayout_like).performClick();
        assertTrue(AppDriver.waitFor(() -> "1".equals(TestHooks.field("SocietyDynamic", 1, "likeNum")), 5000));
    }

    @Test
    public void commentsOnADynamicAndRepliesFromItsCommentButton() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        ListView list = dynamics(CommunityTest.openCommunityTab());

        Screens.clickRow(list, "周末敬老院志愿服务");
        // Tapping the row opens its comment screen; the thread's text contains the count of one
        // comment and the seeded comment.
        CommunityCommentActivity comments = (CommunityCommentActivity) Screens.followParceled(5000);
        Screens.load();
        ListView thread = (ListView) comments.findViewById(R.id.list_view_community_fragment);
        assertTrue(Screens.rows(thread).toString(), Screens.rows(thread).toString().contains("评论 1 条") && Screens.rows(thread).toString().contains("算我一个！"));

        // The comment button on row 0 of the thread is clicked before the input's hint is checked.
        Screens.row(thread, 0).findViewById(R.id.relativeLayout_comment).performClick();
        EditText input = (EditText) comments.findViewById(R.id.comment_content);
        assertEquals("输入你想评论的内容", input.getHint().toString());
        input.setText("我也报名");
        comments.findViewById(R.id.comment_send).performClick();
        AppDriver.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The count in the same thread moves from one to two without reopening the screen.
        assertTrue(Screens.rows(thread).toString().contains("评论 2 条"));

        // Opening the dynamic again from a new tab confirms that the new comment was stored next
        // to the old one.
        Screens.clickRow(dynamics(CommunityTest.openCommunityTab()), "周末敬老院志愿服务");
        CommunityCommentActivity again = (CommunityCommentActivity) Screens.followParceled(5000);
        Screens.load();
        String fresh = Screens.rows((ListView) again.findViewById(R.id.list_view_community_fragment)).toString();
        assertTrue(fresh, fresh.contains("评论 2 条") && fresh.contains("我也报名") && fresh.contains("算我一个！"));
    }

    @Test
    public void myDynamicsAreListedFromMySocietiesPage() {
        // This second account's society page menu leads to "my dynamics", which should hold only
        // that account's one seeded dynamic.
        assertTrue(AppDriver.login("13800000002", "654321"));
        CommunityMyActivity mine = (CommunityMyActivity) Screens.openMine("我的社团");

        mine.findViewById(R.id.iv_right).performClick();
        Screens.clickInDialog("我的动态");
        CommunityMyDynamicActivity dynamics = (CommunityMyDynamicActivity) AppDriver.followStarted(5000);
        Screens.load();

        List<String> rows = Screens.rows((ListView) dynamics.findViewById(R.id.list_view));
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("新学期招新"));
    }

    /**
     * A visitor sees every school's dynamics but may not like them; the publish screen wants
     * title, content, society and a picture; only members of a society may publish.
     */
    @Test
    public void likingAndPublishingHaveTheirRules() {
        // With no login the tab lists three dynamics, one more than the logged-in user sees in the
        // first test.
        ListView visitor = dynamics(CommunityTest.openCommunityTab());
        assertEquals(3, Screens.rows(visitor).size());
        // Liking without a login shows the login toast and leaves stored dynamic 1 at a count of
        // 1.
        Screens.row(visitor, 2).findViewById(R.id.relativeLayout_like).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("1", TestHooks.field("SocietyDynamic", 1, "likeNum"));

        assertTrue(AppDriver.login("13800000001", "123456"));
        publishMenu(CommunityTest.openCommunityTab(), "发布动态");
        CommunityDynamicPublishActivity publish = (CommunityDynamicPublishActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        ((EditText) publish.findViewById(R.id.edit_text_content)).setText("没有标题");
        // Send is tapped after each missing field is filled, so the visible message moves through
        // title, society and picture in that order, and the screen stays open throughout.
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.visibleTexts(publish).contains("请输入标题"));
        ((EditText) publish.findViewById(R.id.edit_text_title)).setText("标题");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.visibleTexts(publish).contains("请选择社团"));
        publish.findViewById(R.id.wheel_view).performClick();
        Screens.pick("青年志愿者协会");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.visibleTexts(publish).contains("请添加图片"));
        assertFalse(publish.isFinishing());

        // 小骑 belongs to no society.
        assertTrue(AppDriver.login("13800000016", "123456"));
        // For a user in no society, the publish screen opens straight into a dialog, and
        // confirming it closes the screen.
        publishMenu(CommunityTest.openCommunityTab(), "发布动态");
        CommunityDynamicPublishActivity none = (CommunityDynamicPublishActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("加入社团才可以发布动态哟~~"));
        Screens.clickInDialog("确定");
        assertTrue(none.isFinishing());
    }
}
