// Stand-in for the Aurora IMUI chat UI library (cn.jiguang.imui): a chat message as the chat list
// shows it.
package cn.jiguang.imui.commons.models;

public interface IMessage {

    enum MessageType {
        SEND_TEXT,
        RECEIVE_TEXT,
        SEND_IMAGE,
        RECEIVE_IMAGE,
        SEND_VOICE,
        RECEIVE_VOICE,
        SEND_VIDEO,
        RECEIVE_VIDEO,
        SEND_LOCATION,
        RECEIVE_LOCATION,
        SEND_FILE,
        RECEIVE_FILE
    }

    String getMsgId();

    IUser getFromUser();

    String getTimeString();

    MessageType getType();

    String getText();

    String getMediaFilePath();

    long getDuration();
}
