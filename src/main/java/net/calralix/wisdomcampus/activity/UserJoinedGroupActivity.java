/*
 * Shows the groups a given user has joined, as a pull-to-refresh list, and opens a group's page
 * when one is tapped. The user arrives as an intent extra, and a refresh starts automatically soon
 * after the screen is created. Each refresh sends a signed GET request for the user's circle
 * memberships and turns each membership's circle into a Group. The result replaces the shared list
 * that backs the adapter and the click handler. When no access token is stored, a login prompt is
 * shown instead of sending the request.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupMyGroupAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.Circle;
import net.calralix.wisdomcampus.model.group.CircleUser;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class UserJoinedGroupActivity extends BaseActivity {

    public static final int REQUEST_CODE = 4001;
    public static final int RESULT_CODE = 4002;
    /**
     * Extra key under which the caller passes the User whose groups are listed; initParams reads
     * it.
     */
    public final static String KEY = "UserJoinedGroupActivity_KEY";
    public final static String RESULT_KEY = "UserJoinedGroupActivity_KEY";

    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;
    /**
     * Same list instance backs the adapter and item clicks; each successful refresh clears and
     * refills it rather than replacing it.
     */
    private List<Group> mGroups = new ArrayList<>();
    /**
     * Created lazily the first time a refresh yields at least one group, then only told of
     * changes.
     */
    private GroupMyGroupAdapter mAdapter;
    private User user ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_joined_group);
        // Views must be found before initEvents attaches listeners, and initParams must set user
        // before the delayed refresh reads it.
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
        user = (User) getIntent().getSerializableExtra(UserJoinedGroupActivity.KEY);
    }

    private void initEvents() {

        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        //下面代码是用以实现自动刷新
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);

        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // The user's service id is substituted into a JSON filter carried in the URL path,
                // so the server returns only that user's memberships.
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleUser/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1",user.getServiceId());
                // Millisecond timestamp; the same string goes into the signature and into the
                // request's timestamp parameter.
                String timestamp = new Date().getTime() + "";
                String accessToken = SessionManager.getInstance().getAccessToken();
                // Signature is the MD5 of timestamp, access token and a constant, concatenated in
                // that order.
                String sign = Md5Code.createMd5Code(timestamp + accessToken + "APP_SECRET_PLACEHOLDER");

                // With no token, no request is sent; the refresh indicators are ended here so the
                // list doesn't keep spinning.
                if (accessToken == null) {
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示")
                            .setMessage("登录信息过期，请重新登录")
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            })
                            .setNegativeButton("暂不登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            })
                            .show();
                    mRefreshViewFrame.refreshComplete();
                    mRefreshViewFrame.loadMoreComplete(true);
                } else {
                    //获取到accessToken，使用okhttp发送请求
                    String ACCESSTOKEN = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

                    Logger.i("我的圈子 url：" + url);
                    OkHttpUtils.get()
                            .url(url)
                            .addParams("sign", sign)
                            .addParams("accessToken", ACCESSTOKEN)
                            .addParams("timestamp", timestamp)
                            .build()
                            .execute(new com.zhy.http.okhttp.callback.Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int id) throws Exception {
                                    // The parsed list, or null on any parse failure, becomes the
                                    // response object passed to onResponse.
                                    return parseResponse(response);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    mRefreshViewFrame.refreshComplete();
                                    mRefreshViewFrame.loadMoreComplete(true);
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Object response, int id) {


                                    // A null result, from a failed parse, still clears the list,
                                    // so stale groups don't stay shown.
                                    List<Group> newData = (List<Group>) response;

                                    mGroups.clear();
                                    if (newData != null) {
                                        mGroups.addAll(newData);
                                    }

                                    // The adapter is skipped only while it doesn't yet exist and
                                    // the result is empty. For example, a first refresh with 0
                                    // groups sets no adapter, a later one with 3 creates it, and a
                                    // still later one with 0 updates it to empty.
                                    if (mAdapter != null || mGroups.size() > 0) {
                                        if (mAdapter == null) {
                                            mAdapter = new GroupMyGroupAdapter(mContext, mGroups);
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.OnDataChanged(mGroups);
                                        }
                                    }
                                    mRefreshViewFrame.refreshComplete();
                                    mRefreshViewFrame.loadMoreComplete(true);

                                }
                            });

                }
            }
        });

        // Only pull-to-refresh is used; everything is loaded in one request.
        mRefreshViewFrame.setLoadMoreEnable(false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(mContext, GroupDisplayPageActivity.class);
                Bundle bundle = new Bundle();
                // position indexes mGroups directly, which holds because the adapter is built on
                // this same list.
                bundle.putSerializable("GROUP.CLASS.NAME", mGroups.get(position));
                intent.putExtras(bundle);
                startActivity(intent);


            }
        });

    }

    /**
     * Reads and trims the body, then has Gson parse it as a list of CircleUser and converts each
     * one's circle into a Group, keeping the server's order. Any exception, including a body that
     * parses to null and so fails in the loop, is caught and turns into a null return.
     */
    private Object parseResponse(Response response) {
        List<Group> groups = new ArrayList<>();
        try {
            String res = response.body().string();
            res = res.trim();
            Logger.i("我的圈子返回值：" + res);
            List<CircleUser> circleUsers = new Gson().fromJson(res, new TypeToken<ArrayList<CircleUser>>(){}.getType());
            for (CircleUser circleUser : circleUsers) {
                Circle groupId = circleUser.getCircleId();
                Group group = ConverntUtils.converntGroup(groupId);
                groups.add(group);
            }

            return groups;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
