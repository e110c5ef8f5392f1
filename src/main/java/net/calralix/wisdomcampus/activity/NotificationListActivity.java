/*
 * Shows the signed-in user's campus notifications in a pull-to-refresh list with paging, and lets
 * the user open, mark read or delete one. onCreate finds the views, loads the host user, then
 * wires the handlers, and a delayed autoRefresh starts the first page load. Refresh and load-more
 * both send a signed, encrypted GET to the school host stored in preferences. Each parses the body
 * through parseNetResponse and updates the shared mNotifications list and its adapter. Clicking an
 * item opens NotificationDetailActivity and reports it read; long-clicking asks for confirmation,
 * then removes it locally before telling the server.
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

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.NotificationListViewAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.NotiContent;
import net.calralix.wisdomcampus.model.service.NotiContentServer;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class NotificationListActivity extends BaseActivity {
    public static final String NOTI_TYPE_NAME = "NOTI_TYPE_NAME";
    public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT"; // 通知内容

    private Context mContext;
    private PromptDialog promptDialog;
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;

    private NotificationListViewAdapter mAdapter;
    /**
     * Backing list for mAdapter. A refresh replaces it with the parsed page and load-more appends
     * to it. Click, long-click and markDelete index into it by list position, so it must stay in
     * step with what the adapter shows.
     */
    private List<NotiContent> mNotifications = new ArrayList<>();
    /**
     * Its student number goes into every request, so initParams must run before any refresh or
     * click handler fires.
     */
    private User host;

    /**
     * Index of the last loaded page. Refresh resets it to 0; load-more increments it before
     * requesting and rolls it back on a network error.
     */
    private int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // Order matters: initEvents uses the views found by initViews and the context and host set
        // by initParams.
        initViews();
        initParams();
        initEvents();
    }

    private void initParams() {
        promptDialog = new PromptDialog(this);
        mContext = this;
        // Read once for the life of the activity; every later request uses this user's student
        // number.
        host = UserManager.getInstance().getHost();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);


        initCustomTitlebar();
    }

    private void initEvents() {
        // autoRefresh drives the same onRefreshBegin as a manual pull. It runs 150 ms later, after
        // the handler below is already installed.
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);

        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Empties the shown rows at once and restarts paging from page 0 before the new
                // first page is requested.
                mNotifications.clear();
                // The null check covers the first refresh, before any result has created the
                // adapter.
                if(mAdapter != null) mAdapter.notifyDataSetChanged();
                pageNo = 0;
                //服务器地址
                String requestUrl = SharedPreferenceUtils.getString(mContext, "REGISTER.FILE", "SCHOOL_HOST")
                        + "wds-zhxy-appServer/zhxyapp/notice/NotiContent/page";
                // The sign is the MD5 of the current millisecond timestamp plus a fixed suffix,
                // and both are sent together. Each request computes its own pair.
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SECRET_PLACEHOLDER");
                // The JSON holding the student number is encrypted, then every '%' in the result
                // is replaced with '-' before it is sent as the params query value.
                String params = "{\"userId\":\"" + host.getStudentNo() + "\"}";
                Logger.i("获取通知列表params：" + params);
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("获取通知列表sign：" + sign);
                Logger.i("获取通知列表timestamp：" + timestamp);
                Logger.i("获取通知列表url：" + requestUrl);
                // The first page uses Constant.COMMON_START_INDEX as its offset, while load-more
                // derives its offset from pageNo.
                OkHttpUtils.get().url(requestUrl)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .addParams("startIndex", "" + Constant.COMMON_START_INDEX)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Delegates to parseNetResponse, whose list arrives as the
                                // response object in onResponse below.
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Resets both the refresh header and the load-more footer so
                                // neither stays spinning after a failure. Passing true, unlike the
                                // false used on an empty page, leaves further paging possible.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The parsed list replaces mNotifications outright. The adapter is
                                // created on the first non-empty result and is otherwise handed
                                // the new list through onDateChange.
                                mNotifications = (List<NotiContent>) response;
                                if(mNotifications != null && mNotifications.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    if(mAdapter == null) {
                                        mAdapter = new NotificationListViewAdapter(mContext, mNotifications);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.onDateChange(mNotifications);
                                    }
                                } else {
                                    // An empty result still goes to an existing adapter so the old
                                    // rows disappear, and the user gets a toast saying there are
                                    // no notifications.
                                    if(mAdapter != null) mAdapter.onDateChange(mNotifications);
                                    Toast.makeText(mContext, "暂无通知", Toast.LENGTH_SHORT).show();
                                }
                                // Ends the refresh and load-more states only after the rows are
                                // updated.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });


        // Paging handler for the frame's load-more footer. It shares mNotifications, mAdapter and
        // pageNo with the refresh handler.
        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so the offset below points at the next page.
                pageNo++;
                //服务器地址
                String requestUrl = SharedPreferenceUtils.getString(mContext, "REGISTER.FILE", "SCHOOL_HOST")
                        + "wds-zhxy-appServer/zhxyapp/notice/NotiContent/page";
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SECRET_PLACEHOLDER");
                String params = "{\"userId\":\"" + host.getStudentNo() + "\"}";
                Logger.i("获取通知列表params：" + params);
                params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("获取通知列表sign：" + sign);
                Logger.i("获取通知列表timestamp：" + timestamp);
                Logger.i("获取通知列表url：" + requestUrl);

                // The offset is page size times pageNo. With a page size of 10, the second
                // load-more (pageNo 2) asks for startIndex 20.
                OkHttpUtils.get().url(requestUrl)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment so the next load-more retries the same
                                // offset instead of skipping a page.
                                pageNo--;
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A page is appended to the existing list, not swapped in. The
                                // adapter is created here if no refresh result had made one yet.
                                List<NotiContent> notifications = (List<NotiContent>) response;
                                if(notifications != null && notifications.size() > 0) {
                                    // 更新数据
                                    mNotifications.addAll(notifications);
                                    if(mAdapter != null)
                                        mAdapter.onDateChange(mNotifications);
                                    else {
                                        mAdapter = new NotificationListViewAdapter(mContext, mNotifications);
                                        mListView.setAdapter(mAdapter);
                                    }
                                    mRefreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // An empty page passes false so the footer stops offering more
                                    // pages.
                                    mRefreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        mRefreshViewFrame.setLoadMoreEnable(true);
        // The detail screen gets the tapped item as a Serializable extra. A status of 130 then
        // triggers markReaded, which updates the row locally and reports it to the server.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, NotificationDetailActivity.class);
                Bundle mBundle = new Bundle();
                // This key is what the detail screen must look up. The cast requires NotiContent
                // to be Serializable at run time.
                mBundle.putSerializable("NotificationDetailActivity_KEY",
                        (Serializable) mNotifications.get(position));
                intent.putExtras(mBundle);
                startActivity(intent);

                // 标记为已读（130：未读）
                if(mNotifications.get(position).getStatus() == 130) {
                    markReaded(mNotifications.get(position));
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion waits for the confirm button. Back presses and outside taps are
                // disabled, so the dialog closes only through delete or cancel.
                new CircleDialog.Builder(NotificationListActivity.this)
                        .setWidth(0.7f)
                        .setTitle("提示")
                        .setText("删除之后不可恢复，确定要删除吗？")
                        .setPositive("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position was fixed when the long press fired and is looked up in
                                // mNotifications again only when delete is confirmed.
                                markDelete(mNotifications.get(position));

                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = Color.RED;//positive按钮文字颜色
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();

                // Returning true consumes the long press so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Reads the body once, parses it as NotiContentServer and copies its pageData into a fresh
     * list. A null parse or an empty page yields an empty list rather than null, and the
     * onResponse branches treat that as no data. An IOException while reading is rethrown
     * unchecked.
     */
    private Object parseNetResponse(Response response) {
        List<NotiContent> notifications = new ArrayList<>();
        try {
            String result = response.body().string().trim();
            Logger.i("获取通知列表返回值:" + result);
            NotiContentServer notificationServer = new Gson().fromJson(result, NotiContentServer.class);
            if(notificationServer != null && notificationServer.getPageData().size() > 0) {
                notifications.addAll(notificationServer.getPageData());
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return notifications;
    }

    /**
     * The row leaves the list and adapter before the request is sent. The server's reply is only
     * logged, and nothing puts the item back if the call fails.
     */
    private void markDelete(NotiContent content) {
        // 先从列表移除，再通知服务器删除
        mNotifications.remove(content);
        mAdapter.notifyDataSetChanged();

        String requestUrl = SharedPreferenceUtils.getString(mContext, "REGISTER.FILE", "SCHOOL_HOST")
                + "wds-zhxy-appServer/zhxyapp/notice/NotiContent/deleted";
        String timestamp = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SECRET_PLACEHOLDER");
        // The whole item is sent as Gson JSON, encrypted with the same '%'-to-'-' substitution as
        // the list request.
        String params = new Gson().toJson(content);
        Logger.i("读取通知反馈params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("读取通知反馈sign：" + sign);
        Logger.i("读取通知反馈timestamp：" + timestamp);
        Logger.i("读取通知反馈url：" + requestUrl);

        // Unlike the list request, the student number is sent as its own encrypted userId
        // parameter, separate from params.
        String userId = PasswordEncryptor.encrypt(host.getStudentNo()).replaceAll("%", "-");
        OkHttpUtils.get().url(requestUrl)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .addParams("userId", userId)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The reply is read only to be logged. Returning null leaves onResponse
                        // with nothing to handle.
                        String result = response.body().string().trim();
                        Logger.i("读取通知反馈返回值:" + result);
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) { }
                });
    }

    /**
     * Sets the item to read and redraws before the request, so the row changes at once whatever
     * the server returns. Apart from the readed endpoint, the request is built as in markDelete.
     */
    private void markReaded(NotiContent content) {
        // 131：已读
        content.setStatus(131);
        mAdapter.notifyDataSetChanged();

        String requestUrl = SharedPreferenceUtils.getString(mContext, "REGISTER.FILE", "SCHOOL_HOST")
                + "wds-zhxy-appServer/zhxyapp/notice/NotiContent/readed";
        String timestamp = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SECRET_PLACEHOLDER");
        String params = new Gson().toJson(content);
        Logger.i("读取通知反馈params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("读取通知反馈sign：" + sign);
        Logger.i("读取通知反馈timestamp：" + timestamp);
        Logger.i("读取通知反馈url：" + requestUrl);

        String userId = PasswordEncryptor.encrypt(host.getStudentNo()).replaceAll("%", "-");
        OkHttpUtils.get().url(requestUrl)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .addParams("userId", userId)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string().trim();
                        Logger.i("读取通知反馈返回值:" + result);
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) { }
                });
    }


    private void initCustomTitlebar() {
        mCustomTitleBar.setTilte("校园通知");
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled, and it closes this screen.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
    }

}
