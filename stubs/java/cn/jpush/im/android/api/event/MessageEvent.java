// Stand-in for the JMessage IM SDK (cn.jpush.im): a message received by the logged-in user,
// handed to the event receivers' onEvent / onEventMainThread(MessageEvent).
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
