/*
 * Lists the communities the logged-in user belongs to, page by page, and offers a menu for
 * publishing. Pull-to-refresh and load-more each send a signed GET request for the user's society
 * memberships. parseNetResponse turns the reply into Community objects, which feed mContents and
 * the shared adapter, while pageNo tracks which page load-more asks for. Tapping a row opens the
 * community's detail screen with that Community as an extra. The title bar's right button opens a
 * popup menu after login and real-name checks, and its second entry runs a separate server check
 * before opening the activity publisher.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommunityAllAdapter;
import net.calralix.wisdomcampus.application.App;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.community.activity.CommunityMyDynamicActivity;
import net.calralix.wisdomcampus.course.BaseAdapter;
import net.calralix.wisdomcampus.course.BaseViewHolder;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.SocietyUser;
import net.calralix.wisdomcampus.model.community.SocietyUserServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的社团
 */
public class CommunityMyActivity extends BaseActivity {

    /**
     * Set to the application context rather than the activity; it is used for adapters, toasts and
     * the Intents this screen starts.
     */
    private Context mContext;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private CustomTitlebar titleBar;
    private CommunityAllAdapter mAdapter;
    /**
     * Backing list for the adapter. A refresh replaces this reference with the parsed result, and
     * load-more appends to whatever list it then points to.
     */
    private List<Community> mContents = new ArrayList<>();

    private PromptDialog promptDialog;
    /**
     * Zero-based page counter that load-more uses to compute startIndex. A refresh resets it, and
     * a failed load-more rolls it back.
     */
    private int pageNo = 0;
    /**
     * Current user, read once in initParams; its service id goes into every query URL, so it must
     * be set before the first refresh runs.
     */
    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_my);
        // Order matters: the views must exist and host must be loaded before initEvents, whose
        // listeners and delayed first refresh use both.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = App.getContext();
        host = UserManager.getInstance().getHost();
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        titleBar.setTilte("我的社团");
        titleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.iv_right:
                        // The menu appears only after the login check calls back. The user is then
                        // re-read from LoginCheck, and only a realNameStatus of 1 opens the menu;
                        // no user or any other status shows the verification prompt instead.
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                User user = LoginCheck.getLoginedUser();
                                if (user != null && user.getRealNameStatus() == 1) {
                                    clickMore(view);
                                } else {
                                    new CircleDialog.Builder(CommunityMyActivity.this)
                                            .setWidth(0.7f)
                                            .setTitle("提示")
                                            .setText("你还未实名认证，无法发布")
                                            .setPositive("去认证", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(mContext, VerifiedActivity.class));
                                                }
                                            }).configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            // ARGB colour for the positive button's text.
                                            params.textColor = 0xff42ABFE;
                                        }
                                    }).setNegative("取消", null)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .show();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires the refresh handler below about 150 ms after setup, so the first load runs
                // the same code as a manual pull.
                refreshViewFrame.autoRefresh();
            }
        }, 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mContents.clear();
                // A refresh always restarts from the first page, and load-more counts up from
                // here.
                pageNo = 0;
                // PARAM1 is replaced by the user's service id. The query filters memberships by
                // that user and a fixed status value, and orders them by addTime, latest first.
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/page/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_status\":180}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", host.getServiceId()+"");
                // Millisecond timestamp; the same string is both signed and sent as the timestamp
                // parameter.
                String timestamp = (new Date().getTime()) + "";
                // The token is sent encrypted with every '%' turned into '-', but the sign on the
                // next line is computed over the raw token, not this encoded form.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // The sign is the MD5 of the timestamp, the raw access token and a fixed salt,
                // joined in that order.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                Logger.i("获取社团url：" + url);
                // First page: startIndex is the common start index and pageSize is the common page
                // size.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Parsing is handed to parseNetResponse, which returns a
                                // List<Community> that onResponse receives as a plain Object.
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A failed refresh still ends the spinner and re-enables
                                // load-more, so the user can pull again.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // Swaps the reference so mContents is now the parsed list, and
                                // onDateChange hands that same list to an existing adapter. An
                                // empty result also empties an existing adapter before the "no
                                // data" toast.
                                mContents = (List<Community>) response;
                                if (mContents != null && mContents.size() > 0) {
                                    if (mAdapter == null) {
                                        mAdapter = new CommunityAllAdapter(mContext, mContents);
                                        listView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.onDateChange(mContents);
                                    }
                                } else {
                                    if (mAdapter != null) {
                                        mAdapter.onDateChange(mContents);
                                    }
                                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so startIndex points at the next page. With a
                // page size of 10, the first load-more (pageNo 1) starts at 10 and the second at
                // 20.
                pageNo++;
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/page/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_status\":180}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", host.getServiceId()+"");
                String timestamp = (new Date().getTime()) + "";
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                Logger.i("获取社团url：" + url);
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Rolls the counter back so the next load-more asks for the same
                                // page again instead of skipping it.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // New rows are appended to mContents, which after a refresh is the
                                // list the adapter was given. An empty page reports the end of
                                // data through loadMoreComplete(false).
                                List<Community> lists = (List<Community>) response;
                                if (lists.size() > 0) {
                                    mContents.addAll(lists);
                                    if (mAdapter == null) {
                                        mAdapter = new CommunityAllAdapter(mContext, mContents);
                                        listView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.onDateChange(mContents);
                                    }
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        refreshViewFrame.setLoadMoreEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommunityDetailActivity.class);
                Bundle bundle = new Bundle();
                // position indexes mContents directly; this matches the rows because the adapter
                // shows that list and no header views are added to listView.
                bundle.putSerializable("Community.class.name", (Serializable) mContents.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 解析结果
     */
    protected Object parseNetResponse(Response response) {
        // Starts empty, so a missing or empty page of data yields an empty list rather than null.
        List<Community> communitys = new ArrayList<>();
        try {
            // An OkHttp body can be read only once, so this one string serves both parsing and the
            // two log calls.
            String string = response.body().string();
            Logger.i("我的社团返回值：" + string);
            SocietyUserServer societyUserServer = new Gson().fromJson(string, SocietyUserServer.class);
            // Each membership record carries its society. converntCommunity maps it to one
            // Community per record, in server order.
            if (societyUserServer != null && societyUserServer.getPageData().size() > 0) {
                for(SocietyUser su : societyUserServer.getPageData()){
                    Community community = ConverntUtils.converntCommunity(su.getSocietyId());
                    communitys.add(community);
                }
            }
            Logger.json(string);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse error is rethrown unchecked, so a partial list is never returned.
            throw new RuntimeException(e);
        }
        return communitys;
    }

    /**
     * Parallel lists: index i of mNames pairs with icon i of mICons and with branch i in
     * onItemClick, so entries must be added in the same order.
     */
    private List<String> mNames = new ArrayList<>();
    private List<Integer> mICons = new ArrayList<>();
    /**
     * Kept as a field so the adapter's click handler, built before create() returns, can still
     * reach the dialog and dismiss it.
     */
    IndicatorDialog dialog;

    private void clickMore(View view) {
        // Cleared on each call so repeated taps rebuild exactly three entries instead of adding
        // duplicates.
        mNames.clear();
        mICons.clear();
        mNames.add("发布动态");
        mICons.add(R.mipmap.icon_community2_dynamic_publish);
        mNames.add("发布活动");
        mICons.add(R.mipmap.icon_community2_activity_publish);
        mNames.add("我的动态");
        mICons.add(R.mipmap.icon_community2_my_activity);

        dialog = new IndicatorBuilder(this).width(400).height(-1)
                .ArrowDirection(12).bgColor(Color.WHITE).gravity(689)
                .ArrowRectage(0.9f).radius(18).layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)).adapter(new BaseAdapter() {
                    @Override
                    public void onBindView(BaseViewHolder holder, int position) {
                        TextView item_name = (TextView) holder.getView(R.id.item_name);
                        item_name.setText(mNames.get(position));
                        item_name.setCompoundDrawablesWithIntrinsicBounds(mICons.get(position), 0, 0, 0);
                        // Hides the divider under the last entry only; every other entry shows it.
                        if (position == (mNames.size() - 1)) {
                            holder.setVisibility(R.id.item_line, View.GONE);
                        } else {
                            holder.setVisibility(R.id.item_line, View.VISIBLE);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return mNames.size();
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        super.onItemClick(view, position);
                        // Position 0 opens dynamic publishing, 1 starts the server permission
                        // check, and 2 opens the user's own dynamics.
                        if (position == 0) {
                            Intent intent = new Intent(mContext, CommunityDynamicPublishActivity.class);
                            startActivity(intent);
                        }

                        if(position == 1){
                            //发布活动
                            checkActivitiesPermission();
                        }

                        if (position == 2) {
                            Intent intent = new Intent(mContext, CommunityMyDynamicActivity.class);
                            startActivity(intent);
                        }

                        // Dismissed after every tap, including the permission check, whose result
                        // arrives later in its own callback.
                        dialog.dismiss();
                    }

                    @Override
                    public boolean clickable() {
                        return true;
                    }

                    @Override
                    public int getLayoutID(int position) {
                        return R.layout.item_course_more;
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(view);
    }

    /**
     * 检测我是否有权限在社团上发布活动
     */
    private void checkActivitiesPermission() {
        // The loading prompt stays up until either callback below dismisses it.
        promptDialog.showLoading("检查权限...");
        // Unlike the paged membership query, this is an unpaged list search filtered by user and a
        // fixed post value. Any non-empty result is what allows publishing.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_post\":158}/"
                .replace("PARAM1", host.getServiceId());
        String timestamp = System.currentTimeMillis() + "";
        // This sign covers only the timestamp and the salt, and no access token is sent with this
        // request.
        String sign = Md5Code.createMd5Code(timestamp + "YOUR_SIGN_SALT");
        Logger.i("检查我发布社团活动的权限：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        List<Community> communitys = new ArrayList<>();
                        try {
                            String string = response.body().string();
                            Logger.i("我的社团返回值：" + string);
                            // The body here is a bare JSON array, so a TypeToken gives Gson the
                            // generic List<SocietyUser> type, unlike the paged wrapper parsed in
                            // parseNetResponse.
                            Type type = new TypeToken<List<SocietyUser>>() {
                            }.getType();
                            List<SocietyUser> socityUsers = new Gson().fromJson(string, type);
                            if (socityUsers != null && socityUsers.size() > 0) {
                                for(SocietyUser su : socityUsers){
                                    Community community = ConverntUtils.converntCommunity(su.getSocietyId());
                                    communitys.add(community);
                                }
                            }
                            Logger.json(string);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown unchanged, since this override is declared to throw
                            // Exception.
                            throw e;
                        }
                        return communitys;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(mContext, "鉴权失败，服务器开小差了", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismissImmediately();
                        List<Community> communitys = (List<Community>) response;
                        if (communitys != null && communitys.size() > 0) {
                            //我管理了社团，具有发布活动的权限
                            Intent intent = new Intent(mContext, CommunityActivitiesPublishActivity.class);
                            // The list is passed as a Serializable extra; the cast holds because
                            // parseNetworkResponse builds it as an ArrayList.
                            intent.putExtra("CommunityActivitiesPublishActivity_COMMUNITYS", (Serializable) communitys);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "鉴权失败，只有管理员才能发布活动", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
