/*
 * Shows one society dynamic post with its comments in a pull-to-refresh list, and lets the
 * logged-in user add a comment. onCreate registers with EventBus, binds the views, reads the post
 * from the intent, sets the title bar and then wires the listeners. Each refresh clears mDatas and
 * rebuilds it as a post row (type 1), a comment-count title row (type 3) and the first page of
 * comments (type 2). Load-more appends later pages using pageNo as an offset. Sending a comment
 * inserts it locally through the adapter, raises the shared count, posts an event, and then sends
 * an encrypted request to the server.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommunityCommentDetailAdapter;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.CommunityDynamicComment;
import net.calralix.wisdomcampus.model.community.CommunityDynamicCommon;
import net.calralix.wisdomcampus.model.community.SocietyDynamicComment;
import net.calralix.wisdomcampus.model.community.SocietyDynamicCommentServer;
import net.calralix.wisdomcampus.model.event.CommunityDynamicEvent;
import net.calralix.wisdomcampus.model.event.NotificationEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 社团动态评论界面
 */
public class CommunityCommentActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {
    /**
     * Nine-photo layout the user tapped last; photoPreviewWrapper reads its item count, data and
     * clicked position from it.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    private ListView mCommentListView;
    /**
     * Backing list shared with the adapter. After a refresh, index 0 is the post row and index 1
     * the title row, and sendComment writes to index 1 by position.
     */
    List<CommunityDynamicCommon> mDatas = new ArrayList<>();
    private CommunityCommentDetailAdapter mCommentAdapter;
    /**
     * Post passed in through the intent; the title, both request URLs and the send path all read
     * it.
     */
    private CommunityDynamic mContent;
    private EditText commentContent;
    private Button commentSend;
    private CustomTitlebar customTitlebar;
    private Context mContext;
    private User host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initEvents, which uses the refresh layout, input field and
        // button. initParams must run before initCustomTitlebar, which reads mContent.
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_community_comment);
        initViews();
        initParams();
        initCustomTitlebar();
        initEvents();
    }

    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar_community_comment_activity);
        String title = mContent.getTheme();
        // Themes longer than eight characters are cut. A 12-character theme shows its first 8
        // characters plus "...", while an 8-character theme is shown unchanged.
        if (title.length() > 8) {
            title = title.substring(0, 8) + "...";
        }
        customTitlebar.setTilte(title);
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled, and it closes the screen; clicks with other ids
                // do nothing.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Called from each callback's parseNetworkResponse before onResponse, so it turns the raw body
     * into comment models. It returns an empty list, never null, when the JSON is null or has no
     * pageData.
     */
    private List<CommunityDynamicComment> parseNetResponse(okhttp3.Response response) {
        List<CommunityDynamicComment> commentList = new ArrayList<>();
        try {
            String response_str = response.body().string().trim();
            Logger.i("查询到社团活动评论：" + response_str);
            SocietyDynamicCommentServer server = new Gson().fromJson(response_str, SocietyDynamicCommentServer.class);
            if (null != server && null != server.getPageData() && server.getPageData().size() > 0) {
                for (SocietyDynamicComment content : server.getPageData()) {
                    // Each server record is converted to the app's comment model in server order,
                    // which the URL sets to addTime descending.
                    commentList.add(ConverntUtils.converntCommunityDynamicComment(content));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed body read is rethrown unchecked, so it leaves parseNetworkResponse as an
            // exception instead of producing a list.
            throw new RuntimeException(e);
        }
        return commentList;
    }


    private PtrClassicFrameLayout ptrClassicFrameLayout;

    private void initParams() {
        mContext = CommunityCommentActivity.this;
        host = UserManager.getInstance().getHost();
        mContent = (CommunityDynamic) getIntent().getSerializableExtra("CommunityDynamic.class.name");
    }

    /**
     * Page counter: reset to 0 by refresh, raised before each load-more request, and lowered again
     * when that request fails.
     */
    private int pageNo;

    private void initEvents() {
        //auto refresh on first open
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        }, 150);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The list is emptied and the adapter notified before the request, so old rows are
                // not shown alongside the rows rebuilt in onResponse.
                mDatas.clear();
                if (mCommentAdapter != null) {
                    mCommentAdapter.notifyDataSetChanged();
                }
                pageNo = 0;
                // The filter and sort order are carried in the path as JSON. PARAM1 becomes the
                // safe-rank value from shared preferences (default "1.0") and PARAM2 becomes the
                // post id.
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamicComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyDynamicId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE",
                        "SocietyDynamic", "1.0"))
                        .replace("PARAM2", mContent.getId() + "");
                String timestamp = new Date().getTime() + "";
                // The signature is the MD5 of the millisecond timestamp followed by the key. Both
                // sign and timestamp are sent so the server can compute the same value.
                String sign = Md5Code.createMd5Code(timestamp + "YOUR_API_KEY");
                Logger.i("构建社团动态评论sign：" + sign);
                Logger.i("构建社团动态评论timestamp：" + timestamp);
                Logger.i("构建社团动态评论url：" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<List<CommunityDynamicComment>>() {
                            @Override
                            public List<CommunityDynamicComment> parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(okhttp3.Call call, Exception e, int i) {
                                // Both the refresh and load-more states are reset so the list can
                                // be pulled or scrolled again after an error.
                                ptrClassicFrameLayout.refreshComplete();
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(List<CommunityDynamicComment> commentList, int i) {
                                // Post and title rows are added here, after onRefreshBegin cleared
                                // the list, so they sit at indexes 0 and 1 ahead of the comments.
                                buildContentAndTitle();
                                buildComment(commentList);
                                // buildContentAndTitle always adds two rows first, so this branch
                                // shows the list even when the page has no comments.
                                if (null != mDatas && mDatas.size() > 0) {
                                    mCommentListView.setVisibility(View.VISIBLE);
                                    // The adapter is created once, holding mDatas itself; later
                                    // responses only notify it because they change that same list.
                                    if (mCommentAdapter == null) {
                                        mCommentAdapter = new CommunityCommentDetailAdapter(mContext, CommunityCommentActivity.this, mDatas,CommunityCommentActivity.this);
                                        mCommentListView.setAdapter(mCommentAdapter);
                                    } else {
                                        mCommentAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mCommentListView.setVisibility(View.GONE);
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
                // The offset is page size times pageNo. With a page size of 10, the first
                // load-more asks from index 10 and the second from index 20.
                pageNo++;
                String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyDynamicComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyDynamicId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", SharedPreferenceUtils.getString(mContext, "FILE_SAFE_RANK_DEGREE",
                        "SocietyDynamic", "1.0"))
                        .replace("PARAM2", mContent.getId() + "");
                String timestamp = new Date().getTime() + "";
                String sign = Md5Code.createMd5Code(timestamp + "YOUR_API_KEY");
                Logger.i("构建社团动态评论sign：" + sign);
                Logger.i("构建社团动态评论timestamp：" + timestamp);
                Logger.i("构建社团动态评论url：" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_PAGE_SIZE * pageNo + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback<List<CommunityDynamicComment>>() {
                            @Override
                            public List<CommunityDynamicComment> parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                                return parseNetResponse(response);
                            }

                            @Override
                            public void onError(okhttp3.Call call, Exception e, int i) {
                                // Undoing the increment makes the next load-more request the same
                                // page again.
                                pageNo--;
                                ptrClassicFrameLayout.loadMoreComplete(true);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(List<CommunityDynamicComment> commentList, int i) {
                                buildComment(commentList);
                                // An empty page calls loadMoreComplete(false), which tells the
                                // layout there is nothing more to load. A non-empty page keeps
                                // load-more enabled.
                                if (null != commentList && commentList.size() > 0) {
                                    if (mCommentAdapter == null) {
                                        mCommentAdapter = new CommunityCommentDetailAdapter(mContext, CommunityCommentActivity.this, mDatas,CommunityCommentActivity.this);
                                        mCommentListView.setAdapter(mCommentAdapter);
                                    } else {
                                        mCommentAdapter.notifyDataSetChanged();
                                    }
                                    ptrClassicFrameLayout.loadMoreComplete(true);
                                } else {
                                    ptrClassicFrameLayout.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });
        // Turns on the load-more footer and lets it trigger on its own when the list is scrolled
        // to the end.
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        ptrClassicFrameLayout.setAutoLoadMoreEnable(true);
        commentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is greyed out and unclickable while the input is empty, and
                // restored to its selector background once text is typed.
                if (StringUtils.isNullOrEmpty(s.toString())) {
                    commentSend.setClickable(false);
                    commentSend.setBackgroundColor(getResources().getColor(R.color.Color_LightGrey));
                } else {
                    commentSend.setClickable(true);
                    commentSend.setBackground(getResources().getDrawable(R.drawable.common_button_selector_style));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the list has fewer than two rows. sendComment needs the
                // title row at index 1 and the adapter to insert into.
                if (StringUtils.isNullOrEmpty(commentContent.getText().toString())
                        || mCommentAdapter == null || mDatas.size() < 2) {
                    return;
                }
                // The count update and the send run only inside the login-check callback.
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The count is raised before sendComment so the title it rewrites shows
                        // the new number. The event carries the updated post so other subscribers
                        // can update their copy of the count.
                        mContent.setCommentCount(mContent.getCommentCount() + 1);
                        EventBus.getDefault().post(new CommunityDynamicEvent(mContent, CommunityDynamicEvent.UPDATE_COMMENT_COUNT));
                        sendComment();
                        // The input is cleared only after sendComment, because sendComment reads
                        // the text from this field.
                        commentContent.setText("");
                        KeyBoardUtils.closeKeybord(commentContent, mContext);
                    }
                });
            }
        });
    }

    private void sendComment() {
        //获取该用户
        host = LoginCheck.getLoginedUser();
        //构建评论
        String commentStr = StringUtils.replaceBlank(commentContent.getText().toString().trim());
        // The local comment holds the post id, the logged-in user, the trimmed text after
        // StringUtils.replaceBlank, and the current time as "yyyy-MM-dd HH:mm:ss".
        CommunityDynamicComment comment = new CommunityDynamicComment();
        comment.setActivityId(mContent.getId());
        comment.setUser(host);
        comment.setContent(commentStr);
        comment.setTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        //更新评论标题中的评论数量
        mDatas.get(1).setTitle("评论 " + mContent.getCommentCount() + " 条");
        //添加评论
        CommunityDynamicCommon communityDynamicCommon = new CommunityDynamicCommon();
        // Type 2 matches the comment rows built by buildComment, so the adapter renders it like a
        // loaded comment.
        communityDynamicCommon.setType(2);
        communityDynamicCommon.setComment(comment);
        // The comment appears before the server answers and stays whatever the outcome; a failure
        // only shows a toast.
        mCommentAdapter.addCommentToFirst(communityDynamicCommon);
        //发表到服务器
        notifyToServer(comment);
    }

    private void notifyToServer(CommunityDynamicComment comment) {
        //构建请求地址
        String timestamp = new Date().getTime() + "";
        // The access token is encrypted and every "%" in the result is replaced by "-" before it
        // goes into the URL.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // This signature also covers the raw access token: MD5 of timestamp, then token, then key.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_API_KEY");
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyDynamicComment/create" + "?sign=" + sign
                + "&accessToken=" + accessToken
                + "&timestamp=" + timestamp;
        //构建评论，内容以 JSON 字符串转义
        String params = "{\"societyDynamicId\":{\"id\":" + mContent.getId() + "},\"societyId\":"
                + mContent.getCommunity().getId() + ",\"content\":" + new Gson().toJson(comment.getContent())
                + ",\"addUser\":{\"id\":\"" + comment.getUser().getServiceId() + "\"}}";
        // Only the part before "?" is logged, so the query with token and signature stays out of
        // the log; the params are logged before encryption.
        Logger.i("构建社团动态评论url：" + url.substring(0, url.indexOf("?")) + "===>params:" + params);
        // The whole JSON body is encrypted, and "%" is replaced by "-", the same way as the token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params",params)
                .build()
                .execute(new Callback<Result>() {
                    @Override
                    public Result parseNetworkResponse(okhttp3.Response response, int i) throws Exception {
                        String strJson = response.body().string().trim();
                        Logger.i(strJson);
                        // Gson fills Result from the "success" and "data" keys of the reply.
                        Result result = new Gson().fromJson(strJson, Result.class);
                        return result;
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int i) {
                        Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Result result, int i) {
                        if (result.success) {
                            Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Reply shape for the create call; only success is read.
     */
    class Result{
        boolean success;
        String data;
    }

    /**
     * Appends one type-2 row per comment, in the order received. An empty list adds nothing, and
     * parseNetResponse never passes null.
     */
    private void buildComment(List<CommunityDynamicComment> commentList) {
        for (int j = 0; j < commentList.size(); j++) {
            CommunityDynamicCommon communityDynamicCommon = new CommunityDynamicCommon();
            communityDynamicCommon.setType(2);
            communityDynamicCommon.setComment(commentList.get(j));
            mDatas.add(communityDynamicCommon);
        }
    }

    /**
     * Adds the post row and the title row. With a comment count of 5, the title reads "评论 5 条".
     */
    private void buildContentAndTitle() {
        //放入活动信息
        CommunityDynamicCommon communityDynamicCommon = new CommunityDynamicCommon();
        communityDynamicCommon.setType(1);
        communityDynamicCommon.setCommunityActivity(mContent);
        mDatas.add(communityDynamicCommon);
        //放入评论标题
        communityDynamicCommon = new CommunityDynamicCommon();
        communityDynamicCommon.setType(3);
        communityDynamicCommon.setTitle("评论 " + mContent.getCommentCount() + " 条");
        mDatas.add(communityDynamicCommon);
    }

    private void initViews() {
        // The view ids come from activity_community_comment, which setContentView loads just
        // before.
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame_community_comment_activity);
        mCommentListView = (ListView) findViewById(R.id.list_view_community_fragment);
        commentContent = (EditText) findViewById(R.id.comment_content);
        commentSend = (Button) findViewById(R.id.comment_send);
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Only the layout itself is kept; the preview reads the item count, the image list and the
        // clicked index from it.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * 图片预览
     */
    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // Folder handed to the preview screen for saving downloaded images.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image previews just the clicked item. Several open the full list at the clicked
        // index, and an empty layout starts nothing.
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
        // Unregisters before super.onDestroy so the bus stops delivering events to this finished
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //-------------------处理评论通知---------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        // MAIN thread mode delivers the event on the UI thread, where the keyboard is opened and
        // the hint is set.
        Logger.i("[click comment button received]" + event.getMsg());
        //处理弹出键盘事件
        KeyBoardUtils.openKeybord(commentContent, mContext);
        commentContent.setHint("输入你想评论的内容");
    }
}
