/*
 * Runs a one-to-one chat with the user whose id comes in the intent. On create it resolves the
 * peer, finds or creates a local conversation row, and logs the IM client in as the current user
 * if needed. It then copies the IM conversation's messages into the local message table and shows
 * that table's rows. Sent and incoming messages both go through storeIfAbsent, which writes a
 * local row keyed by the IM message id, and are then appended to the shared list behind
 * MessageAdapter. The IM event receiver is registered in initEvents and removed in onDestroy.
 */
package net.calralix.wisdomcampus.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.dao.ConversationDao;
import net.calralix.wisdomcampus.dao.DatabaseCore;
import net.calralix.wisdomcampus.dao.MessageDao;
import net.calralix.wisdomcampus.daoservice.BaseService;
import net.calralix.wisdomcampus.model.Conversation;
import net.calralix.wisdomcampus.model.Message;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.UnreadCountEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

/**
 * 单聊界面：与 targetId 用户的会话。
 * 文字和图片经 JMessageClient 收发，消息存入本地 Conversation / Message 表。
 */
public class ChatActivity extends BaseActivity {

    /**
     * Request code for the photo picker, matched in onActivityResult to find the selected images.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;

    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private ListView mListView;
    private EditText mEtContent;
    private Button mBtnSend;
    private Button mBtnImage;

    /**
     * The logged-in user: its service id and password log the IM client in, and its service id is
     * the sender id of outgoing local messages.
     */
    private User host;
    // 对方
    private User target;
    /**
     * Must hold an integer: findOrCreateConversation and toLocal pass it to Integer.valueOf, which
     * throws NumberFormatException for a null or non-numeric value.
     */
    private String targetId;
    private String targetName;

    private ConversationDao conversationDao;
    private MessageDao messageDao;
    private BaseService conversationService;
    private BaseService messageService;
    private Conversation conversation;

    /**
     * Rows shown by MessageAdapter. loadMessages refills it from the local table, and send and
     * onEventMainThread append to it, each followed by notifyDataSetChanged.
     */
    private List<Message> list = new ArrayList<>();
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The order matters: initParams attaches the adapter to the list view found in initViews,
        // and initEvents may call loadMessages, which needs the conversation and adapter created
        // in initParams.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mListView = (ListView) findViewById(R.id.list_view);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnImage = (Button) findViewById(R.id.btn_image);
    }

    private void initParams() {
        mContext = this;
        host = LoginCheck.getLoginedUser();
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        // user_class 有时是对方，有时是当前用户：只在它就是对方时采用
        User userClass = (User) getIntent().getSerializableExtra("user_class");
        // The intent's user object is used only when its service id equals targetId. Otherwise a
        // bare User with just the id and alias is built.
        if (userClass != null && targetId != null && targetId.equals(userClass.getServiceId())) {
            target = userClass;
        } else {
            target = new User();
            target.setServiceId(targetId);
            target.setAlias(targetName);
        }

        conversationDao = DatabaseCore.getDaoSession().getConversationDao();
        messageDao = DatabaseCore.getDaoSession().getMessageDao();
        conversationService = new BaseService(conversationDao);
        messageService = new BaseService(messageDao);
        // Runs after both DAOs and services exist, because it queries conversationDao and may save
        // through conversationService.
        conversation = findOrCreateConversation();

        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initEvents() {
        mCustomTitleBar.setTilte(targetName);
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEtContent.getText().toString();
                // Whitespace-only input is rejected by trimming, but the text is sent untrimmed,
                // so leading and trailing spaces are kept.
                if (StringUtils.isNullOrEmpty(text.trim())) {
                    Toast.makeText(mContext, "不能发送空消息", Toast.LENGTH_SHORT).show();
                    return;
                }
                send(JMessageClient.createSingleTextMessage(targetId, text));
                // The input is cleared once the message is handed to send, whatever the later send
                // result is.
                mEtContent.setText("");
            }
        });

        mBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
                // Photos taken in the picker go to WisdomCampus/TakePhoto under external storage.
                // The chosen paths come back in onActivityResult under REQUEST_CODE_CHOOSE_PHOTO.
                startActivityForResult(BGAPhotoPickerActivity.newIntent(mContext, takePhotoDir, 1, null, false),
                        REQUEST_CODE_CHOOSE_PHOTO);
            }
        });

        JMessageClient.registerEventReceiver(this);
        // The client logs in when it has no current user or a different one. In that case messages
        // load only inside the callback, which calls loadMessages whatever result code it gets.
        if (JMessageClient.getMyInfo() == null || !host.getServiceId().equals(JMessageClient.getMyInfo().getUserName())) {
            JMessageClient.login(host.getServiceId(), host.getPwd(), new BasicCallback() {
                @Override
                public void gotResult(int i, String s) {
                    Logger.i("防止未登录发送消息，登陆：" + i + "," + s);
                    loadMessages();
                }
            });
        } else {
            loadMessages();
        }
    }

    /**
     * 本地会话（按对方id），没有则新建
     */
    private Conversation findOrCreateConversation() {
        // Only rows not marked deleted are matched, and when several match the first one returned
        // is used. A new row takes the current time for both its timestamps.
        Integer userServiceId = Integer.valueOf(targetId);
        List<Conversation> found = conversationDao.queryBuilder()
                .where(ConversationDao.Properties.UserServiceId.eq(userServiceId),
                        ConversationDao.Properties.DeleteStatus.eq(Conversation.NOT_DELETE))
                .list();
        if (found.size() > 0) {
            return found.get(0);
        }
        long now = System.currentTimeMillis();
        Conversation c = new Conversation(null, userServiceId, 0, now, now, Conversation.NOT_DELETE, null);
        conversationService.save(c);
        return c;
    }

    /**
     * 把 IM 会话中尚未存入本地的消息存入，再从本地表读出本会话的消息
     */
    private void loadMessages() {
        // Every IM message goes through storeIfAbsent, which skips ids already stored, so calling
        // this again does not duplicate rows. The IM unread count is reset here as well.
        cn.jpush.im.android.api.model.Conversation imConversation = JMessageClient.getSingleConversation(targetId);
        if (imConversation != null) {
            for (cn.jpush.im.android.api.model.Message msg : imConversation.getAllMessage()) {
                storeIfAbsent(msg);
            }
            imConversation.resetUnreadCount();
        }
        // The local unread count is zeroed and saved together with the IM one, so both agree the
        // conversation has been read.
        conversation.setUnreadMsgCount(0);
        conversationService.update(conversation);

        list.clear();
        // Rows are sorted by send time, then id, so messages with equal send times keep a stable
        // order.
        list.addAll(messageDao.queryBuilder()
                .where(MessageDao.Properties.CvsId.eq(conversation.getId()),
                        MessageDao.Properties.DeleteStatus.eq(Message.NOT_DELETE))
                .orderAsc(MessageDao.Properties.SendTime, MessageDao.Properties.Id)
                .list());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 存入本地表，已存过（同一id）或无法显示的类型返回 null
     */
    private Message storeIfAbsent(cn.jpush.im.android.api.model.Message msg) {
        // Deduplication relies on toLocal giving the local row the IM message id, so a load by
        // that id finds any earlier copy. It returns null both for a duplicate and for an
        // unsupported type.
        if (messageDao.load((long) msg.getId()) != null) {
            return null;
        }
        Message message = toLocal(msg);
        if (message != null) {
            messageService.save(message);
            // The conversation's last update time becomes this stored message's send time, so
            // after a batch it reflects whichever message was stored last.
            conversation.setLastUpdateTime(message.getSendTime());
            conversationService.update(conversation);
        }
        return message;
    }

    private Message toLocal(cn.jpush.im.android.api.model.Message msg) {
        // Direction picks both the SEND or RECEIVE type and whose id is recorded as userId: host's
        // for sent messages, targetId for received ones.
        boolean send = msg.getDirect() == MessageDirect.send;
        Message message;
        if (msg.getContentType() == ContentType.text) {
            message = new Message(((TextContent) msg.getContent()).getText(),
                    send ? Message.MessageType.SEND_TEXT : Message.MessageType.RECEIVE_TEXT);
        } else if (msg.getContentType() == ContentType.image) {
            message = new Message(null, send ? Message.MessageType.SEND_IMAGE : Message.MessageType.RECEIVE_IMAGE);
            ImageContent imageContent = (ImageContent) msg.getContent();
            // The full local image path is preferred, and the thumbnail path is used only when the
            // full path is null.
            message.setMediaFilePath(imageContent.getLocalPath() != null
                    ? imageContent.getLocalPath() : imageContent.getLocalThumbnailPath());
        } else {
            // Content types other than text and image return null, so they are neither stored nor
            // shown.
            return null;
        }
        message.setId(msg.getId());
        message.setCvsId(conversation.getId());
        message.setUserId(Integer.valueOf(send ? host.getServiceId() : targetId));
        message.setSendTime(msg.getCreateTime());
        message.setDeleteStatus(Message.NOT_DELETE);
        return message;
    }

    /**
     * 先存入本地并显示，发送结果（0为成功）记入 sendStatus
     */
    private void send(cn.jpush.im.android.api.model.Message msg) {
        // The message is stored and shown before it is sent. If storeIfAbsent returns null, for an
        // id already stored or an unsupported type, nothing is sent at all.
        final Message message = storeIfAbsent(msg);
        if (message == null) {
            return;
        }
        list.add(message);
        mAdapter.notifyDataSetChanged();
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                // The result code is saved on the row whatever it is. A non-zero code also shows a
                // toast, but the message stays in the list.
                message.setSendStatus(i);
                messageService.update(message);
                if (i != 0) {
                    Logger.i("发送失败：" + i + "," + s);
                    Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        JMessageClient.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data is ignored.
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = BGAPhotoPickerActivity.getSelectedImages(data);
            if (selected == null) {
                return;
            }
            for (String path : selected) {
                try {
                    // Each selected path becomes its own image message. A missing file shows a
                    // toast and the loop goes on with the remaining paths.
                    send(JMessageClient.createSingleImageMessage(targetId, new File(path)));
                } catch (FileNotFoundException e) {
                    Toast.makeText(mContext, "图片不存在", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * IM 收到新消息：本会话的消息显示出来，其他会话的只通知未读数变化
     */
    public void onEventMainThread(MessageEvent event) {
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        // Only messages whose target id matches this chat are stored and shown here. Any other
        // message just posts the total unread count so that other screens can update.
        if (targetId.equals(msg.getTargetID())) {
            Message message = storeIfAbsent(msg);
            cn.jpush.im.android.api.model.Conversation imConversation = JMessageClient.getSingleConversation(targetId);
            // The unread count is reset because the message arrives while this conversation is
            // open.
            if (imConversation != null) {
                imConversation.resetUnreadCount();
            }
            if (message != null) {
                list.add(message);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            EventBus.getDefault().post(new UnreadCountEvent(JMessageClient.getAllUnReadMsgCount()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The conversation is entered on resume and exited on pause, so it counts as open only
        // while the screen is in the foreground.
        JMessageClient.enterSingleConversation(targetId);
    }

    @Override
    protected void onPause() {
        JMessageClient.exitConversation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        // Posts the current total unread count as the screen closes, after unregistering from IM
        // events.
        EventBus.getDefault().post(new UnreadCountEvent(JMessageClient.getAllUnReadMsgCount()));
        super.onDestroy();
    }

    /**
     * A non-static inner class, so it reads the activity's list, host, target and mContext
     * directly.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_message, parent, false);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.avatarLeft = (ImageView) convertView.findViewById(R.id.avatar_left);
                holder.avatarRight = (ImageView) convertView.findViewById(R.id.avatar_right);
                holder.bubble = (LinearLayout) convertView.findViewById(R.id.layout_bubble);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Message message = list.get(position);
            Message.MessageType type = message.getType();
            // Only the two SEND types count as outgoing. That choice picks the avatar owner, the
            // visible avatar side and the bubble alignment.
            boolean send = type == Message.MessageType.SEND_TEXT || type == Message.MessageType.SEND_IMAGE;
            User user = send ? host : target;

            holder.time.setText(DateUtils.friendlyDate2(DateUtils.longToDate(message.getSendTime())));
            // The unused avatar is made INVISIBLE rather than GONE, so it keeps its space and
            // bubbles stay the same width on both sides.
            holder.avatarLeft.setVisibility(send ? View.INVISIBLE : View.VISIBLE);
            holder.avatarRight.setVisibility(send ? View.VISIBLE : View.INVISIBLE);
            ImageView avatar = send ? holder.avatarRight : holder.avatarLeft;
            // A null or empty portrait sets the default avatar directly instead of starting a
            // Glide load.
            if (!StringUtils.isNullOrEmpty(user.getPortrait())) {
                Glide.with(mContext).load(user.getPortrait()).placeholder(R.mipmap.avatar).into(avatar);
            } else {
                avatar.setImageResource(R.mipmap.avatar);
            }
            holder.bubble.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);

            // Both text and image visibility are set on every bind, because a recycled row may
            // have shown the other kind of message.
            if (type == Message.MessageType.SEND_IMAGE || type == Message.MessageType.RECEIVE_IMAGE) {
                holder.text.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // The image loads from the local file path saved when the message was stored, with
                // a loading placeholder.
                Glide.with(mContext).load(new File(message.getMediaFilePath())).placeholder(R.mipmap.loading).into(holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(message.getText());
            }
            return convertView;
        }
    }

    /**
     * Caches the six row views in the row tag so each bind skips findViewById.
     */
    static class ViewHolder {
        TextView time;
        ImageView avatarLeft;
        ImageView avatarRight;
        LinearLayout bubble;
        TextView text;
        ImageView image;
    }
}
