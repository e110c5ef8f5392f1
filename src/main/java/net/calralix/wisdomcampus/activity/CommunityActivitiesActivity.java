/*
 * Shows one community's activities in a pull-to-refresh list that loads more pages on pull-up.
 * onCreate registers with EventBus and then runs initView, initParams and initEvents in that
 * order, because initEvents uses both the views and the community read from the intent. A delayed
 * auto refresh fetches the first page. Refresh and pull-up both build the same filtered query URL,
 * sign it with an MD5 of the current timestamp, and parse the reply through parseNetResponse into
 * mActivities, the one list shared with the adapter. Tapping an item runs a login check and then
 * opens its comment detail, and EventBus events update the check-in flag of matching items.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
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
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommunityActivityAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.model.community.SocietyActivity;
import net.calralix.wisdomcampus.model.community.SocietyActivityServer;
import net.calralix.wisdomcampus.model.event.CommunityActivityEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityActivitiesActivity extends BaseActivity {
    private CustomTitlebar customTitlebar;
    private ListView mListView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private CommunityActivityAdapter mAdapter;
    private Context mContext;
    private Community mCommunity;
    /**
     * Backs the adapter. Refresh replaces its contents in place and load more appends to it, so
     * the adapter always holds this same list object.
     */
    private List<CommunityActivity> mActivities = new ArrayList<>();
    /**
     * Zero-based page index for load more, where startIndex is COMMON_PAGE_SIZE * pageNo. If
     * COMMON_PAGE_SIZE were 10, the second pull-up would set pageNo to 2 and request startIndex
     * 20.
     */
    private int pageNo = 0;

    //activity 是否加载完毕
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_community_activities);
        initView();
        // Must run before initEvents, which dereferences mCommunity for the title and the query.
        initParams();
        initEvents();
    }

    private void initView() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        isLoaded = true;
        mContext = this;
        // The caller must put a Community under this key. initEvents uses it with no null check.
        mCommunity = (Community) getIntent().getSerializableExtra("Community.class.name");
    }

    private void initEvents() {
        customTitlebar.setTilte(mCommunity.getName());
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The detail screen opens only when LoginCheck invokes the callback, and position
                // is final so the callback can read it.
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mContext, CommunityActivityCommentDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CommunityActivityCommentDetailActivity_KEY", (Serializable) mActivities.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            }
        });

        // Posting with a 150 ms delay runs the auto refresh after onCreate has returned.
        // autoRefresh then triggers onRefreshBegin below.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                    // A refresh always starts paging again from the first page.
                    pageNo = 0;
                    // The path embeds a JSON filter: status equal to 8, safeRank below the stored
                    // preference value (default "1.0"), and the society id equal to this
                    // community's id, with results ordered by addTime descending. PARAM1 and
                    // PARAM2 are filled by plain string replacement.
                    String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                            .replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE",
                            "SocietyDynamic", "1.0")).replace("PARAM2", "" + mCommunity.getId());
                    String timestamp = System.currentTimeMillis() + "";
                    // The sign is the MD5 of the timestamp followed by a fixed suffix. Both values
                    // travel as query parameters, so they must come from the same timestamp
                    // string.
                    String sign = Md5Code.createMd5Code(timestamp + "SIGN_SECRET_PLACEHOLDER");
                    Logger.i("构建单个社团活动sign：" + sign);
                    Logger.i("构建单个社团活动timestamp：" + timestamp);
                    Logger.i("构建单个社团活动url：" + url);
                    // The first page begins at Constant.COMMON_START_INDEX and asks for one page
                    // of COMMON_PAGE_SIZE items.
                    OkHttpUtils.get()
                            .url(url)
                            .addParams("sign", sign)
                            .addParams("timestamp", timestamp)
                            .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                            .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                    // This runs before onResponse, and its return value arrives
                                    // there as the Object o.
                                    return parseNetResponse(response);
                                }

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // Both indicators are reset on failure, and the current list
                                    // is left unchanged.
                                    ptrClassicFrameLayout.refreshComplete();
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                    Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(Object o, int i) {
                                    List<CommunityActivity> serverList = (List<CommunityActivity>) o;
                                    // Clearing and refilling keeps the list object that the
                                    // adapter holds. An empty reply clears the list, and an
                                    // existing adapter is told so the rows disappear.
                                    mActivities.clear();
                                    mActivities.addAll(serverList);
                                    if (mActivities != null && mActivities.size() > 0) {
                                        mListView.setVisibility(View.VISIBLE);
                                        if (mAdapter == null) {
                                            mAdapter = new CommunityActivityAdapter(mContext, mActivities);
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.onDateChange(mActivities);
                                        }
                                    } else if (mAdapter != null) {
                                        mAdapter.onDateChange(mActivities);
                                    }
                                    // 结束下拉刷新
                                    ptrClassicFrameLayout.refreshComplete();
                                    // Re-enables pull-up after a refresh, even if an earlier load
                                    // more reported no more data.
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                }
                            });

            }
        });

        // Each pull-up increments pageNo before it builds the request.
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // 上拉加载更多
                pageNo++;
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}"
                        .replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE",
                        "SocietyDynamic", "1.0")).replace("PARAM2", "" + mCommunity.getId());
                String timestamp = System.currentTimeMillis() + "";
                String sign = Md5Code.createMd5Code(timestamp + "SIGN_SECRET_PLACEHOLDER");
                Logger.i("构建单个社团活动sign：" + sign);
                Logger.i("构建单个社团活动timestamp：" + timestamp);
                Logger.i("构建单个社团活动url：" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // Undoing the increment makes the next pull-up ask for the same
                                // page again.
                                pageNo--;
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object o, int i) {
                                List<CommunityActivity> serverList = (List<CommunityActivity>) o;
                                // Only a non-empty page is appended. An empty page calls
                                // loadMoreComplete(false), which reports that no more data is
                                // available.
                                if (serverList != null && serverList.size() > 0) {
                                    mActivities.addAll(serverList);
                                    if (mAdapter != null) {
                                        mAdapter.onDateChange(mActivities);
                                    } else {
                                        // Covers the case where no earlier refresh created the
                                        // adapter.
                                        mAdapter = new CommunityActivityAdapter(mContext, mActivities);
                                        mListView.setAdapter(mAdapter);
                                    }
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                } else {
                                    ptrClassicFrameLayout.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        //设置是否可加载更多
        ptrClassicFrameLayout.setLoadMoreEnable(true);

    }

    /**
     * Reads the body as text, trims it and maps it with Gson to SocietyActivityServer. Each
     * SocietyActivity in pageData is then converted by ConverntUtils into a CommunityActivity. A
     * null parse result or an empty pageData yields an empty list rather than null, so the
     * callbacks can call addAll directly.
     */
    private Object parseNetResponse(Response response) {
        SocietyActivityServer communityActivityServer;
        List<CommunityActivity> list = new ArrayList<>();
        try {

            String jsonStr = response.body().string().trim();
            Logger.i("获取单个社团活动返回值：" + jsonStr);
            Gson gson = new Gson();
            communityActivityServer = gson.fromJson(jsonStr, SocietyActivityServer.class);
            if (communityActivityServer != null && communityActivityServer.getPageData().size() > 0) {
                for (SocietyActivity serverData : communityActivityServer.getPageData()) {
                    CommunityActivity activity = ConverntUtils.converntCommunityActivity(serverData);
                    list.add(activity);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure is rethrown unchecked, because this method declares no exceptions.
            throw new RuntimeException(e);
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this finished screen.
        EventBus.getDefault().unregister(this);
        // Clearing the flag makes onCommunityActivityEvent ignore any event that still arrives.
        isLoaded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityActivityEvent(CommunityActivityEvent event) {
        // Only status 1 events are handled, and only after initParams has set isLoaded.
        if(isLoaded && event != null && event.getStatus() == 1){
            for(int i = 0; i < mActivities.size(); i++){
                CommunityActivity activity = mActivities.get(i);
                // Ids are compared with ==. The loop checks every item, so each entry with a
                // matching id gets the new check-in flag.
                if(activity.getId() == event.getCommunityActivity().getId()){
                    activity.setCheckInActive(event.getCommunityActivity().getCheckInActive());  //赋值社团活动是否驱动签到的属性
                    mActivities.remove(i);
                    // The same object is put back at its index, and the adapter is then notified
                    // with the whole list.
                    mActivities.add(i, activity);
                    mAdapter.onDateChange(mActivities);
                }
            }

        }
    }

}
