/*
 * Drives the lost-and-found screens end to end under Robolectric against the stub server. Each
 * test logs in, walks from the home tab or the Me page into the list, publish, detail, chat and
 * my-posts screens, and checks both what they show and what the server keeps. setUp runs before
 * every test: it starts the server and its services and writes a tab index of 1 to shared
 * preferences before any screen is launched. openLostList is the common entry point, and tests
 * that publish call it again to read the server's copy instead of the screen's own state. The last
 * test stops the server and restarts it in a finally block.
 */
package net.calralix.wisdomcampus.lostsecondhand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.LostCommentActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.LostPublishActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.MyLostActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Lost and found: the list by type, publishing, the detail and contact, my posts. */
@RunWith(RobolectricTestRunner.class)
public class LostFoundTest {

    /**
     * Because this runs before each test, every test begins with a started server. The preference
     * is written after the services have run and before any activity launches.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.putInt(context, "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", 1);
    }

    /** Main2Activity's home tab → the life functions' 失物招领 → LostListActivity, loaded. */
    static LostListActivity openLostList() {
        // Main2Activity is launched with an empty Intent. The settle call lets the home tab fill
        // its life list before the row is searched for.
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        AppDriver.settle();
        Screens.clickRow((ListView) main.findViewById(R.id.dslv_life), "失物招领");
        // The cast makes the test fail at once if the row click started any other screen. The
        // argument 5000 bounds how long the driver looks for the started activity.
        LostListActivity list = (LostListActivity) AppDriver.followStarted(5000);
        // Idling 200 ms covers that 150 ms delay with 50 ms to spare. Settling afterwards lets the
        // refresh's reply reach the list before it is returned.
        Screens.idle(200);   // its refresh starts 150 ms on
        AppDriver.settle();
        return list;
    }

    @Test
    public void theListShowsTheSchoolsPostsWithTheirType() {
        // The assertion ends the test if login fails, before any screen depends on the session.
        assertTrue(AppDriver.login("13800000001", "123456"));

        // Screens.rows joins each row's texts with '|' and skips the load-more footer, so
        // rows.size() counts posts only.
        List<String> rows = Screens.rows((ListView) openLostList().findViewById(R.id.list_view));

        // newest first; 捡到钥匙 belongs to the other school
        assertEquals(rows.toString(), 3, rows.size());
        // Index 0 is the newest post. Each row must carry its type tag and its text together, so a
        // tag shown on the wrong row fails.
        assertTrue(rows.get(0), rows.get(0).contains("#寻物#") && rows.get(0).contains("黑色长柄雨伞"));
        assertTrue(rows.get(1), rows.get(1).contains("#招领#") && rows.get(1).contains("二食堂门口捡到一张校园卡"));
        assertTrue(rows.get(2), rows.get(2).contains("#已找回#") && rows.get(2).contains("U盘"));
    }

    @Test
    public void publishesAFoundItemWithAPictureAtTheDefaultPickUpPlace() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        LostListActivity list = openLostList();

        // iv_right on the list's title bar opens the publish screen, which followStarted then
        // picks up.
        list.findViewById(R.id.iv_right).performClick();
        LostPublishActivity publish = (LostPublishActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        // A title at its 20 characters takes no more, typed or pasted.
        EditText title = (EditText) publish.findViewById(R.id.title);
        // This title is exactly 20 characters, so the limit is already full. The inserts that
        // follow test the limit itself instead of trimming a longer text.
        title.setText("在图书馆三楼捡到一个黑色双肩包里有书本和");
        // The caret is placed at the end so the inserts land where typing would.
        title.setSelection(20);
        title.getText().insert(20, "笔");
        // Both the one-character and the three-character insert at position 20 must be dropped.
        // The next two assertions check that the text is unchanged and the caret is still at 20.
        title.getText().insert(20, "袋水杯");
        assertEquals("在图书馆三楼捡到一个黑色双肩包里有书本和", title.getText().toString());
        assertEquals(20, title.getSelectionStart());
        // The title is replaced with a short one before the real publish.
        title.setText("捡到一副眼镜");
        ((EditText) publish.findViewById(R.id.content)).setText("图书馆三楼自习室捡到黑框眼镜");
        ((EditText) publish.findViewById(R.id.connection)).setText("13800000001");
        publish.findViewById(R.id.view_type).performClick();
        // Picking 招领 fills the pick-up place with its default. The next line checks that before
        // the photo is added.
        Screens.pick("招领");
        assertEquals("图书馆一楼服务台", ((EditText) publish.findViewById(R.id.address)).getText().toString());
        // Attaches lost_card.png through the photo picker view, so the post is sent with a
        // picture.
        Screens.addPhoto(publish, (ViewGroup) publish.findViewById(R.id.snpl_moment_add_photos), "lost_card.png");
        publish.findViewById(R.id.tv_right).performClick();
        // The screen finishes only after the send completes. waitFor checks isFinishing for up to
        // 10000 ms.
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));

        // The list shows the new post at once, and the server keeps it with its picture and place.
        shadowOf(list).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        // receiveResult hands the publish screen's result code and intent to the list's
        // onActivityResult. This assertion therefore sees the list's own update, without a reload.
        assertTrue(Screens.rows((ListView) list.findViewById(R.id.list_view)).get(0).contains("黑框眼镜"));
        // A freshly opened list reads from the server, so its first row reflects what was stored.
        ListView fresh = (ListView) openLostList().findViewById(R.id.list_view);
        String first = Screens.rows(fresh).get(0);
        // Including the '|' separator means the tag must be a text on its own, not part of a
        // longer string.
        assertTrue(first, first.contains("#招领#|") && first.contains("黑框眼镜"));
        // A visible photo_layout on the stored row shows that the picture was kept with the post.
        assertEquals(View.VISIBLE, Screens.row(fresh, 0).findViewById(R.id.photo_layout).getVisibility());
        Screens.clickRow(fresh, "图书馆三楼自习室捡到黑框眼镜");
        LostCommentActivity detail = (LostCommentActivity) Screens.followParceled(5000);
        // The detail's address line proves the default pick-up place was stored with the post.
        assertEquals("领取地点：图书馆一楼服务台", ((TextView) detail.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void theDetailShowsThePostAndOpensAChatWithItsAuthor() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        LostListActivity list = openLostList();

        // The row is found by the post's full content text.
        Screens.clickRow((ListView) list.findViewById(R.id.list_view), "在二食堂门口捡到一张校园卡，卡主请到服务台领取。");
        LostCommentActivity detail = (LostCommentActivity) Screens.followParceled(5000);
        List<String> texts = AppDriver.visibleTexts(detail);
        // visibleTexts returns a list, so contains matches whole texts: the type tag, the author's
        // name and the address line must each appear exactly.
        assertTrue(texts.toString(), texts.contains("#招领#") && texts.contains("李老师") && texts.contains("领取地点：图书馆一楼服务台"));

        // layout_send_message opens a chat, and targetId must be 10002, the author of this post in
        // the stub data.
        detail.findViewById(R.id.layout_send_message).performClick();
        Activity chat = Screens.followParceled(5000);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("10002", chat.getIntent().getStringExtra("targetId"));
    }

    @Test
    public void myPostsAreListedAndClosedWithTheirSwitch() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        // The screen opens from the Me page's 我的失物招领 entry. The logged-in user has exactly one
        // post, still marked 未找回.
        MyLostActivity mine = (MyLostActivity) Screens.openMine("我的失物招领");
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        assertEquals(1, Screens.rows(list).size());
        assertTrue(Screens.rows(list).get(0), Screens.rows(list).get(0).contains("#寻物#|") && Screens.rows(list).get(0).contains("未找回"));

        ((SwitchButton) Screens.row(list, 0).findViewById(R.id.switch_lost)).setChecked(true);
        // Checking the switch sends the change. Settling lets the reply arrive and raise its
        // toast.
        AppDriver.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Reopening the screen reads from the server again, so the 已找回 tag and state come from
        // stored data, not from the old rows.
        MyLostActivity again = (MyLostActivity) Screens.openMine("我的失物招领");
        assertTrue(Screens.rows((ListView) again.findViewById(R.id.list_view)).get(0).contains("#已找回#|"));
        assertTrue(Screens.rows((ListView) again.findViewById(R.id.list_view)).get(0).contains("已找回"));
    }

    /** What the publish screen catches before sending, and who may publish and message. */
    @Test
    public void publishingNeedsEveryFieldARealNameAndMessagesGoToOthersOnly() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        LostListActivity list = openLostList();
        list.findViewById(R.id.iv_right).performClick();
        LostPublishActivity publish = (LostPublishActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        ((EditText) publish.findViewById(R.id.title)).setText("寻找钱包");
        ((EditText) publish.findViewById(R.id.connection)).setText("13800000001");
        // With no content, the send stops at the content check. The message shows on the screen
        // and nothing is sent.
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.visibleTexts(publish).contains("发布内容不能为空！"));
        ((EditText) publish.findViewById(R.id.content)).setText("咖啡色钱包");
        publish.findViewById(R.id.tv_right).performClick();
        // With content filled, the next missing field reported is the type, so content is checked
        // before type.
        assertTrue(AppDriver.visibleTexts(publish).contains("发布类型不能为空！"));
        publish.findViewById(R.id.view_type).performClick();
        Screens.pick("寻物");
        // Picking 寻物 hides the address field. The screen must still be open, since no send has
        // succeeded.
        assertEquals(View.GONE, publish.findViewById(R.id.address).getVisibility());
        assertFalse(publish.isFinishing());

        // One's own post cannot be messaged.
        Screens.clickRow((ListView) list.findViewById(R.id.list_view), "昨天下午在3号教学楼301丢了一把黑色长柄雨伞，有看到的同学请联系我。");
        // The list behind the publish screen is still usable. Its first post belongs to the
        // logged-in user, so the message button answers with a toast.
        LostCommentActivity own = (LostCommentActivity) Screens.followParceled(5000);
        own.findViewById(R.id.layout_send_message).performClick();
        assertEquals("不能给自己发送私信！", ShadowToast.getTextOfLatestToast());

        // A user without a verified real name is sent to verification instead.
        assertTrue(AppDriver.login("13900000003", "123456"));
        // After logging in as a second user, the same list's publish button checks real-name
        // status and shows a dialog with the refusal.
        list.findViewById(R.id.iv_right).performClick();
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("你还未实名认证，无法发布"));
    }

    /** When the session has ended or the server cannot be reached, the screens say so and keep what was typed. */
    @Test
    public void anEndedSessionOrAnUnreachableServerIsReported() throws Exception {
        assertTrue(AppDriver.login("13800000001", "123456"));
        LostListActivity list = openLostList();
        list.findViewById(R.id.iv_right).performClick();
        LostPublishActivity publish = (LostPublishActivity) AppDriver.followStarted(5000);
        AppDriver.settle();
        ((EditText) publish.findViewById(R.id.title)).setText("寻找钥匙");
        ((EditText) publish.findViewById(R.id.content)).setText("一串宿舍钥匙");
        ((EditText) publish.findViewById(R.id.connection)).setText("13800000001");
        publish.findViewById(R.id.view_type).performClick();
        Screens.pick("寻物");

        StubServer.reset();   // the server forgets every session
        // Sending after the reset uses a session the server no longer knows. The screen must show
        // the server error, stay open and keep the typed content.
        publish.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(publish).contains("服务器开小差了，请稍后重试"));
        assertFalse(publish.isFinishing());
        assertEquals("一串宿舍钥匙", ((EditText) publish.findViewById(R.id.content)).getText().toString());

        // With the server stopped, opening the list fails to connect and shows the network error.
        // The finally block restarts the server even when the assertion fails.
        AppDriver.stopServer();
        try {
            assertTrue(AppDriver.visibleTexts(openLostList()).contains("网络错误，请稍后重试"));
        } finally {
            AppDriver.startServer();
        }
    }
}
