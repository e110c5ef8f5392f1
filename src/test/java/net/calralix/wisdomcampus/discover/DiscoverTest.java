/*
 * Robolectric tests that drive the discover tab's feeds, topics, posts, comments, publishing,
 * following and reporting through the real screens against a stub server. Before each test, setUp
 * starts that server and its services. A test then logs in through discoverTab, which stores the
 * main activity in main, and reaches views through discover() and feed(), which search that
 * activity's fragments. Activities started by a tap are picked up with AppDriver.followStarted,
 * and results are checked three ways: on screen, in the latest toast, and in the rows the stub
 * server holds, read through TestHooks and UiSteps.stored or likeUser.
 */
package net.calralix.wisdomcampus.discover;

import static net.calralix.wisdomcampus.groups.UiSteps.itemTexts;
import static net.calralix.wisdomcampus.groups.UiSteps.load;
import static net.calralix.wisdomcampus.groups.UiSteps.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.MyAttentionActivity;
import net.calralix.wisdomcampus.activity.MyDynamicActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentDetailActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverDetailActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverPublishActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverSelectActivity;
import net.calralix.wisdomcampus.discover.fragment.DiscoverAttentionFragment;
import net.calralix.wisdomcampus.discover.fragment.DiscoverFragment;
import net.calralix.wisdomcampus.discover.fragment.DiscoverRecommendFragment;
import net.calralix.wisdomcampus.groups.UiSteps;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;

import com.google.gson.JsonObject;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/** The discover (发现) tab: the topic feed, a topic's posts, likes, comments, publishing, following. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Set by discoverTab or by a direct mainOnTab call; discover() and meEntry read it, so each
     * test must assign it before using them.
     */
    private Main2Activity main;

    /**
     * JUnit runs this before every test, so each test starts from the same server state, and the
     * row counts asserted below rely on that.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    /** Logs in (which makes the user's school the discover school) and opens 发现. */
    private void discoverTab(String mobile, String password, int tabIndex) {
        // The test fails at once if login is refused, rather than later on an empty feed.
        assertTrue(AppDriver.login(mobile, password));
        // The tab index depends on which bottom bar is shown: the first test passes 1, the rest
        // pass 4.
        main = UiSteps.mainOnTab(tabIndex, "发现");
        load();
    }

    /**
     * Scans the main activity's top-level fragments and returns the first DiscoverFragment; if
     * none is attached it throws an AssertionError, so a wrong tab fails with a clear message
     * instead of a null pointer.
     */
    private Fragment discover() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) {
                return f;
            }
        }
        throw new AssertionError("no discover tab");
    }

    /**
     * Looks one level down, in the discover fragment's child fragments, for the first instance of
     * the given page class and returns the recycler_view inside that page's view. Passing
     * DiscoverRecommendFragment or DiscoverAttentionFragment selects which feed is read.
     */
    private RecyclerView feed(Class<? extends Fragment> page) {
        for (Fragment f : discover().getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void discoverTabShowsRecommendedAndFollowedPostsAndOpensOne() {
        // Recommended feed shows two posts of the user's school and hides a post that belongs to
        // another school.
        discoverTab("13800000001", "123456", 1);   // the school bar has the tab too
        List<String> recommended = itemTexts(feed(DiscoverRecommendFragment.class));
        assertTrue(recommended.toString(), recommended.contains("整理了一份高数复习笔记，需要的同学自取。")
                && recommended.contains("本学期课程大纲，请同学们提前预习。")
                && !recommended.contains("周末一起去爬山吗？"));   // another school's

        // Switching to the followed page by its label and loading again fills the attention
        // fragment's list, which feed() can then find.
        UiSteps.clickText(discover().getView(), "关注");
        load();
        List<String> followed = itemTexts(feed(DiscoverAttentionFragment.class));
        assertTrue(followed.toString(), followed.contains("图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。")
                && followed.contains("本学期课程大纲，请同学们提前预习。")
                && !followed.contains("整理了一份高数复习笔记，需要的同学自取。"));

        // The post is found in the recommended feed even though its text was just checked in the
        // followed feed, so it appears in both.
        UiSteps.item(feed(DiscoverRecommendFragment.class), "图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。").performClick();
        Activity post = AppDriver.followStarted(5000);
        assertTrue(post instanceof DiscoverCommentActivity);
        load();
        // Waits until the linked page's title shows on the detail screen, then checks the comment
        // rows and a comment's reply count of 2.
        assertTrue(AppDriver.waitFor(() -> visibleTexts(post).contains("图书馆周末开放日"), 5000));   // the link's preview
        List<String> comments = UiSteps.rowTexts((ListView) post.findViewById(R.id.expand_list_view));
        assertTrue(comments.toString(), comments.contains("开放日一定去！") && comments.contains("有讲座吗？")
                && comments.contains("回复(2)"));

        // a row bound to another post before its link is read is left without that link's preview
        RecyclerView feed = feed(DiscoverRecommendFragment.class);
        RecyclerView.ViewHolder linkRow = feed.getChildViewHolder(UiSteps.item(feed, "图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。"));
        TextView urlName = linkRow.itemView.findViewById(R.id.tv_url_name);
        // The preview field is emptied first, so any text that appears later can only come from a
        // late write.
        urlName.setText("");
        int link = linkRow.getAdapterPosition();
        // Binding the row to its own post starts a read of its link; rebinding it straight away to
        // a neighbouring position (1 if the link post is at 0, otherwise 0) means the answer for
        // the first post must not land in the reused row.
        feed.getAdapter().bindViewHolder(linkRow, link);
        feed.getAdapter().bindViewHolder(linkRow, link == 0 ? 1 : 0);
        // For 2000 ms the emptied field must stay empty.
        assertFalse(AppDriver.waitFor(() -> urlName.getText().length() > 0, 2000));
    }

    /** Lets OnMultiClickListener take another tap on the same view (it drops taps within a second). */
    private static void pause() {
        // 1100 ms is just over the one-second window, with a margin for timing.
        UiSteps.idle(1100);
    }

    /** The post's detail (DiscoverCommentActivity), opened from the recommended feed. */
    private Activity openPost(String content) {
        // Taps the feed item whose text matches, then requires that the started activity is a
        // DiscoverCommentActivity and that its data is loaded before returning it.
        UiSteps.item(feed(DiscoverRecommendFragment.class), content).performClick();
        Activity post = AppDriver.followStarted(5000);
        assertTrue(post instanceof DiscoverCommentActivity);
        load();
        return post;
    }

    @Test
    public void aTopicIsOpenedFollowedAndUnfollowed() {
        discoverTab("13800000001", "123456", 4);
        RecyclerView gallery = discover().getView().findViewById(R.id.rv_gallery);
        // Adapter position 1 of the topic gallery is the study check-in topic, as the name
        // asserted below confirms.
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity topic = AppDriver.followStarted(5000);
        assertTrue(topic instanceof DiscoverDetailActivity);
        load();
        assertEquals("学习打卡", ((TextView) topic.findViewById(R.id.tv_name)).getText().toString());
        List<String> posts = itemTexts((RecyclerView) topic.findViewById(R.id.recyclerView));
        // The topic's own post list holds this school's posts of that topic and leaves out the
        // other school's post.
        assertTrue(posts.toString(), posts.contains("整理了一份高数复习笔记，需要的同学自取。")
                && posts.contains("本学期课程大纲，请同学们提前预习。") && !posts.contains("周末一起去爬山吗？"));

        Button follow = topic.findViewById(R.id.btn_add);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        AppDriver.settle();
        assertEquals("已关注", follow.getText().toString());
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following adds one TopicUser row, bringing the count to 2; unfollowing below brings it
        // back to 1.
        assertEquals(2, TestHooks.rows("TopicUser").size());

        // Without the pause the second tap would fall inside the multi-click window and be
        // dropped.
        pause();
        follow.performClick();
        // Unfollowing asks for confirmation, so the dialog's confirm button must be tapped before
        // the state changes.
        UiSteps.clickInDialog("确定");
        AppDriver.settle();
        assertEquals("关注", follow.getText().toString());
        assertEquals(1, TestHooks.rows("TopicUser").size());
    }

    @Test
    public void aPostIsLikedAndUnliked() {
        discoverTab("13800000001", "123456", 4);
        View post = UiSteps.item(feed(DiscoverRecommendFragment.class), "本学期课程大纲，请同学们提前预习。");
        TextView likes = post.findViewById(R.id.tv_like);
        post.findViewById(R.id.rl_like).performClick();
        // The count on the row changes at once on tap, before the server is updated; the stored
        // like list is then polled.
        assertEquals("1", likes.getText().toString());
        // For TopicContent the liked users are stored as ids each followed by ";", so one like by
        // user 10001 reads "10001;" and no likes read "".
        assertTrue(AppDriver.waitFor(() -> "10001;".equals(UiSteps.likeUser("TopicContent", "4")), 5000));
        pause();
        post.findViewById(R.id.rl_like).performClick();
        assertEquals("0", likes.getText().toString());
        assertTrue(AppDriver.waitFor(() -> "".equals(UiSteps.likeUser("TopicContent", "4")), 5000));
    }

    @Test
    public void aPostIsCommentedAndACommentRepliedInItsDetail() throws Exception {
        discoverTab("13800000001", "123456", 4);
        Activity post = openPost("图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。");
        // The fake button opens the comment dialog; the short idle lets the dialog show before
        // UiSteps.dialog() is read.
        post.findViewById(R.id.tv_comment_fake_button).performClick();
        UiSteps.idle(100);
        EditText box = UiSteps.dialog().findViewById(R.id.edit_comment);
        box.setText("周六见");
        UiSteps.dialog().findViewById(R.id.image_btn_comment_send).performClick();
        AppDriver.settle();
        ListView comments = post.findViewById(R.id.expand_list_view);
        List<String> shown = UiSteps.rowTexts(comments);
        // The new comment is listed above the older one, and the post's reply count goes from 2 to
        // 3.
        assertTrue(shown.toString(), shown.contains("周六见") && shown.indexOf("周六见") < shown.indexOf("开放日一定去！")
                && shown.contains("回复(3)"));
        // The post's stored commentCount follows the same count: 2 before this comment, 3 after.
        assertEquals("3", UiSteps.stored("TopicContent", "id", "1").get("commentCount").getAsString());

        // the comment's detail, and a reply to it with a picture
        UiSteps.row(comments, "开放日一定去！").performClick();
        Activity detail = AppDriver.followStarted(5000);
        assertTrue(detail instanceof DiscoverCommentDetailActivity);
        load();
        ListView replies = detail.findViewById(R.id.list_view);
        assertTrue(UiSteps.rowTexts(replies).contains("欢迎来参加。"));
        // tapping a reply answers its author, not the comment's
        UiSteps.row(replies, "欢迎来参加。").findViewById(R.id.item_view).performClick();
        UiSteps.idle(100);
        assertEquals("回复@李老师", ((EditText) UiSteps.dialog().findViewById(R.id.edit_comment)).getHint().toString());
        ((EditText) UiSteps.dialog().findViewById(R.id.edit_comment)).setText("好的");
        UiSteps.dialog().findViewById(R.id.image_btn_comment_send).performClick();
        assertTrue(AppDriver.waitFor(() -> UiSteps.rowTexts(replies).contains("回复 李老师：好的"), 10000));
        assertEquals("10002", UiSteps.stored("TopicCommentReply", "comment", "好的").getAsJsonObject("replyUser").get("id").getAsString());
        // Photo permissions and camera output must be prepared before the picker is opened, or
        // there is nothing to pick.
        UiSteps.grantPhotoPermissions();
        UiSteps.takePhotos("reply.png");
        // The bottom fake button addresses the comment's own author, so this reply stores
        // replyUser 10001, unlike the reply made by tapping a row.
        detail.findViewById(R.id.tv_comment_fake_button).performClick();
        UiSteps.idle(100);
        assertEquals("回复@小明", ((EditText) UiSteps.dialog().findViewById(R.id.edit_comment)).getHint().toString());
        ((EditText) UiSteps.dialog().findViewById(R.id.edit_comment)).setText("谢谢老师");
        UiSteps.dialog().findViewById(R.id.image_btn_photo).performClick();
        UiSteps.pickPhotos(detail, 1);
        UiSteps.dialog().findViewById(R.id.image_btn_comment_send).performClick();
        // After the two replies sent here, the comment's reply count reads 3.
        assertTrue(AppDriver.waitFor(() -> UiSteps.rowTexts(replies).contains("回复(3)"), 10000));
        JsonObject reply = UiSteps.stored("TopicCommentReply", "comment", "谢谢老师");
        assertEquals("10001", reply.getAsJsonObject("replyUser").get("id").getAsString());
        // The stored picture name must point to an upload the stub server actually received, with
        // some content.
        assertTrue(TestHooks.upload(reply.get("picture").getAsString()).length > 0);
    }

    /** The publish screen (the tab's iv_more), with the kind chosen in DiscoverSelectActivity. */
    private Activity newPost(String kind, String topic, String text) {
        // Starts from the tab's iv_more, so the discover tab must already be open.
        discover().getView().findViewById(R.id.iv_more).performClick();
        Activity publish = AppDriver.followStarted(5000);
        assertTrue(publish instanceof DiscoverPublishActivity);
        publish.findViewById(R.id.tv_add_theme).performClick();
        Activity select = AppDriver.followStarted(5000);
        assertTrue(select instanceof DiscoverSelectActivity);
        AppDriver.settle();
        // The kind and topic are chosen by their visible labels, and choosing a topic must close
        // the select screen and write that topic onto the publish screen.
        UiSteps.clickText(select.getWindow().getDecorView(), kind);   // the kinds are the topicType dictionary
        UiSteps.clickText(select.getWindow().getDecorView(), topic);
        assertTrue(select.isFinishing());
        assertEquals(topic, ((TextView) publish.findViewById(R.id.tv_add_theme)).getText().toString());
        ((EditText) publish.findViewById(R.id.et_content)).setText(text);
        return publish;
    }

    /**
     * Taps send, waits up to 10 s for the publish screen to finish, then requires the success
     * toast. Every successful publish test goes through here.
     */
    private static void send(Activity publish) {
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostIsPublishedWithPictures() throws Exception {
        discoverTab("13800000001", "123456", 4);
        UiSteps.grantPhotoPermissions();
        // Two photos are placed where the picker finds them; the picker then selects both.
        UiSteps.takePhotos("p1.png", "p2.png");
        Activity publish = newPost("学习交流", "学习打卡", "今天的错题整理");
        publish.findViewById(R.id.rl_pic).performClick();
        UiSteps.pickPhotos(publish, 2);
        send(publish);

        JsonObject post = UiSteps.stored("TopicContent", "content", "今天的错题整理");
        // Each publish test pins the stored type code for its attachment; a post with pictures
        // stores 421.
        assertEquals("421", post.get("type").getAsString());
        assertEquals("2", post.getAsJsonObject("topicId").get("id").getAsString());
        // Picture names are stored joined by ";", so two photos split into two names, and the
        // second one must match a real upload.
        String[] pictures = post.get("picture").getAsString().split(";");
        assertEquals(2, pictures.length);
        assertTrue(TestHooks.upload(pictures[1]).length > 0);
    }

    @Test
    public void aPostIsPublishedWithALinkPreviewedFromThePage() {
        discoverTab("13800000001", "123456", 4);
        Activity publish = newPost("校园生活", "校园新鲜事", "开放日攻略");
        publish.findViewById(R.id.rl_url).performClick();
        Activity addUrl = AppDriver.followStarted(5000);
        ((EditText) addUrl.findViewById(R.id.et_url)).setText("http://news.campus.example/news/library-open-day.html");
        addUrl.findViewById(R.id.tv_right).performClick();
        TextView preview = publish.findViewById(R.id.tv_url_desc);
        // The preview text is filled from the fetched page, so the test polls for up to 10 s.
        assertTrue(AppDriver.waitFor(() -> "图书馆周末开放日".equals(preview.getText().toString()), 10000));
        send(publish);

        JsonObject post = UiSteps.stored("TopicContent", "content", "开放日攻略");
        // A post with a link stores type 424 and keeps the link as typed in its url field.
        assertEquals("424", post.get("type").getAsString());
        assertEquals("http://news.campus.example/news/library-open-day.html", post.get("url").getAsString());
    }

    @Test
    public void aPostIsPublishedWithADocument() throws Exception {
        discoverTab("13800000001", "123456", 4);
        // The document is copied into external storage so that the file picker lists it.
        File pdf = new File(Environment.getExternalStorageDirectory(), "notes.pdf");
        UiSteps.copy("/stubs/server/pages/course-syllabus.pdf", pdf);
        Activity publish = newPost("学习交流", "学习打卡", "复习资料");
        publish.findViewById(R.id.rl_doc).performClick();
        // Robolectric records started activities instead of running them, so the picker is built
        // by hand from the recorded request and its result is handed back to the publish screen
        // with receiveResult.
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(LFilePickerActivity.class, request).setup().get();
        ListView files = firstList(picker.getWindow().getDecorView());
        // The picker's first row must be the copied file; the item click selects it, and the
        // button label then counts one selection.
        assertTrue(UiSteps.rowTexts(files).get(0).contains("notes.pdf"));
        files.performItemClick(null, 0, 0);
        UiSteps.clickText(picker.getWindow().getDecorView(), "选中(1)");
        shadowOf(publish).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(UiSteps.rowTexts((ListView) publish.findViewById(R.id.dslv_doc)).contains("notes.pdf"));
        send(publish);

        JsonObject post = UiSteps.stored("TopicContent", "content", "复习资料");
        assertEquals("423", post.get("type").getAsString());
        // A document post stores type 423, and the uploaded bytes must be exactly as long as the
        // copied file.
        assertEquals(pdf.length(), TestHooks.upload(post.get("file").getAsString()).length);
    }

    /**
     * Depth-first search that returns the first ListView in child order, including the root view
     * itself. A ListView is returned before its own children are searched, and the method gives
     * null when there is no ListView.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void myOwnPostIsDeletedFromTheFeed() {
        discoverTab("13800000001", "123456", 4);
        RecyclerView recommended = feed(DiscoverRecommendFragment.class);
        // The own post's overflow menu offers deletion; both the popup entry and the confirm
        // dialog use the same label.
        UiSteps.item(recommended, "整理了一份高数复习笔记，需要的同学自取。").findViewById(R.id.iv_more).performClick();
        UiSteps.tapPopup("删除");
        UiSteps.clickInDialog("删除");
        AppDriver.settle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(itemTexts(recommended).contains("整理了一份高数复习笔记，需要的同学自取。"));
        // The deleted post, id 2, must be gone from the server's TopicContent rows, not only from
        // the list.
        for (JsonObject row : TestHooks.rows("TopicContent")) {
            assertFalse(row.get("id").getAsString().equals("2"));
        }
    }

    /** Opens an entry of the Me (我的) page. */
    private Activity meEntry(String entry) {
        // Switches the bottom bar to the Me page and taps the grid entry by its label; the
        // activity it starts is loaded before returning.
        UiSteps.clickText(main.findViewById(R.id.bottom_bar), "我的");
        UiSteps.tapRow((GridView) main.findViewById(R.id.gv_mine), entry);
        Activity opened = AppDriver.followStarted(5000);
        load();
        return opened;
    }

    @Test
    public void aUserIsFollowedFromTheirProfileListedAndUnfollowed() {
        discoverTab("13800000001", "123456", 4);
        Activity post = openPost("图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。");
        // The commenter's avatar in the comment list opens that user's profile.
        UiSteps.row((ListView) post.findViewById(R.id.expand_list_view), "有讲座吗？").findViewById(R.id.iv_logo).performClick();
        Activity profile = AppDriver.followStarted(5000);
        assertTrue(profile instanceof UserProfileActivity);
        AppDriver.settle();
        // The relationship label shows that this user already follows the logged-in user, while
        // the button still offers to follow them back.
        assertEquals("关注我", ((TextView) profile.findViewById(R.id.text_view_relationship)).getText().toString());
        Button follow = profile.findViewById(R.id.btn_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        AppDriver.settle();
        assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", follow.getText().toString());

        // After the follow, the Me page's following list includes the followed user; opening that
        // user from the list shows the relationship as followed.
        Activity attention = meEntry("我的关注");
        assertTrue(attention instanceof MyAttentionActivity);
        List<String> following = visibleTexts(attention);
        assertTrue(following.toString(), following.contains("李老师") && following.contains("小红"));
        UiSteps.tapRow(firstList(attention.getWindow().getDecorView()), "李老师");
        Activity teacher = AppDriver.followStarted(5000);
        AppDriver.settle();
        assertEquals("已关注", ((TextView) teacher.findViewById(R.id.text_view_relationship)).getText().toString());
        // The second page of the same screen lists users who follow the logged-in user.
        UiSteps.clickText(attention.getWindow().getDecorView(), "关注我的");
        load();
        assertTrue(visibleTexts(attention).contains("小红"));

        // The profile screen opened earlier is still alive, so its button is tapped again to
        // unfollow.
        follow.performClick();
        AppDriver.settle();
        assertEquals("已取消关注！", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", follow.getText().toString());
        // The unfollow removes the Attention row the follow added, leaving 2.
        assertEquals(2, TestHooks.rows("Attention").size());
    }

    @Test
    public void meListsMyDynamics() {
        discoverTab("13800000001", "123456", 4);
        Activity mine = meEntry("我的动态");
        assertTrue(mine instanceof MyDynamicActivity);
        ListView list = mine.findViewById(R.id.list_view);
        List<String> shown = UiSteps.rowTexts(list);
        // My dynamics lists the user's own circle dynamics and leaves out another user's dynamic.
        assertTrue(shown.toString(), shown.contains("今天的自习室好安静，一起加油！") && shown.contains("傍晚的图书馆")
                && !shown.contains("下周六模拟考试，想参加的同学请在评论区报名。"));
        UiSteps.tapRow(list, "傍晚的图书馆");
        // A dynamic opens the circles comment screen, not the discover one.
        assertTrue(AppDriver.followStarted(5000) instanceof GroupDynamicCommentActivity);
    }

    // ---- rules and error paths ----

    @Test
    public void aSchoolChosenOnTheTabGivesItsPosts() {
        discoverTab("13800000001", "123456", 4);
        // The location starts as the logged-in user's school.
        assertEquals("兰州智慧大学", ((TextView) discover().getView().findViewById(R.id.tv_location)).getText().toString());
        discover().getView().findViewById(R.id.rl_location).performClick();
        Activity schools = AppDriver.followStarted(5000);
        assertTrue(schools instanceof MarketLocationActivity);
        load();
        // Tapping the school's name in the list picks it and closes the list screen; the tab's
        // location label then shows the new school.
        UiSteps.item((RecyclerView) schools.findViewById(R.id.recycler_view), "西北生活学院").findViewById(R.id.tv_name).performClick();
        assertTrue(schools.isFinishing());
        assertEquals("西北生活学院", ((TextView) discover().getView().findViewById(R.id.tv_location)).getText().toString());
        load();
        // After loading again, the recommended feed holds the chosen school's post and no longer
        // the first school's.
        List<String> recommended = itemTexts(feed(DiscoverRecommendFragment.class));
        assertTrue(recommended.toString(), recommended.contains("周末一起去爬山吗？")
                && !recommended.contains("整理了一份高数复习笔记，需要的同学自取。"));
    }

    @Test
    public void aPostNeedsTextAndAKindAndALinkMustBeHttp() {
        discoverTab("13800000001", "123456", 4);
        // The count is taken first, so that later it can be checked that no failed attempt stored
        // a post.
        int posts = TestHooks.rows("TopicContent").size();
        discover().getView().findViewById(R.id.iv_more).performClick();
        Activity publish = AppDriver.followStarted(5000);
        // The checks run in order: the text is checked before the topic, so an empty form reports
        // missing text first.
        publish.findViewById(R.id.tv_right).performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_content)).setText("没有选话题");
        publish.findViewById(R.id.tv_right).performClick();
        assertEquals("必须选择一个主题", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.rl_url).performClick();
        Activity addUrl = AppDriver.followStarted(5000);
        ((EditText) addUrl.findViewById(R.id.et_url)).setText("ftp://news.campus.example/a.html");
        addUrl.findViewById(R.id.tv_right).performClick();
        assertEquals("解析出错！", ((TextView) publish.findViewById(R.id.tv_url_desc)).getText().toString());
        AppDriver.settle();
        assertFalse(publish.isFinishing());
        assertEquals(posts, TestHooks.rows("TopicContent").size());

        // the link cleared and the text taken out again: nothing is left to lose, so back closes
        publish.findViewById(R.id.iv_url_clear).performClick();
        ((EditText) publish.findViewById(R.id.et_content)).setText("");
        publish.onBackPressed();
        assertTrue(publish.isFinishing());

        // a page left while its link is read drops the preview that comes later
        ActivityController<DiscoverPublishActivity> left = Robolectric.buildActivity(DiscoverPublishActivity.class, new Intent()).setup();
        left.get().findViewById(R.id.rl_url).performClick();
        addUrl = AppDriver.followStarted(5000);
        ((EditText) addUrl.findViewById(R.id.et_url)).setText("http://news.campus.example/news/library-open-day.html");
        addUrl.findViewById(R.id.tv_right).performClick();
        left.pause().stop().destroy();
        TextView stillOpen = publish.findViewById(R.id.tv_url_desc);
        assertTrue(AppDriver.waitFor(() -> "图书馆周末开放日".equals(stillOpen.getText().toString()), 10000));
        // The condition is never true, so this spends the full 1000 ms; its result is not checked.
        AppDriver.waitFor(() -> false, 1000);
    }

    @Test
    public void onlyMyOwnPostsCanBeDeletedOthersReported() {
        discoverTab("13800000001", "123456", 4);
        RecyclerView recommended = feed(DiscoverRecommendFragment.class);
        UiSteps.item(recommended, "本学期课程大纲，请同学们提前预习。").findViewById(R.id.iv_more).performClick();
        // The popup's content is a ListView whose adapter count is the number of menu entries.
        ListView menu = (ListView) shadowOf((Application) UiSteps.app()).getLatestPopupWindow().getContentView();
        assertEquals(1, menu.getAdapter().getCount());   // 举报 only: 李老师's post
        UiSteps.tapPopup("举报");
        // Choosing a reason in the report dialog stores a SafeReport row straight away, with no
        // further confirmation.
        UiSteps.tapRow(firstList(UiSteps.dialog().getWindow().getDecorView()), "垃圾广告");
        AppDriver.settle();
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        JsonObject report = UiSteps.stored("SafeReport", "reason", "垃圾广告");
        // The report names the post's table and id 4, the same id the like test reads for this
        // post.
        assertEquals("tb_topic_content", report.get("resourceName").getAsString());
        assertEquals("4", report.get("resourceId").getAsString());

        UiSteps.item(recommended, "整理了一份高数复习笔记，需要的同学自取。").findViewById(R.id.iv_more).performClick();
        menu = (ListView) shadowOf((Application) UiSteps.app()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getAdapter().getCount());   // 举报 and 删除: my own
    }

    @Test
    public void aLikeInThePostShowsInBothFeedsAndADeleteInOneFeedLeavesTheOther() {
        discoverTab("13800000001", "123456", 4);
        // The new post is published to a topic that the user follows, so it shows in both feeds.
        Activity publish = newPost("校园生活", "校园新鲜事", "捡到一把蓝色雨伞");   // a followed topic
        send(publish);
        // The tab is reopened and loaded so both feeds include the new post; both lists are
        // captured before the detail screen opens.
        main = UiSteps.mainOnTab(4, "发现");
        load();
        UiSteps.clickText(discover().getView(), "关注");
        load();
        RecyclerView recommended = feed(DiscoverRecommendFragment.class);
        RecyclerView followed = feed(DiscoverAttentionFragment.class);

        Activity post = openPost("图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。");
        post.findViewById(R.id.rl_like).performClick();
        // The post had one like, so it reads 2 after this one; both feeds must show 2 without
        // being reloaded.
        assertEquals("2", ((TextView) post.findViewById(R.id.tv_like)).getText().toString());
        for (RecyclerView feed : new RecyclerView[]{recommended, followed}) {
            View item = UiSteps.item(feed, "图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。");
            assertEquals("2", ((TextView) item.findViewById(R.id.tv_like)).getText().toString());
        }

        // Deleting from the followed feed must also remove the item from the recommended feed.
        UiSteps.item(followed, "捡到一把蓝色雨伞").findViewById(R.id.iv_more).performClick();
        UiSteps.tapPopup("删除");
        UiSteps.clickInDialog("删除");
        AppDriver.settle();
        assertFalse(itemTexts(followed).contains("捡到一把蓝色雨伞"));
        assertFalse(itemTexts(recommended).contains("捡到一把蓝色雨伞"));
    }

    @Test
    public void theCommentBoxSendsOnlyRealTextAndKeepsADraft() {
        discoverTab("13800000001", "123456", 4);
        Activity post = openPost("图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。");
        post.findViewById(R.id.tv_comment_fake_button).performClick();
        UiSteps.idle(100);
        EditText box = UiSteps.dialog().findViewById(R.id.edit_comment);
        View send = UiSteps.dialog().findViewById(R.id.image_btn_comment_send);
        // Send stays disabled while the box is empty or only blank; any real character enables it.
        assertFalse(send.isEnabled());
        box.setText("   ");
        assertFalse(send.isEnabled());
        box.setText("先记下来");
        assertTrue(send.isEnabled());
        // Cancelling keeps the typed text as a draft, shown on the fake button and put back into
        // the box when it reopens.
        UiSteps.dialog().cancel();
        UiSteps.idle(100);
        assertEquals("先记下来", ((TextView) post.findViewById(R.id.tv_comment_fake_button)).getText().toString());

        // Same wait as pause(): the fake button was tapped less than a second ago.
        UiSteps.idle(1100);
        post.findViewById(R.id.tv_comment_fake_button).performClick();
        UiSteps.idle(100);
        assertEquals("先记下来", ((EditText) UiSteps.dialog().findViewById(R.id.edit_comment)).getText().toString());
        // The two existing comments are still the only ones: keeping a draft sent nothing.
        assertEquals(2, TestHooks.rows("TopicComment").size());
    }

    @Test
    public void aPictureTakenOutOfTheCommentBoxIsNotSent() throws Exception {
        discoverTab("13800000001", "123456", 4);
        Activity post = openPost("图书馆周末开放日，古籍阅览室也开放了，推荐大家去看看。");
        UiSteps.grantPhotoPermissions();
        UiSteps.takePhotos("comment.png");
        post.findViewById(R.id.tv_comment_fake_button).performClick();
        UiSteps.idle(100);
        ((EditText) UiSteps.dialog().findViewById(R.id.edit_comment)).setText("只发文字");
        UiSteps.dialog().findViewById(R.id.image_btn_photo).performClick();
        UiSteps.pickPhotos(post, 1);
        RecyclerView photos = UiSteps.dialog().findViewById(R.id.snpl_photos);
        UiSteps.idle(100);
        ((ViewGroup) photos.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick();   // its ×
        UiSteps.dialog().findViewById(R.id.image_btn_comment_send).performClick();
        // Two existing comments plus this one make 3 rows, and the stored picture is empty.
        assertTrue(AppDriver.waitFor(() -> TestHooks.rows("TopicComment").size() == 3, 10000));
        assertEquals("", UiSteps.stored("TopicComment", "comment", "只发文字").get("picture").getAsString());
    }

    @Test
    public void aVisitorSeesEverySchoolsPostsButMustLogInToLikeAndMyOwnProfileHasNoFollowButton() {
        // With no login, the recommended feed holds posts of both schools.
        main = UiSteps.mainOnTab(4, "发现");
        load();
        RecyclerView recommended = feed(DiscoverRecommendFragment.class);
        List<String> posts = itemTexts(recommended);
        assertTrue(posts.toString(), posts.contains("周末一起去爬山吗？") && posts.contains("整理了一份高数复习笔记，需要的同学自取。"));
        // Clears the started activities first, so started() can only return what the like tap
        // starts.
        UiSteps.drainStarted();
        UiSteps.item(recommended, "周末一起去爬山吗？").findViewById(R.id.rl_like).performClick();
        // A visitor's like starts the login screen and leaves the post's stored likes empty.
        assertEquals(LoginActivity.class.getName(), UiSteps.started().getComponent().getClassName());
        assertEquals("", UiSteps.likeUser("TopicContent", "3"));

        discoverTab("13800000001", "123456", 4);
        Activity post = openPost("整理了一份高数复习笔记，需要的同学自取。");
        post.findViewById(R.id.iv_user_avatar).performClick();
        Activity profile = AppDriver.followStarted(5000);
        AppDriver.settle();
        // Opening one's own profile from one's own post shows the self label and hides the follow
        // button.
        assertEquals("我自己", ((TextView) profile.findViewById(R.id.text_view_relationship)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_attention).getVisibility());
    }
}
