/*
 * Shows one topic comment with its second-level replies, and lets the user reply to it and like
 * it. The comment arrives serialized in the intent under COMMENT_BEAN and fills a list header. A
 * pull-to-refresh frame loads replies page by page into the beans list, and
 * DiscoverCommentDetailAdapter displays that same list. Replies go through CommentDialogFragment
 * and the DialogFragmentDataCallback methods: the dialog reads and writes the draft shown on the
 * fake button, then commentResult compresses any picture and publish posts the reply, which is
 * inserted at the top. Taps on the nine-photo grid open a photo preview.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.adapter.DiscoverCommentDetailAdapter;
import net.calralix.wisdomcampus.discover.fragment.CommentDialogFragment;
import net.calralix.wisdomcampus.discover.listener.DialogFragmentDataCallback;
import net.calralix.wisdomcampus.discover.model.TopicCommentBean;
import net.calralix.wisdomcampus.discover.model.TopicCommentReplyBean;
import net.calralix.wisdomcampus.discover.model.TopicLike;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.TopicCommentEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 话题评论详情页
 *
 */
public class DiscoverCommentDetailActivity extends BaseActivity implements DialogFragmentDataCallback,
        BGANinePhotoLayout.Delegate {

    //携带参数
    public static final String COMMENT_BEAN = "DiscoverCommentDetailActivity.COMMENT_BEAN";

    //标题栏
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;
    @BindView(R.id.tv_comment_fake_button)
    TextView tvCommentFakeButton;

    private Context context;
    private TopicCommentBean commentBean;
    /**
     * Zero-based page index; each request sends startIndex = COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo;
    /**
     * The adapter is built around this same list instance, so the list is changed in place and
     * never replaced.
     */
    private List<TopicCommentReplyBean> beans = new ArrayList<>();
    private DiscoverCommentDetailAdapter adapter;
    /**
     * The grid last tapped; photoPreviewWrapper reads its items and click position.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    /**
     * Path of the picture attached to the current draft, set by setCommentText; it is empty or
     * null when there is no picture.
     */
    private String commentPic;
    /**
     * The user a new reply is addressed to. It starts as the comment's author, setReplyUser can
     * change it, and the fake button resets it to the author.
     */
    private User commonReplyUser;
    /**
     * Kept so updateCount can rewrite the header's reply count after a post.
     */
    private ViewHolder headHolder;
    /**
     * The value sent in the like request: 1 to like, 0 to unlike, set just before the request
     * thread starts.
     */
    private int likeStatus;
    private PromptDialog promptDialog;
    /**
     * Replies posted from this screen, added to the server's reply total shown in the header.
     */
    private int postedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_comment_detail);
        // Binding must happen before initParams and initEvents, because both of them use the bound
        // views.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        // The intent must carry a TopicCommentBean; without it commentBean is null and the next
        // line throws.
        commentBean = (TopicCommentBean) getIntent().getSerializableExtra(COMMENT_BEAN);
        commonReplyUser = commentBean.getLocalUser();
    }

    private void initEvents() {

        //标题栏左侧按钮关闭页面
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        //添加head
        View headView = View.inflate(context, R.layout.item_discover_comment_detail_header, null);
        // The header is filled before it is added. It is also added before setAdapter, which older
        // ListView versions require.
        headHolder = new ViewHolder(headView);
        inflateHeader(headHolder);
        listView.addHeaderView(headView);

        // The adapter receives this activity twice, as a DialogFragmentDataCallback and as the
        // photo-grid delegate.
        adapter = new DiscoverCommentDetailAdapter(context, beans, this, commentBean.getLocalUser(), this);
        listView.setAdapter(adapter);

        //下拉刷新设置
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after a 150 ms delay. It triggers onRefreshBegin, which performs the first
                // load of replies.
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        //下拉刷新逻辑
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always starts again from the first page.
                pageNo = 0;

                GetBuilder builder = OkHttpUtils.get()
                        .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/second");
                // Current time in milliseconds, sent as timestamp and also hashed into sign.
                String ts = new Date().getTime() + "";
                // The list request is signed with only the timestamp and a fixed suffix; no access
                // token is involved.
                String sign = Md5Code.createMd5Code(ts + "SIGN_SALT_PLACEHOLDER");
                // The comment id is encrypted, and every '%' in the result is replaced by '-', as
                // in all the encrypted query values in this class.
                String params = PasswordEncryptor.encrypt(commentBean.getId() + "").replaceAll("%", "-");
                // This URL is only written to the log. The request itself uses the parameters
                // added below.
                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/second?sign="
                        + sign + "&timestamp=" + ts
                        + "&params=" + params
                        + "&startIndex=" + 1 + "&pageSize=" + 10;
                Logger.i("请求二级评论[" + url + "]");
                builder.addParams("params", params);
                builder.addParams("sign", sign)
                        .addParams("timestamp", ts)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The body is read once and converted with Gson into a ReturnModel
                                // holding a reply list; onResponse gets that object back and casts
                                // it.
                                String strJson = response.body().string();
                                Logger.i(strJson);
                                Gson gson = new Gson();
                                return gson.fromJson(strJson, new TypeToken<ReturnModel<List<TopicCommentReplyBean>>>() {
                                }.getType());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                                // refreshComplete is called on both error and response, so the
                                // refresh header always closes.
                                refreshViewFrame.refreshComplete();

                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnModel<List<TopicCommentReplyBean>> result = (ReturnModel<List<TopicCommentReplyBean>>) response;
                                // The list is replaced only when the status is 200, success is
                                // true and data is non-null. With status 200 but success false,
                                // the old list stays and no toast appears.
                                if (result.getStatus() == 200) {
                                    if (result.success) {
                                        if (result.getData() != null) {
                                            beans.clear();
                                            beans.addAll(result.getData());
                                            adapter.onDataChanged(beans);
                                        }
                                    }
                                } else {
                                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                }
                                refreshViewFrame.refreshComplete();
                            }
                        });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false refuses pull gestures from the user.
                return false;
            }
        });

        //支持上拉加载更多
        refreshViewFrame.setLoadMoreEnable(true);
        // 自动加载更多
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page index is advanced before the request. For example, with a page size of
                // 10, the second load-more sends startIndex 20.
                pageNo++;
                GetBuilder builder = OkHttpUtils.get()
                        .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/second");
                String ts = new Date().getTime() + "";
                String sign = Md5Code.createMd5Code(ts + "SIGN_SALT_PLACEHOLDER");
                String params = PasswordEncryptor.encrypt(commentBean.getId() + "").replaceAll("%", "-");
                builder.addParams("params", params);
                builder.addParams("sign", sign)
                        .addParams("timestamp", ts)
                        .addParams("startIndex", (Constant.COMMON_PAGE_SIZE * pageNo) + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String strJson = response.body().string();
                                Logger.i(strJson);
                                Gson gson = new Gson();
                                return gson.fromJson(strJson, new TypeToken<ReturnModel<List<TopicCommentReplyBean>>>() {
                                }.getType());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                                // Rolls the page back after a failure, so the next load-more asks
                                // for the same page again.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);

                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnModel<List<TopicCommentReplyBean>> result = (ReturnModel<List<TopicCommentReplyBean>>) response;
                                if (result.getStatus() == 200) {
                                    // An empty or missing page calls loadMoreComplete(false),
                                    // which reports that there is nothing more to load.
                                    if (result.getData() != null && result.getData().size() > 0) {
                                        beans.addAll(result.getData());
                                        adapter.onDataChanged(beans);
                                        refreshViewFrame.loadMoreComplete(true);
                                    } else {
                                        refreshViewFrame.loadMoreComplete(false);
                                    }
                                } else {
                                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                    refreshViewFrame.loadMoreComplete(false);
                                }
                            }
                        });
            }
        });

        tvCommentFakeButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Replies started from the bottom button always go to the comment's
                        // author, whatever setReplyUser set before.
                        commonReplyUser = commentBean.getLocalUser();
                        CommentDialogFragment fragment = new CommentDialogFragment();
                        // The dialog hint reads "reply @" followed by the display name of the user
                        // being replied to.
                        fragment.setContext(context, "回复@" + commonReplyUser.getDisplayName());
                        fragment.show(getSupportFragmentManager(), "DiscoverCommentDetailActivity");
                    }
                });
            }
        });
    }

    private void inflateHeader(final ViewHolder holder) {
        Glide.with(context).load(commentBean.getLocalUser().getAvatarFilePath()).into(holder.ivAvatar);
        holder.ivAvatar.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        // UserProfileActivity reads the user from this "user_class" key.
                        bundle.putSerializable("user_class", commentBean.getLocalUser());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

            }
        });
        holder.tvName.setText(commentBean.getLocalUser().getAlias());
        // addTime must match the pattern yyyy-MM-dd HH:mm:ss before it is turned into a friendly
        // relative time.
        holder.tvTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(commentBean.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
        // An empty comment text or an empty picture list hides its view rather than leaving a
        // blank space.
        if (!StringUtils.isNullOrEmpty(commentBean.getComment())) {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(commentBean.getComment());
        } else {
            holder.tvComment.setVisibility(View.GONE);
        }
        if (commentBean.getPicList() != null && commentBean.getPicList().size() > 0) {
            holder.bgaPhoto.setVisibility(View.VISIBLE);
            holder.bgaPhoto.setDelegate(this);
            holder.bgaPhoto.setData(commentBean.getPicList());
        } else {
            holder.bgaPhoto.setVisibility(View.GONE);
        }
        // Shows the server's reply total; updateCount later adds any replies posted from this
        // screen.
        holder.tvCount.setText(String.format("%s", "回复(" + commentBean.getReplyTotal() + ")"));
        if (commentBean.isLike()) {
            holder.ivLike.setImageResource(R.mipmap.icon_liked2);
        } else {
            holder.ivLike.setImageResource(R.mipmap.icon_like2);
        }
        holder.tvLike.setText(commentBean.getLikeCount() + "");
        holder.rlLike.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The bean, icon and count change at once, before the server answers. The
                        // local like state decides whether this tap is a like or an unlike.
                        if (commentBean.isLike()) {
                            likeStatus = 0;
                            commentBean.deleteLikeCount();
                            holder.ivLike.setImageResource(R.mipmap.icon_like2);
                            holder.tvLike.setText(commentBean.getLikeCount() + "");
                        } else {
                            likeStatus = 1;
                            commentBean.addLikeCount();
                            holder.ivLike.setImageResource(R.mipmap.icon_liked2);
                            holder.tvLike.setText(commentBean.getLikeCount() + "");
                        }
                        // Broadcasts the changed commentBean so that subscribers on other screens
                        // can update their copy.
                        EventBus.getDefault().post(new TopicCommentEvent(1, commentBean));
                        // The request is built on a new thread. Its result is only logged, and a
                        // failure only prints a stack trace, so the local like state is never
                        // rolled back.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                User user = LoginCheck.getLoginedUser();
                                String ts = new Date().getTime() + "";
                                // Unlike the list request, this sign also hashes the access token
                                // between the timestamp and the fixed suffix.
                                String sign = Md5Code.createMd5Code(ts + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                                String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                                TopicLike topicLike = new TopicLike();
                                topicLike.setModelId(commentBean.getId());
                                topicLike.setUserId(user.getServiceId());
                                topicLike.setLike(likeStatus);
                                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/comment?sign=" + sign
                                        + "&accessToken=" + token
                                        + "&timestamp=" + ts
                                        + "&params=" + PasswordEncryptor.encrypt(new Gson().toJson(topicLike)).replaceAll("%", "-");
                                OkHttpUtils.post()
                                        .url(url)
                                        .build()
                                        .execute(new Callback() {

                                            @Override
                                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                                String data = response.body().string().trim();
                                                Gson gson = new Gson();
                                                return gson.fromJson(data, ReturnModel.class);
                                            }

                                            @Override
                                            public void onError(Call call, Exception error, int id) {
                                                error.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(Object response, int id) {
                                                ReturnModel<?> result = (ReturnModel<?>) response;
                                                Logger.i(result.toString());
                                            }
                                        });
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * 通过Dialog获取输入框里面的文本
     *
     * @return 返回输入框的文本
     */
    @Override
    public String getCommentText() {
        // Returns the button's text as it stands, including the picture marker prefix when
        // setCommentText added one.
        return tvCommentFakeButton.getText().toString();
    }

    @Override
    public String getCommentPic() {
        return commentPic;
    }

    @Override
    public void setCommentText(String commentText, String path) {
        // The picture path is stored separately, so getCommentPic can hand it back to the dialog
        // later.
        commentPic = path;
        if (StringUtils.isNullOrEmpty(commentPic)) {
            tvCommentFakeButton.setText(commentText);
        } else {
            // With a picture attached, the draft shown on the button starts with the "[图片]"
            // marker.
            tvCommentFakeButton.setText(String.format("%s", "[图片]" + commentText));
        }
    }

    /**
     * 点击某条回复时，设置被回复人
     *
     * @param replyUser 被回复人
     */
    public void setReplyUser(User replyUser) {
        commonReplyUser = replyUser;
    }

    private void updateCount() {
        postedCount++;
        // For example, a reply total of 5 and two posts from this screen make the header show 7.
        headHolder.tvCount.setText(String.format("%s", "回复(" + (commentBean.getReplyTotal() + postedCount) + ")"));
    }

    /**
     * 发布评论内容，如果评论有图片要先压缩图片，然后再去发布
     *
     * @param comment 评论内容
     * @param picPath 评论图片文件
     */
    @Override
    public void commentResult(final String comment, final String picPath) {
        // The loading dialog is dismissed on every way out: a compression error, a request error
        // or a response.
        promptDialog.showLoading("发布中...");
        compress(comment, picPath);
    }


    private void compress(final String comment, String picPath) {
        final PostFormBuilder post = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        // Without a picture, the empty form builder goes straight to publish, so the request
        // carries no file part.
        if (!StringUtils.isNullOrEmpty(picPath)) {
            //图片压缩
            File file = new File(picPath);
            files.add(file);
            Logger.i("origin file:" + picPath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            // Compresses the picture to at most 250 KB and at most 1080 by 1920 pixels; results
            // arrive in the first Consumer and failures in the second.
            Luban
                    .compress(context, files)
                    .setMaxSize(250)                // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(Luban.CUSTOM_GEAR)     // use CUSTOM GEAR compression mode
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            // Each compressed file becomes a form part named by its index ("0",
                            // "1" and so on). A path like /a/b/c.jpg is uploaded as wds_c.jpg.
                            for (int i = 0; i < files.size(); i++) {
                                String filePath = files.get(i).getAbsolutePath();
                                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                                post.addFile("" + i, "wds_" + fileName, files.get(i));
                                Logger.i("compress file:" + filePath + " <===> size:" + PictureUtil.getDataSize(files.get(i).length()));
                            }
                            // Publishing starts only after compression has finished, so the files
                            // are already attached to post.
                            publish(comment, post);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            promptDialog.dismiss();
                            ToastUtils.makeToast(context, "发布失败!");
                        }
                    });

        } else {
            publish(comment, post);

        }
    }

    /**
     * 发布二级评论，同时上传图片。
     *
     * @param comment 评论内容
     * @param post    携带图片的请求
     */
    private void publish(String comment, PostFormBuilder post) {
        // The sender is the logged-in user; the receiver is whatever commonReplyUser holds at this
        // point.
        final User user = LoginCheck.getLoginedUser();
        final TopicCommentReplyBean bean = new TopicCommentReplyBean();
        // The parent comment is passed as a whole object, and Gson serializes it into params.
        bean.setCommentId(commentBean);
        bean.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        //发布人和被回复人
        SchoolBaseUser addUser = new SchoolBaseUser();
        addUser.setId(user.getServiceId());
        bean.setAddUser(addUser);
        SchoolBaseUser replyUser = new SchoolBaseUser();
        replyUser.setId(commonReplyUser.getServiceId());
        bean.setReplyUser(replyUser);
        bean.setLikeCount(0);
        bean.setComment(comment);
        bean.setLikeCount(0);
        bean.setVisibility(1);
        bean.setSequence(0);
        String params = new Gson().toJson(bean);
        Logger.i("未加密params：" + params);
        String ts = new Date().getTime() + "";
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signed, encrypted values (sign, token, timestamp, upload dir and params) all travel
        // in the query string, while the picture goes in the multipart body.
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/save/second?sign=" + Md5Code.createMd5Code(ts + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER")
                + "&accessToken=" + token
                + "&timestamp=" + ts
                + "&dir=" + PasswordEncryptor.encrypt("upload.topic").replaceAll("%", "-")
                + "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        // Only the part before '?' is logged, so the token and params stay out of the log.
        Logger.i("发布二级评论：" + url.substring(0, url.indexOf("?")));
        post.url(url).addHeader("Content-Type", "multipart/form-data").build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String data = response.body().string().trim();
                Logger.i("发布二级评论返回值:" + data);
                Gson gson = new Gson();
                return gson.fromJson(data, new TypeToken<ReturnModel<TopicCommentReplyBean>>() {
                }.getType());
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                promptDialog.dismiss();
                error.printStackTrace();
                ToastUtils.makeToast(context, "发布失败!");
            }

            @Override
            public void onResponse(Object response, int id) {
                promptDialog.dismiss();
                ReturnModel<TopicCommentReplyBean> result = (ReturnModel<TopicCommentReplyBean>) response;
                // Both a 200 status and success are required; anything else counts as a failed
                // post.
                if (result.getStatus() == 200 && result.success) {
                    TopicCommentReplyBean returnBean = result.getData();
                    // The returned bean gets the local User objects for sender and receiver;
                    // commonReplyUser is read when the response arrives, not when the request was
                    // built.
                    returnBean.setLocalAddUser(user);
                    returnBean.setLocalReplyUser(commonReplyUser);
                    // The new reply is inserted at index 0, above the loaded pages.
                    beans.add(0, returnBean);
                    adapter.onDataChanged(beans);
                    updateCount();
                    ToastUtils.makeToast(context, "发布成功!");
                } else {
                    ToastUtils.makeToast(context, "发布失败!");
                }
            }
        });
    }


    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Remembers which grid was tapped, whether in the header or in a list row passed through
        // the adapter.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }

        // Pictures saved from the preview go to WisdomCampus/Download on external storage.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");

        // One item opens a single-photo preview. Several items open the whole set at the tapped
        // position, and an empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    //绑定控件（优化ListView）
    static class ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView ivAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.bga_photo)
        BGANinePhotoLayout bgaPhoto;
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.iv_like)
        ImageView ivLike;
        @BindView(R.id.rl_like)
        RelativeLayout rlLike;

        /**
         * Fills the annotated fields from the given view through ButterKnife, matching them by
         * their ids.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
