/*
 * Shows one circle dynamic and its comments in a pull-to-refresh list, and lets the user publish a
 * new comment or preview attached photos. onCreate finds the views, reads the dynamic and the
 * result key and code from the launching intent, then registers the handlers and posts an
 * automatic refresh. A refresh resets pageNo to 0 and rebuilds the shared datas list as a dynamic
 * row, a title row and comment rows. Load-more raises pageNo and appends rows. Both requests are
 * signed the same way and decoded by parseResponse. A comment returned by the publish screen is
 * put at the top of the list through the adapter.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.GroupDynamicCommentAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.CircleDynamicComment;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.model.group.GroupDynamicComment;
import net.calralix.wisdomcampus.model.group.GroupDynamicCommentCommon;
import net.calralix.wisdomcampus.model.group.GroupDynamicCommentServer;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 圈子动态评论界面
 */
public class GroupDynamicCommentActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {

    /**
     * Set to this in initParams; the network callbacks, dialogs and intents read it later, after
     * initParams has run.
     */
    private Context mContext;
    private User host;

    /**
     * Read from the launching intent; initParams dereferences it at once, and every request puts
     * its id in the URL, so a launch without the extra fails.
     */
    private GroupDynamic mGroupDynamic;
    /**
     * Extra name under which the caller passes the key for returning the dynamic; the same value
     * is sent to the publish screen and read back in onActivityResult.
     */
    public static final String RESULT_KEY = "GroupDynamicCommentActivity_KEY";
    private String resultKey;//和意图传递有关的key
    public static final String RESULT_CODE = "GroupDynamicCommentActivity_CODE";
    /**
     * Falls back to 0 when the caller sent no code; setGroupDynamic reports its result with this
     * code.
     */
    private int resultCode; //和意图传递有关的code

    /**
     * The adapter holds this same list, so refresh and load-more change it in place and call
     * notifyDataSetChanged instead of swapping lists. After a refresh, index 0 is the dynamic
     * (type 1), index 1 is the title (type 3), and the rest are comments (type 2).
     */
    List<GroupDynamicCommentCommon> datas = new ArrayList<>();// 数据源
    private GroupDynamicCommentAdapter mAdapter;// 适配器

    private PtrClassicFrameLayout mRefreshViewFrame;// 刷新框架
    private ListView mListView;
    private CustomTitlebar mCustomTitleBar;

    /**
     * Load-more asks for startIndex = COMMON_PAGE_SIZE * pageNo; with a page size of 10, pageNo 2
     * gives startIndex 20. Refresh sets it to 0, and a load-more that gets no token or hits a
     * network error takes the increment back.
     */
    private int pageNo = 0; // 页码计数

    /**
     * The photo layout clicked last, stored by onClickNinePhotoItem just before
     * photoPreviewWrapper reads it.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    /**
     * The publish screen is started with this request code; onActivityResult acts only when it
     * comes back together with RESULT_CODE_COMMENT.
     */
    public static final int REQUEST_CODE_COMMENT = 3001;//requestCode启动评论
    public static final int RESULT_CODE_COMMENT = 3002;//评论界面返回的resultCode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_dynamic_comment);
        // 1.初始化控件
        initViews();
        // initParams fills mContext and mGroupDynamic before the posted auto-refresh fires and the
        // refresh handler reads them.
        initParams();
        // 2.初始化事件
        initEvents();
    }

    // 1.初始化控件
    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) this.findViewById(R.id.custom_title_bar_group_dynamic_comment);
        mRefreshViewFrame = (PtrClassicFrameLayout) this
                .findViewById(R.id.refresh_view_frame_group_dynamic_comment);
        mListView = (ListView) this.findViewById(R.id.list_view_group_dynamic_comment);
    }

    private void initParams() {
        mContext = this;
        host = UserManager.getInstance().getHost();
        // The cast gives null when the extra is missing, and the log on the next line would then
        // throw.
        mGroupDynamic = (GroupDynamic) this.getIntent().getSerializableExtra("GROUP_DYNAMIC_CLASS_NAME");
        Logger.i("评论界面拿到的动态ID:" + mGroupDynamic.getId());

        resultKey = getIntent().getStringExtra(RESULT_KEY);
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);//取出结果码，然后封装key
    }

    /**
     * Stores the dynamic and sets this activity's result at once: an intent carrying the dynamic
     * under resultKey with resultCode. The caller receives whatever result was set last when this
     * activity finishes.
     */
    public void setGroupDynamic(GroupDynamic mGroupDynamic) {
        this.mGroupDynamic = mGroupDynamic;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(resultKey, mGroupDynamic);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
    }

    // 2.初始化事件
    private void initEvents() {
        // 初始化自定义标题栏
        initCustomTitlebar();
        // 自动刷新
        mRefreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh calls the onRefreshBegin handler below, which performs the first
                // load; it runs 150 ms after initEvents posts it.
                mRefreshViewFrame.autoRefresh();
            }
        }, 150L);

        // PTR框架：下拉刷新的处理事件
        mRefreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts over from the first page, and onResponse replaces the
                // whole list.
                pageNo = 0;
                // 1.请求服务器数据
                String urlTmp = "http://203.0.113.10/wds-zhxy-appServer/core/CircleDynamicComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_circleDynamicId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                // PARAM1 becomes the safe rank stored in preferences (default "1.0") and PARAM2
                // the dynamic id. With rank 1.0 and id 42, the filter asks for comments with
                // status 8, safeRank below 1.0 and circleDynamicId 42, newest addTime first.
                String urlfinal = urlTmp
                        .replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleDynamicComment", "1.0"))
                        .replace("PARAM2", "" + mGroupDynamic.getId());
                // Milliseconds since the epoch. The same string goes into the sign and into the
                // timestamp parameter, so both must come from this one value.
                String timestamp = new Date().getTime() + "";
                // 2.校验accessToken是否有效
                if (SessionManager.getInstance().getAccessToken() == null) {
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示").setMessage("登录信息过期，请重新登录").setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 跳到登陆界面
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            }).setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }).show();
                    mRefreshViewFrame.refreshComplete();
                    mRefreshViewFrame.loadMoreComplete(true);
                    return;
                }
                // The token is encrypted, and each '%' is replaced with '-' before it is used as a
                // query parameter.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                        .replaceAll("%", "-");
                // sign = MD5 of timestamp + raw (unencrypted) token + a fixed suffix, while the
                // request itself carries the encrypted token.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                Logger.i("圈子动态评论url：" + urlfinal);
                Logger.i("圈子动态评论sign：" + sign);
                Logger.i("圈子动态评论timestamp：" + timestamp);
                // A refresh requests the fixed COMMON_START_INDEX rather than deriving it from
                // pageNo.
                OkHttpUtils.get().url(urlfinal).addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback<Object>() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The list returned here is the response object that onResponse receives
                        // and casts back to List<GroupDynamicComment>.
                        return parseResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Both the refresh and load-more states are ended so neither indicator
                        // keeps spinning after the failure; the list keeps its old rows.
                        mRefreshViewFrame.refreshComplete();
                        mRefreshViewFrame.loadMoreComplete(true);

                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Cleared and rebuilt in place, because the adapter refers to this same
                        // list object.
                        datas.clear();

                        GroupDynamicCommentCommon item = new GroupDynamicCommentCommon();
                        item.setType(1);
                        item.setDynamic(mGroupDynamic);
                        datas.add(item);

                        GroupDynamicCommentCommon title = new GroupDynamicCommentCommon();
                        title.setType(3);
                        // The count comes from the dynamic's stored commentCount, not from how
                        // many rows this page returned.
                        title.setTitle("评论 " + mGroupDynamic.getCommentCount() + " 条");
                        datas.add(title);

                        List<GroupDynamicComment> validDatas = (List<GroupDynamicComment>) response;
                        for (GroupDynamicComment comment : validDatas) {
                            GroupDynamicCommentCommon common = new GroupDynamicCommentCommon();
                            common.setType(2);
                            common.setComment(comment);
                            datas.add(common);
                        }

                        // The adapter is created on the first successful load and given the shared
                        // datas list; later loads only notify it.
                        if (mAdapter == null) {
                            mAdapter = new GroupDynamicCommentAdapter(mContext, datas, GroupDynamicCommentActivity.this, GroupDynamicCommentActivity.this);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        mRefreshViewFrame.refreshComplete();
                        mRefreshViewFrame.loadMoreComplete(true);
                    }

                });

            }
        });
        // 上拉加载更多事件
        mRefreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Raised before the request so the startIndex below points at the next page.
                pageNo += 1;
                // 1.请求服务器数据
                String urlTmp = "http://203.0.113.10/wds-zhxy-appServer/core/CircleDynamicComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_circleDynamicId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                String urlfinal = urlTmp
                        .replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE", "CircleDynamicComment", "1.0"))
                        .replace("PARAM2", "" + mGroupDynamic.getId());
                String timestamp = new Date().getTime() + "";
                // 2.校验accessToken是否有效
                if (SessionManager.getInstance().getAccessToken() == null) {
                    final MaterialDialog alert = new MaterialDialog(mContext);
                    alert.setTitle("提示").setMessage("登录信息过期，请重新登录").setCanceledOnTouchOutside(true)
                            .setPositiveButton("去登陆", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // 跳到登陆界面
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    alert.dismiss();
                                }
                            }).setNegativeButton("暂不登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }).show();
                    // Takes the increment back so that the next attempt asks for the same page
                    // again.
                    pageNo -= 1;
                    mRefreshViewFrame.refreshComplete();
                    mRefreshViewFrame.loadMoreComplete(true);
                    return;
                }
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                        .replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                Logger.i("圈子动态评论url：" + urlfinal);
                Logger.i("圈子动态评论sign：" + sign);
                Logger.i("圈子动态评论timestamp：" + timestamp);
                OkHttpUtils.get().url(urlfinal).addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build().execute(new Callback<Object>() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return parseResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Takes the page back on failure; only the load-more state is ended here,
                        // since no refresh is running.
                        pageNo -= 1;
                        mRefreshViewFrame.loadMoreComplete(true);
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // New comments are appended after the rows already present, keeping the
                        // dynamic and title rows at the top.
                        List<GroupDynamicComment> validDatas = (List<GroupDynamicComment>) response;
                        for (GroupDynamicComment comment : validDatas) {
                            GroupDynamicCommentCommon common = new GroupDynamicCommentCommon();
                            common.setType(2);
                            common.setComment(comment);
                            datas.add(common);
                        }
                        // A non-empty page lets further loads continue; an empty page calls
                        // loadMoreComplete(false) to tell the frame there is no more data.
                        if (validDatas != null && validDatas.size() > 0) {
                            // 刷新界面
                            if (mAdapter == null) {
                                mAdapter = new GroupDynamicCommentAdapter(mContext, datas, GroupDynamicCommentActivity.this, GroupDynamicCommentActivity.this);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            mRefreshViewFrame.loadMoreComplete(true);
                        } else {
                            // 没有更多数据
                            mRefreshViewFrame.loadMoreComplete(false);
                        }
                    }

                });
            }
        });
        // 开启加载更多
        mRefreshViewFrame.setLoadMoreEnable(true);
    }

    // 解析网络响应结果
    private Object parseResponse(Response response) {
        // A local list that shadows the field datas; it holds only this page's comments.
        List<GroupDynamicComment> datas = new ArrayList<GroupDynamicComment>();
        try {
            // The response body is read once here into a string; Gson then decodes it into the
            // server wrapper type.
            String contentString = response.body().string().trim();
            Logger.i("圈子动态评论返回值：" + contentString);
            GroupDynamicCommentServer result = new Gson().fromJson(contentString, GroupDynamicCommentServer.class);

            // Each CircleDynamicComment from the page data is converted to the GroupDynamicComment
            // type that the list rows use.
            List<CircleDynamicComment> circleDynamicComments = result.getPageData();
            for (CircleDynamicComment item : circleDynamicComments) {
                datas.add(ConverntUtils.converntGroupDynamicComment(item));
            }
            return datas;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed body read is rethrown unchecked so it leaves parseNetworkResponse instead
            // of yielding a partial list.
            throw new RuntimeException(e);
        }

    }

    // 初始化自定义标题栏
    private void initCustomTitlebar() {

        // The left icon closes the screen; the right icon opens the publish screen for the current
        // dynamic.
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        GroupDynamicCommentActivity.this.finish();
                        break;
                    case R.id.iv_right:
                        // 启动评论发布界面
                        Intent intent = new Intent(mContext, GroupDynamicCommentPublishActivity.class);
                        Bundle b1 = new Bundle();
                        b1.putSerializable("GROUP_DYNAMIC_CLASS_NAME", mGroupDynamic);

                        intent.putExtras(b1);

                        // The publish screen gets code 3002 and the RESULT_KEY name, so its result
                        // comes back with resultCode 3002 and the new comment under that key,
                        // which onActivityResult matches.
                        intent.putExtra("GroupDynamicCommentPublishActivity_code", RESULT_CODE_COMMENT);
                        intent.putExtra("GroupDynamicCommentPublishActivity_key", RESULT_KEY);

                        startActivityForResult(intent, REQUEST_CODE_COMMENT);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判断是从评论界面返回的数据
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_CODE_COMMENT) {
            Logger.i("requestCode" + requestCode + ",resultCode" + resultCode);
            // 获取到评论界面返回的数据
            GroupDynamicComment data2 = (GroupDynamicComment) data.getSerializableExtra("GroupDynamicCommentActivity_KEY");
            // 更新动态列表

            GroupDynamicCommentCommon common = new GroupDynamicCommentCommon();
            common.setType(2);
            common.setComment(data2);

            // Without an adapter, meaning no load has succeeded yet, the returned comment is not
            // shown; the next refresh fetches it from the server.
            if (mAdapter != null) {
                // The adapter gets the count plus one; mGroupDynamic itself is not changed here,
                // so a later refresh title shows its stored count.
                mAdapter.updateCommentCount(mGroupDynamic.getCommentCount() + 1);

                mAdapter.addFirstItem(common);
            }
        }
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {

        // Remembers the clicked layout so photoPreviewWrapper knows which photos to show.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    // 预览点击的图片
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }
        // 保存的文件夹
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One photo opens a single-image preview, several open the whole set at the clicked
        // position, and zero opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(mContext, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

}
