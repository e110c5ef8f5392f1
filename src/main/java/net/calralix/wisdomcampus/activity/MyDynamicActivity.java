/*
 * Shows the signed-in user's own circle posts in a pull-to-refresh list with paging. A refresh
 * clears the shared list and the page counter, then fills a filter URL with a stored safe-rank
 * value and the host's service id, signs it with a timestamp and the access token, and fetches the
 * first page. Load-more repeats the same request at an offset of page size times pageNo. Both
 * requests pass through parseResponse, and its GroupDynamic items are appended to groupActivities,
 * the one list the adapter shows. Tapping a row opens the comment screen for a result, whose like
 * data is merged back into the matching items, and tapping a nine-grid photo opens a preview.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupShowDynamicAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.CircleDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @描述: 我的动态
 * @包名: net.calralix.wisdomcampus.activity
 */
public class MyDynamicActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    private Context mContext;

    private CustomTitlebar mCustomTitleBar;
    private ListView mListView;

    /**
     * The single backing list shared by the adapter, both network callbacks, row clicks and
     * onActivityResult; only the start of a refresh clears it, and every response is appended to
     * it.
     */
    private List<GroupDynamic> groupActivities = new ArrayList<>();
    /**
     * Created only when the first response brings items, so it stays null until then; each null
     * check on it covers that window.
     */
    private GroupShowDynamicAdapter mAdapter;

    /**
     * Set by onClickNinePhotoItem just before photoPreviewWrapper reads it.
     */
    private BGANinePhotoLayout mCurrentClickNpl;//九宫格图片控件

    // 上拉加载需要用到的参数
    private PtrClassicFrameLayout mRefreshViewFrame;
    /**
     * Zero-based page index: refresh resets it to 0, load-more increments it before building
     * startIndex, and the load-more error path undoes the increment. For a page size of 10, the
     * second load-more (pageNo 2) sends startIndex 20.
     */
    private int pageNo = 0;

    /**
     * Read once in initParams; its service id fills the addUser filter of every request, so it
     * must be set before the first refresh runs.
     */
    private User host;

    /**
     * Extra key passed to the comment screen as the key to return the updated item under;
     * onActivityResult reads the item back with it.
     */
    public static final String RESULT_KEY = "MyDynamicActivity_RESULT_KEY";

    /**
     * REQUEST_CODE tags the startActivityForResult call, and RESULT_CODE is handed to the comment
     * screen as the code to reply with; the merge in onActivityResult runs only when both match.
     */
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_CODE = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);

        // initEvents wires listeners onto the views found in initViews, and its refresh handler
        // reads host and mContext, which initParams sets, so this order is required.
        initViews();
        initParams();
        initEvents();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mRefreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // 刷新事件
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load is a delayed autoRefresh, so it goes through onRefreshBegin, the
                // same path as a manual pull.
                mRefreshViewFrame.autoRefresh();
            }
        }, 150L);
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The list is emptied and the adapter notified before the request, so old rows are
                // not shown while it runs; resetting pageNo makes the next load-more ask for page
                // 1.
                groupActivities.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                pageNo = 0;

                // The filter JSON sits in the path: status equal to 8, safeRank below PARAM1,
                // addUser equal to PARAM2, sorted by addTime descending. The placeholders are
                // replaced as plain text below.
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleDynamic/page/SelfDefinedSearch/"
                        + "{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_addUser\":\"PARAM2\"}"
                        + "/orderBy/{\"addTime\":\"desc\"}";
                // The safe rank is read from shared preferences with the two names shown, and
                // defaults to the string "1.0", which gives the filter safeRank < 1.0.
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext,
                        "FILE_SAFE_RANK_DEGREE", "CircleDynamic", 1.0 + ""));
                url = url.replace("PARAM2", host.getServiceId());

                // Milliseconds since the epoch as a decimal string; this one value is both signed
                // and sent, so it must not be recomputed in between.
                String timestamp = new Date().getTime() + "";

                String accessToken;
                // Without an access token no sign can be built, so the user is offered the login
                // screen, and both the refresh and load-more indicators are closed before
                // returning.
                if (SessionManager.getInstance().getAccessToken() == null) {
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
                    return;
                } else {
                    // The token sent as a parameter is the encrypted form with every '%' replaced
                    // by '-', while the sign below hashes the raw token.
                    accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                }
                // The sign is the MD5 of timestamp, raw token and a fixed suffix concatenated in
                // that order; changing the order changes the value.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_KEY_PLACEHOLDER");

                Logger.i("我发布的圈子动态url：" + url);
                Logger.i("我发布的圈子动态sign：" + sign);
                Logger.i("我发布的圈子动态timestamp：" + timestamp);

                // The first page always starts at COMMON_START_INDEX, whatever pageNo holds.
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
                                // The returned list, or null if parsing failed, is what onResponse
                                // receives as its Object argument.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Closing both indicators lets the user pull again; the list stays
                                // empty because it was cleared when the refresh began.
                                mRefreshViewFrame.refreshComplete();
                                mRefreshViewFrame.loadMoreComplete(true);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<GroupDynamic> refreshData = (List<GroupDynamic>) response;

                                // A null result (failed parse) or an empty one leaves the list
                                // cleared, but the indicators are still closed below.
                                if (refreshData != null && refreshData.size() > 0) {
                                    groupActivities.addAll(refreshData);

                                    if (groupActivities != null && groupActivities.size() > 0) {
                                        // The first non-empty response creates the adapter over
                                        // groupActivities and attaches it; later responses only
                                        // notify, because the adapter holds that same list.
                                        if (mAdapter == null) {
                                            mAdapter = new GroupShowDynamicAdapter(MyDynamicActivity.this, mContext, groupActivities, MyDynamicActivity.this);
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                mRefreshViewFrame.refreshComplete();
                                // Passing true keeps load-more enabled after every refresh,
                                // including an empty one.
                                mRefreshViewFrame.loadMoreComplete(true);
                            }
                        });
            }
        });

        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request so that startIndex points at the next page.
                pageNo++;

                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleDynamic/page/SelfDefinedSearch/"
                        + "{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_addUser\":\"PARAM2\"}"
                        + "/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext,
                        "FILE_SAFE_RANK_DEGREE", "CircleDynamic", 1.0 + ""));
                url = url.replace("PARAM2", host.getServiceId());

                String timestamp = new Date().getTime() + "";
                // Token and sign are built the same way as in the refresh path.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_KEY_PLACEHOLDER");

                Logger.i("我发布的圈子动态url：" + url);
                Logger.i("我发布的圈子动态sign：" + sign);
                Logger.i("我发布的圈子动态timestamp：" + timestamp);

                // The offset is page size times pageNo; for example, a page size of 10 and pageNo
                // 3 give startIndex 30.
                OkHttpUtils
                        .get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Undoing the increment makes the next load-more request the same
                                // page again.
                                pageNo--;
                                mRefreshViewFrame.loadMoreComplete(true);
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                List<GroupDynamic> loadMoreData = (List<GroupDynamic>) response;
                                // A non-empty page is appended and load-more stays enabled.
                                if (loadMoreData != null && loadMoreData.size() > 0) {
                                    groupActivities.addAll(loadMoreData);

                                    if (groupActivities != null && groupActivities.size() > 0) {
                                        if (mAdapter == null) {
                                            mAdapter = new GroupShowDynamicAdapter(MyDynamicActivity.this, mContext, groupActivities, MyDynamicActivity.this);
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    mRefreshViewFrame.loadMoreComplete(true);
                                } else {//无网络、无数据等情况
                                    // An empty page or a null one (failed parse) calls
                                    // loadMoreComplete(false), which tells the frame there is no
                                    // more data.
                                    mRefreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        // 是否可以加载更多, 只有设置为true,才会执行onLoadMore方法
        mRefreshViewFrame.setLoadMoreEnable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GroupDynamicCommentActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes groupActivities directly. RESULT_KEY and RESULT_CODE travel
                // with the item so the comment screen knows which key and code to reply with.
                bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", (Serializable) groupActivities.get(position));
                intent.putExtras(bundle);
                intent.putExtra("GroupDynamicCommentActivity_KEY", RESULT_KEY);
                intent.putExtra("GroupDynamicCommentActivity_CODE", RESULT_CODE);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    // 解析请求返回值，进行分类
    private Object parseResponse(Response response) {
        // Parses the JSON into GroupDynamicServer, converts each CircleDynamic with ConverntUtils
        // (passing false), and returns the new list. Any exception, such as malformed JSON or a
        // null pageData list in the loop, returns null, which both callbacks treat as no data.
        try {
            // The body is read into this one string, which is both logged and parsed.
            String content = response.body().string().trim();
            Logger.i("我发布的圈子动态返回值：" + content);

            GroupDynamicServer server = new Gson().fromJson(content, GroupDynamicServer.class);
            List<CircleDynamic> circleDynamics = server.getPageData();
            List<GroupDynamic> groupDynamics = new ArrayList<>();
            for (CircleDynamic circleDynamic : circleDynamics) {
                GroupDynamic groupDynamic = ConverntUtils.converntGroupDynamic(circleDynamic, false);
                groupDynamics.add(groupDynamic);
            }
            return groupDynamics;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current list each time the screen resumes; before the first
        // load the adapter is null, so nothing happens.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from this screen's request that carry the agreed result code are merged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            GroupDynamic returnData = (GroupDynamic) data.getSerializableExtra(RESULT_KEY);
            // Each item with a matching id takes the returned like count and like users; its other
            // fields keep their list values.
            for (GroupDynamic groupDynamic : groupActivities) {
                if (groupDynamic.getId() == returnData.getId()) {
                    groupDynamic.setLikeCount(returnData.getLikeCount());
                    groupDynamic.setLikeUser(returnData.getLikeUser());
                }
            }
            // One notify redraws every updated row.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // 点击九宫格图片的事件
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * 预览所点击九宫格中的图片
     */
    private void photoPreviewWrapper() {
        // Covers a call made before any grid was clicked.
        if (mCurrentClickNpl == null) {
            return;
        }

        // The folder given to the preview screen, WisdomCampus/Download under the external storage
        // root.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // A grid with one image opens a single preview of the clicked item, and a grid with more
        // opens a pager over all of its images at the clicked position; a grid with no items opens
        // nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }
}
