// Stand-in for the JMessage IM SDK (cn.jpush.im): users, their single chats and messages are held
// in memory for the whole process. One user is logged in at a time; a message sent is stored in
// both users' conversations, and reaches the event receivers when its receiver is the user
// logged in. Callbacks answer on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {

    private static final int OK = 0;
    private static final int ERR_NOT_LOGGED_IN = 871300;
    private static final int ERR_INVALID_PARAMETERS = 871301;
    private static final int ERR_USER_EXIST = 898001;
    private static final int ERR_TARGET_NOT_EXIST = 898002;
    private static final int ERR_USER_NOT_EXIST = 801003;
    private static final int ERR_INVALID_PASSWORD = 801004;

    private static final Object LOCK = new Object();
    /**
     * Accounts live only in this map for the life of the process. A user registered in an earlier
     * run gets 801003 at login, unlike the JMessage service, which keeps accounts on its server.
     */
    private static final Map<String, Account> accounts = new HashMap<>();
    private static Account current;
    private static int nextMessageId = 1;

    private static Context appContext;
    private static boolean debugMode;
    private static int notificationFlag;
    private static String enteredConversation;

    private static class Account {
        String password;
        final UserInfo info;
        final Map<String, Conversation> conversations = new LinkedHashMap<>();

        Account(String userName, String password) {
            this.password = password;
            this.info = new UserInfo(userName, null);
        }

        Conversation conversationWith(Account other) {
            Conversation conversation = conversations.get(other.info.getUserName());
            if (conversation == null) {
                conversation = new Conversation(other.info, System.currentTimeMillis());
                conversations.put(other.info.getUserName(), conversation);
            }
            return conversation;
        }
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Kept only: the stand-in shows no notifications. */
    public static void setNotificationFlag(int flag) {
        notificationFlag = flag;
    }

    /**
     * Only empty names or passwords and names already taken are refused here. The JMessage service
     * applies further rules on the format of user names and passwords.
     */
    public static void register(String userName, String password, BasicCallback callback) {
        int code;
        String message;
        synchronized (LOCK) {
            if (isEmpty(userName) || isEmpty(password)) {
                code = ERR_INVALID_PARAMETERS;
                message = "invalid parameters";
            } else if (accounts.containsKey(userName)) {
                code = ERR_USER_EXIST;
                message = "user exist";
            } else {
                accounts.put(userName, new Account(userName, password));
                code = OK;
                message = "Success";
            }
        }
        answer(callback, code, message);
    }

    /** Checks the password given at register; a user never registered gets 801003. */
    public static void login(String userName, String password, BasicCallback callback) {
        int code;
        String message;
        synchronized (LOCK) {
            Account account = userName == null ? null : accounts.get(userName);
            if (account == null) {
                code = ERR_USER_NOT_EXIST;
                message = "user not exist";
            } else if (password == null || !password.equals(account.password)) {
                code = ERR_INVALID_PASSWORD;
                message = "invalid password";
            } else {
                current = account;
                code = OK;
                message = "Success";
            }
        }
        answer(callback, code, message);
    }

    public static void logout() {
        synchronized (LOCK) {
            current = null;
            enteredConversation = null;
        }
    }

    /** A copy of the logged-in user's info, or null with no login. */
    public static UserInfo getMyInfo() {
        synchronized (LOCK) {
            if (current == null) {
                return null;
            }
            return new UserInfo(current.info.getUserName(), current.info.getNickname());
        }
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo userInfo, BasicCallback callback) {
        int code;
        String message;
        synchronized (LOCK) {
            if (current == null) {
                code = ERR_NOT_LOGGED_IN;
                message = "user not logged in";
            } else if (field == null || userInfo == null) {
                code = ERR_INVALID_PARAMETERS;
                message = "invalid parameters";
            } else {
                // Only the nickname field is stored. Any other field still answers 0 and changes
                // nothing, unlike the SDK, which updates whichever field is named.
                if (field == UserInfo.Field.nickname) {
                    current.info.setNickname(userInfo.getNickname());
                }
                code = OK;
                message = "Success";
            }
        }
        answer(callback, code, message);
    }

    public static void updateUserPassword(String oldPassword, String newPassword, BasicCallback callback) {
        int code;
        String message;
        synchronized (LOCK) {
            if (current == null) {
                code = ERR_NOT_LOGGED_IN;
                message = "user not logged in";
            } else if (oldPassword == null || !oldPassword.equals(current.password)) {
                code = ERR_INVALID_PASSWORD;
                message = "invalid password";
            } else if (isEmpty(newPassword)) {
                code = ERR_INVALID_PARAMETERS;
                message = "invalid parameters";
            } else {
                current.password = newPassword;
                code = OK;
                message = "Success";
            }
        }
        answer(callback, code, message);
    }

    /** The logged-in user's conversations, latest first; null with no login. */
    public static List<Conversation> getConversationList() {
        List<Conversation> list;
        synchronized (LOCK) {
            if (current == null) {
                return null;
            }
            list = new ArrayList<>(current.conversations.values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                long x = a.getLastMsgDate();
                long y = b.getLastMsgDate();
                return x == y ? 0 : (x > y ? -1 : 1);
            }
        });
        return list;
    }

    public static Conversation getSingleConversation(String userName) {
        synchronized (LOCK) {
            return current == null || userName == null ? null : current.conversations.get(userName);
        }
    }

    public static boolean deleteSingleConversation(String userName) {
        synchronized (LOCK) {
            return current != null && userName != null && current.conversations.remove(userName) != null;
        }
    }

    public static int getAllUnReadMsgCount() {
        int count = 0;
        synchronized (LOCK) {
            if (current == null) {
                return 0;
            }
            for (Conversation conversation : current.conversations.values()) {
                count += conversation.getUnReadMsgCnt();
            }
        }
        return count;
    }

    /** Kept only: the stand-in shows no notifications to hold back while a chat is open. */
    public static void enterSingleConversation(String userName) {
        synchronized (LOCK) {
            enteredConversation = userName;
        }
    }

    public static void exitConversation() {
        synchronized (LOCK) {
            enteredConversation = null;
        }
    }

    public static Message createSingleTextMessage(String userName, String text) {
        return createMessage(userName, new TextContent(text));
    }

    public static Message createSingleImageMessage(String userName, File imageFile) throws FileNotFoundException {
        return createMessage(userName, new ImageContent(imageFile));
    }

    private static Message createMessage(String userName, MessageContent content) {
        synchronized (LOCK) {
            return new Message(nextMessageId++, current == null ? null : current.info, userName, content,
                    MessageDirect.send, System.currentTimeMillis());
        }
    }

    /**
     * Stores the message in the sender's and the receiver's conversation (unread for the
     * receiver), then answers the message's send callback and, when the receiver is the user
     * logged in, posts a MessageEvent to the event receivers.
     */
    public static void sendMessage(Message message) {
        int code;
        String desc;
        final Message received;
        final String receiverName;
        synchronized (LOCK) {
            Account sender = message.getFromUser() == null ? null : accounts.get(message.getFromUser().getUserName());
            Account receiver = message.getTargetID() == null ? null : accounts.get(message.getTargetID());
            if (sender == null || sender != current) {
                code = ERR_NOT_LOGGED_IN;
                desc = "user not logged in";
                received = null;
                receiverName = null;
            } else if (receiver == null) {
                code = ERR_TARGET_NOT_EXIST;
                desc = "target user not exist";
                received = null;
                receiverName = null;
            } else {
                sender.conversationWith(receiver).addMessage(message, false);
                received = new Message(nextMessageId++, sender.info, sender.info.getUserName(),
                        message.getContent(), MessageDirect.receive, message.getCreateTime());
                receiver.conversationWith(sender).addMessage(received, true);
                receiverName = receiver.info.getUserName();
                code = OK;
                desc = "Success";
            }
        }
        message.sendComplete(code, desc);
        if (received != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean loggedIn;
                    synchronized (LOCK) {
                        loggedIn = current != null && current.info.getUserName().equals(receiverName);
                    }
                    if (loggedIn) {
                        EventBus.getDefault().post(new MessageEvent(received));
                    }
                }
            });
        }
    }

    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void answer(final BasicCallback callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
