// Stand-in for the JMessage IM SDK (cn.jpush.im): whether a message was sent or received by the
// logged-in user.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send,
    receive
}
