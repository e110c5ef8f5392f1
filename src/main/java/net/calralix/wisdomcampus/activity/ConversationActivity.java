/*
 * Lists the signed-in user's JMessage conversations in a pull-to-refresh list, opening
 * ChatActivity on tap and deleting a conversation on a confirmed long press. The list field is the
 * single backing list given to ConversationAdapter. refreshList, the delete handler and the
 * unread-count subscriber each clear it, refill it from JMessageClient.getConversationList and
 * then notify the adapter. The list reloads on every resume and on an automatic refresh shortly
 * after creation. Between onStart and onStop the activity is registered on EventBus, so
 * unread-count events also rebuild the list.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.ConversationAdapter;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.UnreadCountEvent;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话列表界面
 */

public class ConversationActivity extends BaseActivity {
    /**
     * controls
     */
    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;
    private PromptDialog promptDialog;

    /**
     * Created lazily the first time conversations exist; until then the list view has no adapter.
     */
    ConversationAdapter mAdapter;

    /**
     * Taken from UserManager; its service id and pwd are used for the JMessage login, and it is
     * passed to ChatActivity as "user_class".
     */
    private User host;
    /**
     * The same instance is handed to the adapter when it is created, so clearing and refilling it
     * in place, then calling onDataChanged, keeps the adapter in step.
     */
    private List<Conversation> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = this;

        host = UserManager.getInstance().getHost();

        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // Logs in first if there is no JMessage session, before the list is loaded.
        initMyInfo();

        // The auto-refresh is posted with a 10 ms delay, so it runs after onCreate has finished
        // and the handler below is installed.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 10);

        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // refreshList reads the local conversation list synchronously, so the refresh can
                // be marked complete right away.
                refreshList();
                mRefreshViewFrame.refreshComplete();
            }
        });
        mRefreshViewFrame.setLoadMoreEnable(false);// 关闭加载更多

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ChatActivity receives the conversation's target id and title as extras and the
                // host user in a Bundle.
                Intent intent = new Intent(mContext, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_class", host);
                intent.putExtra("targetId", list.get(position).getTargetId());
                intent.putExtra("targetName", list.get(position).getTitle());

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new CircleDialog.Builder(ConversationActivity.this)
                        .setWidth(0.7f)
                        .setTitle("提示")
                        .setText("确定删除对话吗？")
                        .setPositive("删除", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The conversation at the tapped position is deleted, then the
                                // list is rebuilt from JMessage instead of removing just that row.
                                JMessageClient.deleteSingleConversation(list.get(position).getTargetId());

                                if (list != null) {
                                    list.clear();
                                } else {
                                    list = new ArrayList<Conversation>();
                                }
                                List<Conversation> conversationList = JMessageClient.getConversationList();
                                if (conversationList != null) {
                                    list.addAll(conversationList);
                                }

                                if (list != null) {
                                    mAdapter.onDataChanged(list);
                                }
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                // 更改Positive按钮的字体颜色
                                params.textColor = Color.RED;
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();

                // Returning true consumes the long press, so the item click handler does not also
                // open the chat.
                return true;
            }
        });
    }

    private void refreshList() {
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<Conversation>();
        }
        // When JMessage returns nothing, an existing adapter is still notified with the now-empty
        // list so stale rows disappear, and a "no messages" toast is shown.
        List<Conversation> conversationList = JMessageClient.getConversationList();
        if (conversationList != null && conversationList.size() > 0) {
            list.addAll(conversationList);
            if (mAdapter != null) {
                mAdapter.onDataChanged(list);
            } else {
                mAdapter = new ConversationAdapter(mContext, list);
                mListView.setAdapter(mAdapter);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.onDataChanged(list);
            }
            Toast.makeText(mContext, "暂无私信", Toast.LENGTH_SHORT).show();
        }
    }

    private void initMyInfo() {
        if (JMessageClient.getMyInfo() == null) {
            // Logs in with the host's service id and pwd; the result code and message are only
            // logged, with no retry on failure.
            JMessageClient.login(host.getServiceId(), host.getPwd(), new BasicCallback() {
                @Override
                public void gotResult(int i, String s) {
                    Logger.i("防止未登录发送消息，登陆：" + i + "," + s);
                }
            });
        }
    }


    @Override
    protected void onPause() {
        JPushInterface.onPause(ConversationActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(ConversationActivity.this);
        // Reloading on every resume means returning from a chat shows the latest conversations.
        refreshList();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 未读消息eventbus订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountEvent(final UnreadCountEvent unReadCountEvent) {
        Logger.i("[ConversationActivity EventBus received]" + unReadCountEvent.getUnreadCount());
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<Conversation>();
        }
        List<Conversation> conversationList = JMessageClient.getConversationList();
        if (conversationList != null) {
            list.addAll(conversationList);
        }
        // Unlike refreshList this shows no toast, and it creates the adapter only when there is at
        // least one conversation.
        if (mAdapter != null) {
            mAdapter.onDataChanged(list);
        } else if (list.size() > 0) {
            mAdapter = new ConversationAdapter(mContext, list);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so unread-count events are handled only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Posts the current total unread count while still registered, so subscribers can update
        // as this screen stops; unregistering follows.
        EventBus.getDefault().post(new UnreadCountEvent(JMessageClient.getAllUnReadMsgCount()));
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
