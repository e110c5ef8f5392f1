/*
 * Shows a paged list of lost-and-found posts for the current school, fetched from a server through
 * a pull-to-refresh frame. onCreate runs initViews, initParams and initEvents in that order
 * because the listeners need the views found first and the query needs the school id and rank
 * threshold read second. Refresh and load-more both call loadData, whose callback reads pageNo and
 * the two status flags to decide whether a page replaces or extends lostFindList, the list the
 * adapter shows. A post created on the publish screen comes back through onActivityResult, and
 * tapping a row's photos opens a preview.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.LostListAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.LostFind;
import net.calralix.wisdomcampus.model.service.LostFindServer;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 失物招领列表
 */
public class LostListActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    /**
     * Extra key the publish screen is told to return the new post under, and that onActivityResult
     * reads it back from.
     */
    private static final String RESULT_KEY = "LostListActivity_RESULT_KEY";
    private PromptDialog promptDialog;

    private User user;
    private Context mContext;
    private int currentSchoolId;
    /**
     * REQUEST_CODE and RESULT_CODE are both handed to the publish screen; onActivityResult inserts
     * a post only when both match.
     */
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_CODE = 2;

    private CustomTitlebar mCustomTitleBar;
    private PtrClassicFrameLayout mRefreshViewFrame;
    private ListView mListView;
    private LostListAdapter mAdapter;

    /**
     * The same instance is given to the adapter and to onDataChanged, and the row click handler
     * indexes it by position, so it must match what is displayed.
     */
    private List<LostFind> lostFindList = new ArrayList<>(); //总列表
    /**
     * Set by onClickNinePhotoItem just before photoPreviewWrapper reads it.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * Zero-based page index: loadData multiplies it by Constant.COMMON_PAGE_SIZE to get startIndex
     * and then increments it, refresh resets it to 0, and a failed request steps it back by one.
     */
    private int pageNo = 0;
    /**
     * These flags tell the shared callback which kind of request started it; both are cleared
     * after every response or error.
     */
    private boolean refreshStatus = false;
    private boolean loadmoreStatus = false;

    /**
     * Safe-rank threshold put into the query in place of PARAM1, so only posts with a lower
     * safeRank are listed.
     */
    String passLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_list);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        promptDialog = new PromptDialog(this);
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    private void initParams() {
        mContext = this;
        user = UserManager.getInstance().getHost();
        passLine = SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "LostFind", "1.0");
        // -1 means no school is stored; then the logged-in user's school id is used, and with no
        // user it stays -1 and is sent as is.
        currentSchoolId = SharedPreferenceUtils.getInt(mContext, "FILE_LIFE_SCHOOL", "KEY_CURRENT_SCHOOL_ID", -1);
        if (currentSchoolId == -1) {
            if (user != null) {
                currentSchoolId = Integer.valueOf(user.getSchoolId());
            }
        }
    }

    private void initEvents() {
        final LostListActivity activity = this;
        // The left icon closes the screen; the right icon first requires login, then allows
        // publishing only for a real-name status of 1 and otherwise offers the verification
        // screen.
        mCustomTitleBar.setAction(view -> {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    LoginCheck.checkLogin(mContext, () -> {
                        // The user is read again after the login check, since the login may have
                        // just happened inside it.
                        activity.user = LoginCheck.getLoginedUser();
                        if (user != null && user.getRealNameStatus() == 1) {
                            Intent intent = new Intent(mContext, LostPublishActivity.class);
                            intent.putExtra("LostPublishActivity_key", RESULT_KEY);
                            intent.putExtra("LostPublishActivity_code", RESULT_CODE);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            new CircleDialog.Builder(activity)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("你还未实名认证，无法发布")
                                    .setPositive("去认证",
                                            v -> startActivity(new Intent(mContext, VerifiedActivity.class)))
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            // Alpha 255 makes the positive button text fully
                                            // opaque.
                                            params.textColor = Color.argb(255, 66, 171, 254);
                                        }
                                    })
                                    .setNegative("取消", null)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    });
                    break;
            }
        });

        mAdapter = new LostListAdapter(this, mContext, lostFindList,this);
        mListView.setAdapter(mAdapter);
        // The first load is an automatic refresh 150 ms after setup, so it goes through
        // onRefreshBegin like a manual pull and starts at page 0.
        mRefreshViewFrame.postDelayed(() -> mRefreshViewFrame.autoRefresh(), 150);

        //下拉刷新
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNo = 0;
                refreshStatus = true;
                loadData();
            }
        });
        // Load-more does not reset pageNo, so it asks for the page after the last one requested.
        mRefreshViewFrame.setOnLoadMoreListener(() -> {
            loadmoreStatus = true;
            loadData();
        });
        mRefreshViewFrame.setLoadMoreEnable(true);

        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(mContext, LostCommentActivity.class);
            Bundle bundle = new Bundle();
            // The whole post is passed to the comment screen as a Serializable extra.
            bundle.putSerializable("LostCommentActivity_KEY", lostFindList.get(i));
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    private void loadData() {
        // The query asks for posts with status 8, safeRank below PARAM1 and schoolId equal to
        // PARAM2, newest addTime first; the placeholders are replaced as plain text below.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/LostFind/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_schoolId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
        url = url.replace("PARAM1", passLine);
        url = url.replace("PARAM2", currentSchoolId + "");
        String timestamp = System.currentTimeMillis() + "";
        // The MD5 sign is built from the timestamp plus a fixed suffix, and both are sent so the
        // server can recompute it.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        Logger.i("获取失物招领url：" + url);
        // startIndex uses pageNo before its post-increment; with a page size of 10, the first
        // request sends 0 and the next 10.
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo++ + "")
                .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Turns the body into the list that onResponse receives.
                        return parseNetResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Undoes the increment from loadData so the next attempt asks for the same
                        // page.
                        pageNo--;
                        if (refreshStatus) {
                            mRefreshViewFrame.refreshComplete();
                        }
                        loadmoreStatus = false;
                        refreshStatus = false;
                        // Passing true keeps load-more available after a failure.
                        mRefreshViewFrame.loadMoreComplete(true);
                        promptDialog.showError("网络错误，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // parseNetResponse always returns a list, empty when the server sent no
                        // rows.
                        List<LostFind> data = (List<LostFind>) response;
                        if (data != null && data.size() > 0) {
                            // A refresh replaces the whole list with the first page.
                            if (refreshStatus) {
                                if (lostFindList != null) {
                                    lostFindList.clear();
                                } else {
                                    lostFindList = new ArrayList<>();
                                }
                                lostFindList.addAll(data);
                                mAdapter.onDataChanged(lostFindList);
                                mRefreshViewFrame.refreshComplete();
                            }
                            // A load-more appends the page after the rows already shown.
                            if (loadmoreStatus) {
                                lostFindList.addAll(data);
                                mAdapter.onDataChanged(lostFindList);
                            }
                            mRefreshViewFrame.loadMoreComplete(true);
                        } else {
                            // An empty refresh clears the list, while an empty load-more reports
                            // through loadMoreComplete(false) that no further pages exist.
                            if (refreshStatus) {
                                lostFindList.clear();
                                mAdapter.onDataChanged(lostFindList);
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                            }
                            if (loadmoreStatus) {
                                mRefreshViewFrame.loadMoreComplete(false);
                            }

                        }
                        // Cleared on every path so the next request starts with neither mode set.
                        loadmoreStatus = false;
                        refreshStatus = false;
                    }
                });
    }

    private Object parseNetResponse(Response response) throws IOException {
        List<LostFind> data = new ArrayList<>();
        // The body is read whole as a string and trimmed before Gson parses it.
        String result = Objects.requireNonNull(response.body()).string().trim();
        Logger.i("lost_find 返回值" + result);
        LostFindServer server = new Gson().fromJson(result, LostFindServer.class);
        // Stays empty when parsing yields null or the page holds no rows.
        if (server != null && server.getPageData().size() > 0) {
            data.addAll(server.getPageData());
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Logger.i(requestCode + "," + resultCode + "," + data);
            // The new post goes to index 0 to keep the newest-first order without reloading from
            // the server.
            LostFind lostFind = (LostFind) data.getSerializableExtra(RESULT_KEY);
            lostFindList.add(0, lostFind);
            mAdapter.onDataChanged(lostFindList);
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Remembers which row's photo layout was tapped so the preview can read its images.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * <p>
     * 预览图片
     */
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }


        // Directory under external storage handed to the preview screen for downloaded images.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image opens a single preview, several open the whole set at the tapped position, and
        // zero opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir,
                    mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir,
                    mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

}
