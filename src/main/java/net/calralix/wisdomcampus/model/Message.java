/*
 * Chat message that a chat list renders through the IMUI IMessage interface and that can also be
 * serialized. It is built either from text plus a library MessageType, which is mapped to one of
 * twelve int codes, or from all stored columns at once. getType maps the int code back to
 * MessageType, so the constants, the constructor chain and the switch must stay in step. getMsgId
 * turns the long id into text and getTimeString shows sendTime as hour and minute.
 */
package net.calralix.wisdomcampus.model;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import java.io.Serializable;

import net.calralix.wisdomcampus.utils.DateUtils;

public class Message implements IMessage, Serializable {

    /**
     * Fixed serial id; changing it makes previously serialized Message objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    // 没有删除
    public static final int NOT_DELETE = 2;
    // 已经删除
    public static final int IS_DELETE = 1;
    //接收文字
    public static final int RECEIVE_TEXT = 0X00000001;
    //发送文字
    public static final int SEND_TEXT = 2;
    //发送图片
    public static final int SEND_IMAGE = 3;
    //接收图片
    public static final int RECEIVE_IMAGE = 4;
    //发送语音
    public static final int SEND_VOICE = 5;
    //接收语音
    public static final int RECEIVE_VOICE = 6;
    //发送视频
    public static final int SEND_VIDEO = 7;
    //接收视频
    public static final int RECEIVE_VIDEO = 8;
    //发送位置
    public static final int SEND_LOCATION = 9;
    //接收位置
    public static final int RECEIVE_LOCATION = 16;
    //发送文件
    public static final int SEND_FILE = 17;
    //接收文件
    public static final int RECEIVE_FILE = 18;
    // 本地主键
    private long id;
    // 会话的唯一性标识
    private long cvsId;
    // 消息类型
    private int msgType;
    // 发送或者接收消息的人的id
    private Integer userId;
    // 消息内容
    private String content;
    // 发送状态
    private Integer sendStatus;
    // 阅读状态
    private Integer readStatus;
    // 消息发送时间
    private long sendTime;
    // 删除状态
    private Integer deleteStatus;
    //视频、图片。。。这些的文件路径
    private String mediaFilePath;
    //音、视频的时时长
    private long duration;

    /**
     * Not set by either data constructor, so getFromUser returns null until setUser is called.
     */
    private User user;

    /**
     * Translates the library type into an int code, e.g. MessageType.SEND_IMAGE gives msgType 3,
     * which getType turns back into SEND_IMAGE; a null or unmatched type leaves msgType at 0, for
     * which getType returns null. All other fields keep their defaults, so id is 0.
     */
    public Message(String content, MessageType type) {
        this.content = content;
        if (type == MessageType.RECEIVE_TEXT) {
            msgType = RECEIVE_TEXT;
        } else if (type == MessageType.SEND_TEXT) {
            msgType = SEND_TEXT;
        } else if (type == MessageType.RECEIVE_IMAGE) {
            msgType = RECEIVE_IMAGE;
        } else if (type == MessageType.SEND_IMAGE) {
            msgType = SEND_IMAGE;
        } else if (type == MessageType.SEND_VOICE) {
            msgType = SEND_VOICE;
        } else if (type == MessageType.RECEIVE_VOICE) {
            msgType = RECEIVE_VOICE;
        } else if (type == MessageType.SEND_VIDEO) {
            msgType = SEND_VIDEO;
        } else if (type == MessageType.RECEIVE_VIDEO) {
            msgType = RECEIVE_VIDEO;
        } else if (type == MessageType.SEND_LOCATION) {
            msgType = SEND_LOCATION;
        } else if (type == MessageType.RECEIVE_LOCATION) {
            msgType = RECEIVE_LOCATION;
        } else if (type == MessageType.RECEIVE_FILE) {
            msgType = RECEIVE_FILE;
        } else if (type == MessageType.SEND_FILE) {
            msgType = SEND_FILE;
        }
    }

    /**
     * Takes the stored column values as given and does not validate msgType against the twelve
     * codes; user stays null.
     */
    public Message(long id, long cvsId, int msgType, Integer userId, String content, Integer sendStatus, Integer readStatus, long sendTime, Integer deleteStatus, String mediaFilePath, long duration) {
        this.id = id;
        this.cvsId = cvsId;
        this.msgType = msgType;
        this.userId = userId;
        this.content = content;
        this.sendStatus = sendStatus;
        this.readStatus = readStatus;
        this.sendTime = sendTime;
        this.deleteStatus = deleteStatus;
        this.mediaFilePath = mediaFilePath;
        this.duration = duration;
    }

    /**
     * Leaves numeric fields at 0 and references null, so getType returns null until setMsgType is
     * called.
     */
    public Message() {

    }

    @Override
    public String getMsgId() {
        // Concatenation turns the long into its decimal text, e.g. id 42 gives "42"; messages
        // built with the two-argument constructor all report "0".
        return id + "";
    }

    @Override
    public IUser getFromUser() {
        return user;
    }

    @Override
    public String getTimeString() {
        // Only hour and minute are kept, so messages sent on different days at the same clock time
        // show the same string.
        return DateUtils.dateToString(DateUtils.longToDate(sendTime), "HH:mm");
    }

    @Override
    public MessageType getType() {
        // Reverse of the constructor's mapping; codes that match no case, including the default 0,
        // fall through to the null return.
        switch (msgType) {
            case RECEIVE_TEXT:
                return MessageType.RECEIVE_TEXT;
            case SEND_TEXT:
                return MessageType.SEND_TEXT;
            case SEND_IMAGE:
                return MessageType.SEND_IMAGE;
            case RECEIVE_IMAGE:
                return MessageType.RECEIVE_IMAGE;
            case SEND_VOICE:
                return MessageType.SEND_VOICE;
            case RECEIVE_VOICE:
                return MessageType.RECEIVE_VOICE;
            case SEND_VIDEO:
                return MessageType.SEND_VIDEO;
            case RECEIVE_VIDEO:
                return MessageType.RECEIVE_VIDEO;
            case SEND_LOCATION:
                return MessageType.SEND_LOCATION;
            case RECEIVE_LOCATION:
                return MessageType.RECEIVE_LOCATION;
            case SEND_FILE:
                return MessageType.SEND_FILE;
            case RECEIVE_FILE:
                return MessageType.RECEIVE_FILE;
        }
        return null;
    }

    @Override
    public String getText() {
        // Returns the same field as getContent, so text and content never differ.
        return content;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCvsId() {
        return cvsId;
    }

    public void setCvsId(long cvsId) {
        this.cvsId = cvsId;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Accepts any int; a value outside the twelve codes makes getType return null.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(Integer deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
