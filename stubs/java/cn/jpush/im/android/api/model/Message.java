// Stand-in for the JMessage IM SDK (cn.jpush.im): one message of a single chat. The sender and
// the receiver each hold their own copy, with their own direction.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final int id;
    private final UserInfo fromUser;
    private final String targetId;
    private final MessageContent content;
    private final MessageDirect direct;
    private final long createTime;
    private BasicCallback sendCompleteCallback;

    /** Made by the stand-in's JMessageClient. */
    public Message(int id, UserInfo fromUser, String targetId, MessageContent content,
                   MessageDirect direct, long createTime) {
        this.id = id;
        this.fromUser = fromUser;
        this.targetId = targetId;
        this.content = content;
        this.direct = direct;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** The user name of the chat's other side. */
    public String getTargetID() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public long getCreateTime() {
        return createTime;
    }

    public synchronized void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }

    /** Called by the stand-in's JMessageClient when sending ends; answers on the main thread. */
    public void sendComplete(final int responseCode, final String responseMessage) {
        final BasicCallback callback;
        synchronized (this) {
            callback = sendCompleteCallback;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(responseCode, responseMessage);
            }
        });
    }
}
