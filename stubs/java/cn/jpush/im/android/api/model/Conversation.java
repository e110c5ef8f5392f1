// Stand-in for the JMessage IM SDK (cn.jpush.im): one user's single chat with another user, with
// its messages held in memory.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final UserInfo target;
    private final long createTime;
    private final List<Message> messages = new ArrayList<>();
    private int unreadCount;

    /** Made by the stand-in's JMessageClient. */
    public Conversation(UserInfo target, long createTime) {
        this.target = target;
        this.createTime = createTime;
    }

    /** The other user's user name. */
    public String getTargetId() {
        return target.getUserName();
    }

    /** The other user's nickname, or the user name while no nickname is set. */
    public String getTitle() {
        String nickname = target.getNickname();
        return nickname == null || nickname.isEmpty() ? target.getUserName() : nickname;
    }

    /** The stand-in keeps no avatars. */
    public File getAvatarFile() {
        return null;
    }

    public synchronized int getUnReadMsgCnt() {
        return unreadCount;
    }

    public synchronized boolean resetUnreadCount() {
        unreadCount = 0;
        return true;
    }

    /** The latest message's content type, or null while there is none. */
    public synchronized ContentType getLatestType() {
        Message latest = getLatestMessage();
        return latest == null ? null : latest.getContentType();
    }

    /** The latest message's text, or "" when it is not a text message. */
    public synchronized String getLatestText() {
        Message latest = getLatestMessage();
        if (latest != null && latest.getContent() instanceof TextContent) {
            return ((TextContent) latest.getContent()).getText();
        }
        return "";
    }

    public synchronized long getLastMsgDate() {
        Message latest = getLatestMessage();
        return latest == null ? createTime : latest.getCreateTime();
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** All messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    /** Called by the stand-in's JMessageClient; a received message counts as unread. */
    public synchronized void addMessage(Message message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadCount++;
        }
    }
}
