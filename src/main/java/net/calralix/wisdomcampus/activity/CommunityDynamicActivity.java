/*
 * Shows a community's posts in a pull-to-refresh, paged list, opens a comment screen when a row is
 * tapped and a photo preview when an image is tapped. onCreate finds the views, reads the
 * logged-in user and the Community passed in the intent, then wires the handlers and starts the
 * first refresh. A refresh resets paging and replaces the list, and load-more appends the next
 * page; both requests turn the server reply into CommunityDynamic items through parseNetResponse.
 * EventBus events carrying like or comment counts patch matching rows in place while the screen is
 * alive.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.community.adapter.CommunityDynamic2Adapter;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamic;
import net.calralix.wisdomcampus.model.community.SocietyDynamicServer;
import net.calralix.wisdomcampus.model.event.CommunityDynamicEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the nine-photo delegate so that image taps inside adapter rows come back to this
 * activity for previewing.
 */
public class CommunityDynamicActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {
    private Context mContext;

    private CustomTitlebar customTitlebar;

    private User host;
    private Community mCommunity;

    private ListView mListView;
    /**
     * Backing list for the adapter: a refresh replaces the reference with the parsed result,
     * load-more appends to it, and the event handler searches it by id.
     */
    private List<CommunityDynamic> mDynamics = new ArrayList<>();
    private CommunityDynamic2Adapter mAdapter;

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Count of pages loaded after the first. It is reset to 0 on refresh, raised before each
     * load-more and lowered again when that load-more fails.
     */
    private int pageNo = 0;

    /**
     * Last nine-photo layout that was clicked, kept for photoPreviewWrapper.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * True from initParams until onDestroy; the event handler ignores events while it is false.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_community_dynamic);

        // The order matters: initEvents uses the views found by initView and the mCommunity read
        // by initParams.
        initView();
        initParams();
        initEvents();
    }

    private void initView() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);

    }

    private void initParams() {
        mContext = this;
        isShow = true;
        host = UserManager.getInstance().getHost();
        // Callers must put the Community under this key, because the title and both request URLs
        // read its name and id.
        mCommunity = (Community) getIntent().getSerializableExtra("Community.class.name");
    }

    private void initEvents() {
        customTitlebar.setTilte(mCommunity.getName());
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // The tapped position indexes mDynamics directly, so the list and the adapter rows must
        // hold the same items in the same order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommunityCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CommunityDynamic.class.name", (Serializable) mDynamics.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // There is no direct first request: this delayed autoRefresh runs onRefreshBegin 150 ms
        // after setup, and that loads page one.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clears the rows at once, so old posts vanish while the new request runs.
                mDynamics.clear();
                if (mAdapter != null) mAdapter.onDateChange(mDynamics);
                pageNo = 0;
                // The path embeds a JSON filter (status 8, safeRank below PARAM1, society id equal
                // to PARAM2) and sorts by addTime, newest first. The placeholders are replaced
                // below by plain string substitution.
                String API_COMMUNITY_DYNAMIC = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                // The rank bound comes from shared preferences and defaults to "1.0" when it is
                // unset.
                API_COMMUNITY_DYNAMIC = API_COMMUNITY_DYNAMIC.replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyDynamic", "1.0"));
                API_COMMUNITY_DYNAMIC = API_COMMUNITY_DYNAMIC.replace("PARAM2", mCommunity.getId() + "");
                // The sign is the MD5 of the current millisecond timestamp joined to a fixed
                // string; both go out as query parameters next to the paging range.
                String timestamp = new Date().getTime() + "";
                String md5Code = Md5Code.createMd5Code(timestamp + "APP_SECRET_PLACEHOLDER");
                Logger.i("构建社团动态sign：" + md5Code);
                Logger.i("构建社团动态timestamp：" + timestamp);
                Logger.i("构建社团动态url：" + API_COMMUNITY_DYNAMIC);
                OkHttpUtils
                        .get()
                        .url(API_COMMUNITY_DYNAMIC)
                        .addParams("sign", md5Code)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are ended on failure. Passing true keeps
                                // load-more available, so the user can retry.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The parsed list replaces mDynamics. The adapter is built on the
                                // first non-empty result and reused after that; an empty result
                                // with an existing adapter pushes the empty list.
                                mDynamics = (List<CommunityDynamic>) response;
                                if (mDynamics != null && mDynamics.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    if (mAdapter == null) {
                                        mAdapter = new CommunityDynamic2Adapter(CommunityDynamicActivity.this, 1, mContext, mDynamics, CommunityDynamicActivity.this);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.onDateChange(mDynamics);
                                    }
                                } else if (mAdapter != null) {
                                    mAdapter.onDateChange(mDynamics);
                                }

                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        });
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The offset grows by one page per call. For example, with a page size of 10 the
                // first load-more asks for startIndex 10 and the second for 20.
                pageNo++;
                String API_COMMUNITY_DYNAMIC = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                API_COMMUNITY_DYNAMIC = API_COMMUNITY_DYNAMIC.replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "SocietyDynamic", "1.0"));
                API_COMMUNITY_DYNAMIC = API_COMMUNITY_DYNAMIC.replace("PARAM2", mCommunity.getId() + "");
                String timestamp = new Date().getTime() + "";
                String md5Code = Md5Code.createMd5Code(timestamp + "APP_SECRET_PLACEHOLDER");
                Logger.i("构建社团动态sign：" + md5Code);
                Logger.i("构建社团动态timestamp：" + timestamp);
                Logger.i("构建社团动态url：" + API_COMMUNITY_DYNAMIC);
                OkHttpUtils
                        .get()
                        .url(API_COMMUNITY_DYNAMIC)
                        .addParams("sign", md5Code)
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
                                // Undoing the increment makes the next attempt ask for the same
                                // offset again.
                                pageNo--;
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }


                            @Override
                            public void onResponse(Object response, int id) {
                                List<CommunityDynamic> dynamics = (List<CommunityDynamic>) response;
                                if (dynamics != null && dynamics.size() > 0) {
                                    // New items are appended to the rows already shown. The
                                    // adapter is only built here if no refresh has produced a
                                    // non-empty page.
                                    mDynamics.addAll(dynamics);
                                    if (mAdapter != null) {
                                        mAdapter.onDateChange(mDynamics);
                                    } else {
                                        mAdapter = new CommunityDynamic2Adapter(CommunityDynamicActivity.this, 1, mContext, mDynamics, CommunityDynamicActivity.this);
                                        mListView.setAdapter(mAdapter);
                                    }

                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                } else {
                                    // An empty page passes false, which tells the layout that no
                                    // more data is available.
                                    ptrClassicFrameLayout.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        ptrClassicFrameLayout.setLoadMoreEnable(true);
    }

    /**
     * Reads the body once, maps it with Gson to SocietyDynamicServer and converts each
     * SocietyDynamic through ConverntUtils. It returns an empty list when the body or the page
     * data is empty, and any exception is rethrown wrapped in a RuntimeException.
     */
    private Object parseNetResponse(Response response) {
        List<CommunityDynamic> list = new ArrayList<>();
        try {
            String jsonString = response.body().string();
            if (jsonString != null && jsonString.length() > 0) {
                Gson gson = new Gson();
                SocietyDynamicServer server = gson.fromJson(jsonString, SocietyDynamicServer.class);
                if (server != null && server.getPageData().size() > 0) {
                    List<SocietyDynamic> pageData = server.getPageData();
                    for (SocietyDynamic dynamic : pageData) {
                        CommunityDynamic converntCommunityDynamic = ConverntUtils.converntCommunityDynamic(dynamic);
                        list.add(converntCommunityDynamic);
                    }
                }
            }
            // The raw JSON is logged after the conversion has finished.
            Logger.json(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return list;
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Keeps the clicked layout, because the preview needs its item count, data and clicked
        // position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // With one image the clicked item is previewed alone; with several, the whole set opens at
        // the clicked position; with zero, nothing starts. Both preview paths use
        // WisdomCampus/Download under external storage as their download directory.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering, so an event that is still delivered is ignored.
        isShow = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it can update the adapter and the list view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityDynamicEvent(CommunityDynamicEvent event) {
        if (!isShow) {
            return;
        }
        Logger.i("[CommunityDynamicFragment received event bus]" + event.getCommunityDynamic().getTheme());
        CommunityDynamic eventDynamic = event.getCommunityDynamic();
        // For like updates, every item with the same id gets the event's likeCount and likeUser,
        // and only that row is redrawn through the adapter's notifyDataSetChanged(mListView, i).
        if (eventDynamic != null && event.getStatus() == CommunityDynamicEvent.UPDATE_LIKE_COUNT) {
            CommunityDynamic dynamic = event.getCommunityDynamic();
            for (int i = 0; i < mDynamics.size(); i++) {
                CommunityDynamic item = mDynamics.get(i);
                if (item.getId() == dynamic.getId()) {
                    item.setLikeCount(dynamic.getLikeCount());
                    item.setLikeUser(dynamic.getLikeUser());

                    mAdapter.notifyDataSetChanged(mListView, i);
                }
            }

        }

        // Comment updates match rows by id the same way, but copy only commentCount before
        // redrawing the row.
        if (eventDynamic != null && event.getStatus() == CommunityDynamicEvent.UPDATE_COMMENT_COUNT) {
            CommunityDynamic dynamic = event.getCommunityDynamic();
            for (int i = 0; i < mDynamics.size(); i++) {
                CommunityDynamic item = mDynamics.get(i);
                if (item.getId() == dynamic.getId()) {
                    item.setCommentCount(dynamic.getCommentCount());
                    mAdapter.notifyDataSetChanged(mListView, i);
                }
            }
        }
    }
}
