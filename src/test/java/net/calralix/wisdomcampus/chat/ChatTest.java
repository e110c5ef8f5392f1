/*
 * Robolectric tests of private messaging: a user opens a chat from another user's lost-and-found
 * post and sends text, which must show in the chat, in the local Message table and in the
 * conversation list; messages sent by other accounts arrive with an unread count that reading
 * clears. setUp starts the server and logs in all three accounts once, keeping the IM password the
 * app hands out for each. sendAs and unreadOf use those passwords to switch the IM session to
 * another account and then restore the current one. Screens are found by walking list adapters and
 * following the activity each click starts.
 */
package net.calralix.wisdomcampus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ConversationActivity;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.dao.DatabaseCore;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The conversation list and a chat with another user through the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * IM passwords returned by loginForIm, one per account; passwordOf maps an IM user name back
     * to one of these so helpers can log the current user in again.
     */
    private String xiaomingIm;
    private String liIm;
    private String xiaohongIm;

    @Before
    public void setUp() {
        // The server and the services it starts must be running before the logins below can
        // succeed.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
        // each user logs in once, so the IM knows them all
        xiaohongIm = Ui.loginForIm("13900000003", "123456");
        liIm = Ui.loginForIm("13800000002", "654321");
        // Logging this account in last leaves it signed in when each test begins, so it is the one
        // that opens the chats below.
        xiaomingIm = Ui.loginForIm("13800000001", "123456");
    }

    @Test
    public void aChatOpenedOnAnotherUsersPostSendsATextThatTheConversationListShows() {
        // chatFromLostPost goes through the post's detail screen and its send-message layout, so
        // the chat is with the post's author.
        Activity chat = chatFromLostPost("捡到一张校园卡");   // posted by 李老师
        assertTrue(chat instanceof ChatActivity);

        Ui.type(chat, R.id.et_content, "校园卡是我的，谢谢！");
        chat.findViewById(R.id.btn_send).performClick();
        Ui.idle(10);
        // The input field is emptied after a send, which shows the text left the field.
        assertEquals("", Ui.text(chat.getWindow().getDecorView(), R.id.et_content));
        assertTrue(rows(chat).contains("校园卡是我的，谢谢！"));
        // Exactly one stored row: the message is kept locally once, as a sent text.
        List<Message> stored = DatabaseCore.getDaoSession().getMessageDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals("校园卡是我的，谢谢！", stored.get(0).getContent());
        assertEquals(Message.SEND_TEXT, stored.get(0).getMsgType());
        assertEquals(Integer.valueOf(0), stored.get(0).getSendStatus());   // the IM took it

        Activity conversations = Ui.openMine("私信");
        assertTrue(conversations instanceof ConversationActivity);
        // The row is matched by the other party's display name; its preview is the last message,
        // and one's own message raises no unread badge.
        View row = conversationRow(conversations, "李老师");
        assertEquals("校园卡是我的，谢谢！", Ui.text(row, R.id.content));
        assertEquals(View.GONE, row.findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void aMessageFromTheOtherUserArrivesWithItsUnreadCountWhichReadingClears() {
        // Switches the signed-in user to the receiver, so the conversation list opened below
        // belongs to the account the messages go to.
        Ui.loginForIm("13800000002", "654321");
        sendAs("10001", xiaomingIm, "10002", "明天下午来拿校园卡吧");
        // The unread count is read from the receiver's IM conversation with the sender; the row's
        // badge must show the same number as text.
        int unread = unreadOf("10002", liIm, "10001");
        assertTrue(unread >= 1);

        Activity conversations = Ui.openMine("私信");
        View row = conversationRow(conversations, "小明");
        assertEquals("明天下午来拿校园卡吧", Ui.text(row, R.id.content));
        assertEquals(String.valueOf(unread), Ui.text(row, R.id.unread));

        // Opening position 0 assumes the sender's conversation is the first row.
        Ui.clickItem((ListView) conversations.findViewById(R.id.list_view), 0);
        Activity chat = Ui.follow();
        assertTrue(rows(chat).contains("明天下午来拿校园卡吧"));

        // while the chat is open the next one shows at once
        sendAs("10001", xiaomingIm, "10002", "三点以后都在");
        Ui.idle(10);
        assertTrue(rows(chat).contains("三点以后都在"));

        // After the chat is closed and the list reopened, the badge is hidden and the IM count is
        // 0, so reading in the chat cleared both.
        chat.finish();
        Activity again = Ui.openMine("私信");
        assertEquals(View.GONE, conversationRow(again, "小明").findViewById(R.id.unread).getVisibility());
        assertEquals(0, unreadOf("10002", liIm, "10001"));
    }

    // ---- the branches the chat rests on ----

    @Test
    public void anEmptyMessageIsNotSentAndNoChatOpensWithOneself() {
        Activity chat = chatFromLostPost("捡到一张校园卡");
        // held is the IM message count with 10002 before the blank send, so the test can show the
        // send added nothing.
        int held = messagesWith("10002");
        // Spaces only count as empty: the send is refused with a toast, nothing is stored and the
        // IM count stays the same.
        Ui.type(chat, R.id.et_content, "   ");
        chat.findViewById(R.id.btn_send).performClick();
        Ui.idle(10);
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseCore.getDaoSession().getMessageDao().loadAll().isEmpty());
        assertEquals(held, messagesWith("10002"));

        // Clicking send-message on a post of the signed-in account is refused with a toast instead
        // of opening a chat.
        lostPost("寻找黑色雨伞").findViewById(R.id.layout_send_message).performClick();   // my own post
        Ui.idle(10);
        assertEquals("不能给自己发送私信！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageOfAnotherConversationStaysOutOfTheOpenChatAndCountsAsUnread() {
        // The conversation list is opened first and left under the chat, so it is still alive when
        // the new message's update arrives.
        Activity conversations = Ui.openMine("私信");
        Activity chat = chatFromLostPost("捡到一张校园卡");
        int shown = rows(chat).size();

        // 10003 writes to the signed-in 10001 while the chat with a different user is open; the
        // chat's rows must not change.
        sendAs("10003", xiaohongIm, "10001", "钥匙是你的吗？");
        Ui.idle(10);
        assertEquals(shown, rows(chat).size());
        assertFalse(rows(chat).contains("钥匙是你的吗？"));

        // the open conversation list hears of the new unread count
        View row = conversationRow(conversations, "小红");
        assertEquals("钥匙是你的吗？", Ui.text(row, R.id.content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread).getVisibility());
    }

    // ---- helpers ----

    /** A post of the lost-and-found list (as the home page opens it), opened by its title. */
    private static Activity lostPost(String title) {
        // The list is launched directly and loaded; the post is matched by the title of its
        // LostFind item, and with no match the test fails.
        Activity lost = AppDriver.launch(LostListActivity.class, new Intent());
        Ui.load();
        ListView list = lost.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LostFind && title.equals(((LostFind) item).getTitle())) {
                Ui.clickItem(list, i);
                return Ui.follow();
            }
        }
        throw new AssertionError("no post " + title);
    }

    private static Activity chatFromLostPost(String title) {
        lostPost(title).findViewById(R.id.layout_send_message).performClick();
        return Ui.follow();
    }

    private static List<String> rows(Activity chat) {
        return AppDriver.visibleTexts(chat);
    }

    private static View conversationRow(Activity conversations, String title) {
        ListView list = conversations.findViewById(R.id.list_view);
        // The null check covers a list whose adapter is not set yet, which then ends in the
        // AssertionError; each row is built fresh by getView, so it shows the adapter's current
        // data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(Ui.text(row, R.id.name))) {
                return row;
            }
        }
        throw new AssertionError("no conversation with " + title);
    }

    /** Another user's phone: that user sends a text through the IM; then this one is back. */
    private void sendAs(String from, String fromPassword, String to, String text) {
        // The current IM user name is remembered so the same account can log back in with the
        // password passwordOf gives for it.
        String me = JMessageClient.getMyInfo().getUserName();
        JMessageClient.login(from, fromPassword, null);
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(to, text));
        JMessageClient.login(me, passwordOf(me), null);
    }

    private int unreadOf(String user, String password, String other) {
        String me = JMessageClient.getMyInfo().getUserName();
        JMessageClient.login(user, password, null);
        Conversation c = JMessageClient.getSingleConversation(other);
        // A missing conversation counts as zero unread messages.
        int unread = c == null ? 0 : c.getUnReadMsgCnt();
        JMessageClient.login(me, passwordOf(me), null);
        return unread;
    }

    private int messagesWith(String other) {
        Conversation c = JMessageClient.getSingleConversation(other);
        // With no conversation yet the count is 0, so a before-and-after comparison still works.
        return c == null ? 0 : c.getAllMessage().size();
    }

    private String passwordOf(String userName) {
        // Any name other than 10001 and 10002 gets the third account's password.
        switch (userName) {
            case "10001":
                return xiaomingIm;
            case "10002":
                return liIm;
            default:
                return xiaohongIm;
        }
    }
}
