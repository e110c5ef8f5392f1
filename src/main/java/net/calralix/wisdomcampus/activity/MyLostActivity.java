/*
 * Shows the logged-in user's own lost-and-found posts in a pull-to-refresh list that also pages in
 * more rows on demand. onCreate binds the views and resolves the host user, and it stops before
 * wiring any listener when there is none. Refresh and load-more build the same filtered query from
 * a stored safe-rank limit and the user's service id, sign it with a timestamp and MD5, and hand
 * the reply to parseNetResponse. Refresh replaces the contents of lostFindList and load-more
 * appends to it, with pageNo tracking the page. Tapping a photo grid in a row opens a full-screen
 * preview.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.MyLostAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.model.service.LostFindServer;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Function: Me的我的失物招领界面
 */
public class MyLostActivity  extends BaseActivity implements BGANinePhotoLayout.Delegate {
    private Context mContext;
    /**
     * Host account from UserManager; null means nobody is logged in, and the request builders in
     * initEvents dereference it, so they must only be set up when it is non-null.
     */
    private User user;//主账号
    /**
     * The adapter is built on this same list instance, so it is only mutated in place
     * (clear/addAll) and followed by notifyDataSetChanged; reassigning the field would leave the
     * adapter showing the old list.
     */
    private List<LostFind> lostFindList =new ArrayList<LostFind>();//全部可用失物招领信息

    /**
     * Grid most recently tapped, set by onClickNinePhotoItem and read by photoPreviewWrapper.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * Zero-based page counter: refresh resets it to 0, load-more increments it before requesting,
     * and a failed load-more decrements it so the same page is asked for again.
     */
    private int pageNo = 0;//页码
    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;
    /**
     * Created lazily on the first non-empty result, so it stays null until some data has arrived.
     */
    private MyLostAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lost);
        initViews();
        initParams();
        // initParams calls finish() when no user exists, but finish does not end onCreate, so this
        // return keeps initEvents from dereferencing a null user.
        if (user == null) {
            return;
        }
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = this;
        user= UserManager.getInstance().getHost();
        if(user==null){
            Toast.makeText(mContext,"请先登陆", Toast.LENGTH_SHORT).show();
            finish();
        }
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
        //自动刷新
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh starts onRefreshBegin of the handler set below; the 150 ms post runs
                // after initEvents has returned, so the handler is already registered when it
                // fires.
                mRefreshViewFrame.autoRefresh();
            }
        }, 150);
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After the reset, the query URL is built by replacing PARAM1 with the "LostFind"
                // safe-rank preference (default "10") and PARAM2 with the user's service id.
                pageNo = 0;
                //我的失物招领列表
               String url = "http://203.0.113.1/wds-zhxy-appServer/core/LostFind/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_addUser.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1", SharedPreferenceUtils.getString(mContext,"FILE_SAFE_RANK_DEGREE","LostFind","10")).replace("PARAM2",user.getServiceId());
                // Millisecond timestamp as text; the sign parameter is the MD5 of this timestamp
                // followed by a fixed suffix, and both are sent as query parameters.
                String timeStamp = new Date().getTime()+"";
                String md5 = Md5Code.createMd5Code(timeStamp + "SIGN_SECRET_PLACEHOLDER");
                Logger.i("获取我的失物招领列表url：" + url);
                // The first page always starts at Constant.COMMON_START_INDEX with
                // COMMON_PAGE_SIZE rows.
                OkHttpUtils.get().url(url)
                        .addParams("sign", md5)
                        .addParams("timestamp", timeStamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The list returned here is what onResponse receives as its
                                // response argument.
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both the refresh header and the load-more footer are closed on
                                // failure; passing true to loadMoreComplete keeps further loading
                                // allowed.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // parseNetResponse returns a list or throws, so this cast sees a
                                // List.
                                List rmsgs = (List) response;
                                // Clearing first makes refresh a replacement; if the reply is
                                // empty the list stays empty and the branch below still notifies
                                // an existing adapter so stale rows vanish.
                                lostFindList.clear();
                                if (rmsgs != null) {
                                    lostFindList.addAll(rmsgs);
                                }
                                if (lostFindList != null && lostFindList.size() > 0) {
                                    if (mAdapter == null) {
                                        mAdapter = new MyLostAdapter(mContext,lostFindList,MyLostActivity.this);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                    Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                }
                                // Closes the header and re-arms load-more after every successful
                                // refresh, whether or not rows arrived.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });
        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so startIndex = COMMON_PAGE_SIZE * pageNo; with a
                // page size of 10, the second load-more (pageNo 2) asks from index 20.
                pageNo++;
                //我的失物招领列表
                String url = "http://203.0.113.1/wds-zhxy-appServer/core/LostFind/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_addUser.id\":\"PARAM2\"}/orderBy/{\"addTime\":\"desc\"}".replace("PARAM1",SharedPreferenceUtils.getString(mContext,"FILE_SAFE_RANK_DEGREE","LostFind","10")).replace("PARAM2",user.getServiceId());
                String timeStamp = new Date().getTime()+"";
                String md5 = Md5Code.createMd5Code(timeStamp + "SIGN_SECRET_PLACEHOLDER");
                Logger.i("获取社团url：" + url);
                OkHttpUtils.get().url(url)
                        .addParams("sign", md5)
                        .addParams("timestamp", timeStamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoes the increment above so the next load-more retries the
                                // page that failed.
                                pageNo--;
                                mRefreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List rmsgs = (List) response;
                                // Only a non-empty page is appended; an empty page leaves the list
                                // untouched.
                                if (rmsgs != null && rmsgs.size() > 0) {
                                    lostFindList.addAll(rmsgs);
                                    if (mAdapter == null) {
                                        mAdapter = new MyLostAdapter(mContext,lostFindList,MyLostActivity.this);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    mRefreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // false tells the footer there is nothing more to load.
                                    mRefreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });

            }
        });
        // Load-more stays enabled from the start; the callbacks above turn it off when a page
        // comes back empty.
        mRefreshViewFrame.setLoadMoreEnable(true);

    }

    /**
     * 解析网络返回的值
     */
    private Object parseNetResponse(Response response) {
        // Result holder; it stays empty when the reply carries no page data.
        List<LostFind> list = new ArrayList<>();
        try {
            // The body can be read only once, so it is kept in s for both logging and parsing.
            String s = response.body().string().trim();
            Logger.i("我的 lost_find 返回值" + s);
            // Gson yields null for an empty body, which the check below handles by returning the
            // empty list.
            LostFindServer lostFindServer = new Gson().fromJson(s, LostFindServer.class);
            if (lostFindServer != null) {
                if (lostFindServer.getPageData().size() > 0) {
                    for (LostFind m : lostFindServer.getPageData()) {
                        list.add(m);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is rethrown unchecked rather than swallowed, so the caller does not
            // go on with an empty list.
            throw new RuntimeException(e);
        }
        return list;
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Remembers the tapped grid before building the preview from it.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }
        // Directory under external storage handed to the preview screen along with the images.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image previews just the clicked item; more than one passes the whole list and the
        // clicked position; an empty grid starts nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }
}
