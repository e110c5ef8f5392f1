/*
 * Shows one discovery-feed post with its paged first-level comments, and lets the user like,
 * report, share and comment on it. onCreate reads the post bean from the intent. initEvents then
 * fills a ListView header through the nested ViewHolder and inflateHeader, and wires
 * pull-to-refresh and load-more to the same comment-list endpoint; both write into the shared
 * beans list that DiscoverCommentAdapter renders. Writing a comment goes through
 * CommentDialogFragment and the DialogFragmentDataCallback methods, then compress and publish,
 * which puts the server's copy of the new comment at the top. Each request built here signs an MD5
 * of a timestamp plus a fixed suffix, adding the access token for the like and publish calls, and
 * encrypts its params with PasswordEncryptor, turning every '%' into '-'.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.orhanobut.logger.Logger;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;
import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.adapter.DiscoverCommentAdapter;
import net.calralix.wisdomcampus.discover.adapter.DiscoverDocListAdapter;
import net.calralix.wisdomcampus.discover.fragment.CommentDialogFragment;
import net.calralix.wisdomcampus.discover.listener.DialogFragmentDataCallback;
import net.calralix.wisdomcampus.discover.model.TopicCommentBean;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.discover.model.TopicLike;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.TopicCommentEvent;
import net.calralix.wisdomcampus.model.event.TopicContentEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;
import net.calralix.wisdomcampus.webview.tbs.DocPreviewActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帖子详情
 */
public class DiscoverCommentActivity extends BaseActivity
        implements DialogFragmentDataCallback, BGANinePhotoLayout.Delegate {

    /**
     * Intent extra key under which the caller passes the TopicContentBean shown here. initParams
     * reads it and initEvents dereferences it at once, so the extra must be present.
     */
    public static final String ITEM_BEAN = "DiscoverCommentActivity.ITEM_BEAN";

    /**
     * Set to this activity in initParams; used for toasts, Glide loads and intents throughout.
     */
    Context context;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.expand_list_view)
    ListView listView;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;
    @BindView(R.id.tv_comment_fake_button)
    TextView tvCommentFakeButton;

    DiscoverCommentAdapter adapter;
    TopicContentBean itemBean;
    /**
     * The single comment list shared by the adapter, refresh, load-more, publish and
     * onTopicComment. It is changed in place and then handed back to the adapter, so the adapter
     * and this field must stay the same instance.
     */
    List<TopicCommentBean> beans = new ArrayList<>();
    private ViewHolder holder;
    private PromptDialog promptDialog;
    /**
     * Picture path of the draft comment, set by setCommentText and returned by getCommentPic; null
     * or empty means no picture is attached.
     */
    private String commentPic;
    /**
     * Zero-based page index. The startIndex sent to the server is COMMON_PAGE_SIZE * pageNo. A
     * refresh resets it to 0, each load-more raises it before the request, and a failed load-more
     * lowers it again.
     */
    private int pageNo;
    /**
     * 1 when the last tap liked the post, 0 when it unliked it. The request thread reads this
     * field when it runs, not a copy taken at tap time.
     */
    int likeStatus; //当前操作
    /**
     * Number of comments published from this screen; updateCount adds it to the bean's
     * commentCount for display.
     */
    private int addedCommentCount;

    /**
     * Order matters here. The layout must be set before ButterKnife.bind, and initParams must load
     * itemBean before initEvents reads it. The EventBus registration is paired with the unregister
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_discover_comment);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        beans = new ArrayList<>();
        promptDialog = new PromptDialog(this);
        // The result is null when the extra is absent, and the cast fails if the extra holds
        // another Serializable type.
        itemBean = (TopicContentBean) getIntent().getSerializableExtra(ITEM_BEAN);
    }

    private void initEvents() {
        // The title comes from the post's topic, so itemBean and its topic must be non-null.
        customTitleBar.setTilte(itemBean.getTopicId().getTitle());
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finish();
            }
        });

        View header = View.inflate(context, R.layout.item_discover_comment_header, null);
        // The header is built and filled before it is added, and it stays the only header for the
        // life of the list.
        holder = new ViewHolder(header);
        inflateHeader(holder);
        // The header is added before setAdapter, which older ListView versions require for headers
        // to appear.
        listView.addHeaderView(header);

        adapter = new DiscoverCommentAdapter(context, beans, this);
        listView.setAdapter(adapter);

        // The first page is fetched by this delayed auto refresh, which runs onRefreshBegin below,
        // rather than by a direct request.
        refreshViewFrame.postDelayed(() -> refreshViewFrame.autoRefresh(), 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from the first page, so startIndex becomes 0.
                pageNo = 0;
                GetBuilder getBuilder = OkHttpUtils
                        .get()
                        .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/first");

                // The sign is the MD5 of the current millisecond timestamp plus a fixed suffix;
                // reading comments sends no access token.
                String timestamp = "" + new Date().getTime();
                String signStr = timestamp + "SIGN_SALT";
                String sign = Md5Code.createMd5Code(signStr);
                // The params value is only the post id, encrypted, with every '%' swapped for '-'.
                String paramsJsonStr = "" + itemBean.getId();

                String params = PasswordEncryptor.encrypt(paramsJsonStr).replaceAll("%", "-");
                Logger.i("请求一级评论[http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/first?" +
                        "sign=" + sign +
                        "&timestamp=" + timestamp +
                        "&params=" + params +
                        "&startIndex=" + 1 +
                        "&pageSize=" + 10 + "]");
                getBuilder.addParams("params", params);

                getBuilder
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.Callback() {
                            // Parses the body with Gson into a ReturnModel holding a comment list;
                            // onResponse receives this object and casts it back.
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String json = response.body().string();
                                Logger.i(json);
                                Gson gson = new Gson();
                                return gson.fromJson(json, new TypeToken<ReturnModel<List<TopicCommentBean>>>() {
                                }.getType());
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                e.printStackTrace();
                                refreshViewFrame.refreshComplete();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnModel<List<TopicCommentBean>> responseData = (ReturnModel<List<TopicCommentBean>>) response;
                                // Only status 200 with success and non-null data replaces the
                                // list. Status 200 with success false keeps the old list and shows
                                // no toast, while any other status shows the network error.
                                if (responseData.getStatus() == 200) {
                                    if (responseData.success && responseData.getData() != null) {
                                        beans.clear();
                                        beans.addAll(responseData.getData());
                                        adapter.onDataChanged(beans);
                                    }
                                } else {
                                    ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                }
                                // The refresh indicator is closed here and in onError, so it never
                                // stays spinning.
                                refreshViewFrame.refreshComplete();
                            }
                        });
            }
        });


        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        // Load-more uses the same endpoint and signing as refresh; pageNo rises first so the
        // request asks for the next window. For example, with a page size of 10 and pages 0 and 1
        // already shown, pageNo becomes 2 and startIndex 20.
        refreshViewFrame.setOnLoadMoreListener(() -> {
            pageNo++;
            GetBuilder getBuilder = OkHttpUtils
                    .get()
                    .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/first");

            String timestamp = "" + new Date().getTime();
            String signStr = timestamp + "SIGN_SALT";
            String sign = Md5Code.createMd5Code(signStr);
            String paramsJsonStr = "" + itemBean.getId();

            getBuilder.addParams("params", PasswordEncryptor.encrypt(paramsJsonStr).replaceAll("%", "-"));

            getBuilder
                    .addParams("sign", sign)
                    .addParams("timestamp", timestamp)
                    .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                    .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                    .build()
                    .execute(new com.zhy.http.okhttp.callback.Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            String json = response.body().string();
                            Logger.i(json);
                            Gson gson = new Gson();
                            return gson.fromJson(json, new TypeToken<ReturnModel<List<TopicCommentBean>>>() {
                            }.getType());
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Undoing the increment makes the next load-more retry the same page;
                            // loadMoreComplete(true) leaves loading more enabled.
                            pageNo--;
                            ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                            e.printStackTrace();
                            refreshViewFrame.loadMoreComplete(true);
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            ReturnModel<List<TopicCommentBean>> responseData = (ReturnModel<List<TopicCommentBean>>) response;
                            if (responseData.getStatus() == 200) {
                                // An empty or missing page marks the end of the comments, so
                                // loadMoreComplete(false) stops further loading; a status other
                                // than 200 below ends it the same way.
                                if (responseData.getData() == null || responseData.getData().size() <= 0) {
                                    refreshViewFrame.loadMoreComplete(false);
                                } else {
                                    // New rows are appended after the existing ones, keeping the
                                    // server order across pages.
                                    beans.addAll(responseData.getData());
                                    adapter.onDataChanged(beans);
                                    refreshViewFrame.loadMoreComplete(true);
                                }
                            } else {
                                ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                                refreshViewFrame.loadMoreComplete(false);
                            }
                        }
                    });
        });

        /*假评论框*/
        tvCommentFakeButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The dialog gets this activity as its context. The activity implements
                // DialogFragmentDataCallback, whose methods below receive the draft and the
                // finished comment.
                LoginCheck.checkLogin(context, () -> {
                    CommentDialogFragment dialogFragment = new CommentDialogFragment();
                    dialogFragment.setContext(context, "添加评论...");
                    dialogFragment.show(getSupportFragmentManager(), "CommentDialogFragment");
                });
            }
        });
    }

    /**
     * Pre-increments addedCommentCount before adding, so each call shows one more than the last.
     * For example, with commentCount 5, the first published comment shows 回复(6) and the second
     * 回复(7); the bean's own commentCount is left unchanged.
     */
    private void updateCount() {
        holder.tvCount
                .setText(String.format("%s",
                        "回复" + "(" + (itemBean.getCommentCount() + ++addedCommentCount) + ")"));
    }

    /**
     * Fills the header once from itemBean and attaches all of its click handlers. Which optional
     * blocks appear depends on the content, the pictures and the post type.
     */
    private void inflateHeader(ViewHolder holder) {
        User user = itemBean.getUser();
        //显示用户头像
        Glide.with(context)
                .load(user.getAvatarFilePath())
                .into(holder.ivUserAvatar);
        holder.ivUserAvatar.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(context, () -> {
                    // Opens the poster's profile, passing the User bean under the "user_class"
                    // key.
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_class", user);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                });
            }
        });
        holder.tvName.setText(user.getDisplayName());  //显示用户名称
        // addTime is parsed with the pattern yyyy-MM-dd HH:mm:ss, then turned into relative text
        // by DateUtils.friendlyDate2.
        holder.tvDesc.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(itemBean.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
        holder.tvDw.setText(user.getSchoolName());
        holder.tvCount.setText(String.format("回复(%s)", itemBean.getCommentCount()));

        // Text, picture grid, link card and document list are each shown or hidden on their own,
        // so one post can show several of them at once.
        if (!StringUtils.isNullOrEmpty(itemBean.getContent())) {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(StringUtils.replaceLine(itemBean.getContent()));
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }

        if (itemBean.getPictureList() != null && itemBean.getPictureList().size() > 0) {
            ArrayList<String> picList = itemBean.getPictureList();
            holder.bgaPhoto.setVisibility(View.VISIBLE);
            // This activity is the grid's delegate, so a tap on a picture reaches
            // onClickNinePhotoItem.
            holder.bgaPhoto.setDelegate(this);
            holder.bgaPhoto.setData(picList);
        } else {
            holder.bgaPhoto.setVisibility(View.GONE);
        }

        // Type 424 gets a link card whose title and first image come from crawling
        // itemBean.getUrl() with TextCrawler.
        if (itemBean.getType() == 424) {
            holder.urlView.setVisibility(View.VISIBLE);
            TextCrawler crawler = new TextCrawler();
            crawler.makePreview(new LinkPreviewCallback() {
                @Override
                public void onPos(SourceContent sourceContent, boolean b) {
                    // The crawl finishes asynchronously and may land after the activity is
                    // destroyed; returning early avoids touching its views or starting a Glide
                    // load for it.
                    if (isDestroyed()) {
                        return;
                    }
                    List<String> lists = sourceContent.getImages();
                    // Only the first crawled image is used as the logo; with no images the logo
                    // view keeps whatever it had.
                    if (lists != null && lists.size() > 0) {
                        Glide.with(context)
                                .load(lists.get(0))
                                .into(holder.ivUrlLogo);
                    }
                    holder.tvUrlName.setText(sourceContent.getTitle());
                    // The click handler is attached only once the preview arrives, so the card
                    // does nothing until then. It opens the post's own URL with the crawled title.
                    holder.urlView.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            Intent intent = new Intent(context, NotificationWebviewActivity.class);
                            intent.putExtra("url", itemBean.getUrl());
                            intent.putExtra("title", sourceContent.getTitle());
                            context.startActivity(intent);
                        }
                    });
                }

                @Override
                public void onPre() {
                }

            }, itemBean.getUrl());
        } else {
            holder.urlView.setVisibility(View.GONE);
        }

        // Type 423 lists the attached files. setShowClear(false) and the empty deleteViewClick
        // make the list read-only here.
        if (itemBean.getType() == 423) {
            holder.dslv.setVisibility(View.VISIBLE);
            DiscoverDocListAdapter adapter = new DiscoverDocListAdapter(context, itemBean.getFileList());
            adapter.setShowClear(false);

            holder.dslv.setAdapter(adapter);
            adapter.setClickListener(new DiscoverDocListAdapter.OnDocListClickListener() {
                @Override
                public void itemViewClick(View view, int position) {
                    LoginCheck.checkLogin(context, () -> {
                        Intent intent = new Intent(context, DocPreviewActivity.class);
                        // Passes the file entry at the tapped position as the preview path, so
                        // positions must match getFileList().
                        intent.putExtra("DocPreviewActivity.FILE_PATH", itemBean.getFileList().get(position));
                        startActivity(intent);
                    });
                }

                @Override
                public void deleteViewClick(View view, int position) {

                }
            });
        } else {
            holder.dslv.setVisibility(View.GONE);
        }

        /*举报*/
        holder.ivMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The more button opens the report popup built by showItemPop, anchored to this
                // button.
                showItemPop(v);
            }
        });

        //***** LIKE ******
        if (itemBean.isLike()) {
            holder.ivLike.setImageResource(R.mipmap.icon_liked2);
        } else {
            holder.ivLike.setImageResource(R.mipmap.icon_like2);
        }
        holder.tvLike.setText(String.format(Locale.getDefault(), "%d", itemBean.getLikeCount()));
        // Likes update the screen first. The icon and count flip at once and a TopicContentEvent
        // carrying the updated bean goes out; only then is the request sent on a new thread. A tap
        // on a liked post sends likeStatus 0, and one on an unliked post sends 1.
        holder.rlLike.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(context, () -> {
                    if (itemBean.isLike()) {
                        likeStatus = 0;
                        itemBean.deleteLikeCount();
                        holder.ivLike.setImageResource(R.mipmap.icon_like2);

                        holder.tvLike.setText(String.format(Locale.getDefault(), "%d", itemBean.getLikeCount()));
                    } else {
                        likeStatus = 1;
                        itemBean.addLikeCount();
                        holder.ivLike.setImageResource(R.mipmap.icon_liked2);

                        holder.tvLike.setText(String.format(Locale.getDefault(), "%d", itemBean.getLikeCount()));
                    }

                    // Other EventBus subscribers get the changed bean before the server confirms
                    // it.
                    EventBus.getDefault().post(new TopicContentEvent(3, 0, itemBean));

                    // The sign here also includes the access token, and params carry a TopicLike
                    // with the post id, the logged-in user's service id and likeStatus, all
                    // encrypted into the query string.
                    new Thread(() -> {
                        User loginedUser = LoginCheck.getLoginedUser();
                        String timestamp = "" + new Date().getTime();
                        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT";
                        String sign = Md5Code.createMd5Code(signStr);
                        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        TopicLike topicLike = new TopicLike();
                        topicLike.setModelId(itemBean.getId());
                        topicLike.setUserId(loginedUser.getServiceId());
                        topicLike.setLike(likeStatus);
                        String url = "http://203.0.113.10/wds-zhxy-appServer/" +
                                "zhxyapp/topic/like/content?" +
                                "sign=" + sign +
                                "&accessToken=" + accessToken +
                                "&timestamp=" + timestamp +
                                "&params=" + PasswordEncryptor.encrypt((new Gson()).toJson(topicLike)).replaceAll("%", "-");
                        OkHttpUtils.post().url(url)
                                .build()
                                .execute(new com.zhy.http.okhttp.callback.Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        String json = response.body().string().trim();
                                        Gson gson = new Gson();
                                        return gson.fromJson(json, ReturnModel.class);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        e.printStackTrace();
                                        // On failure the display flips the other way, chosen by
                                        // itemBean.isLike() as it stands at that moment, and the
                                        // event is posted again so listeners see the bean after
                                        // this second change.
                                        if (itemBean.isLike()) {
                                            itemBean.deleteLikeCount();
                                            holder.ivLike.setImageResource(R.mipmap.icon_like2);
                                        } else {
                                            itemBean.addLikeCount();
                                            holder.ivLike.setImageResource(R.mipmap.icon_liked2);
                                        }
                                        holder.tvLike.setText(String.format(Locale.getDefault(), "%d", itemBean.getLikeCount()));
                                        EventBus.getDefault().post(new TopicContentEvent(3, 0, itemBean));
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        // Success is only logged; the updated state stays as it is
                                        // and the response status is not checked.
                                        ReturnModel<TopicLike> responseData = (ReturnModel<TopicLike>) response;
                                        Logger.i(responseData.toString());
                                    }
                                });
                    }).start();
                });
            }
        });

        /*评论数*/
        holder.tvComment.setText(String.format(Locale.getDefault(), "%d", itemBean.getCommentCount()));
        // Tapping the comment count does nothing; comments are started from the bottom fake
        // button.
        holder.rlComment.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
            }
        });

        /*分享*/
        holder.rlShare.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Shares the app's download_text string, not anything from this post.
                String link = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", link);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Returns the draft as the fake button shows it, including any "[图片]" prefix added by
     * setCommentText.
     */
    @Override
    public String getCommentText() {
        return tvCommentFakeButton.getText().toString();
    }

    @Override
    public String getCommentPic() {
        return commentPic;
    }

    /**
     * Stores the picture path and mirrors the draft on the fake button, adding a prefix when a
     * picture is attached. For example, the text "hi" with a picture shows "[图片]hi"; with no
     * picture it shows "hi".
     */
    @Override
    public void setCommentText(String commentText, String commentPic) {
        this.commentPic = commentPic;
        if (StringUtils.isNullOrEmpty(this.commentPic)) {
            tvCommentFakeButton.setText(commentText);
        } else {
            tvCommentFakeButton.setText(String.format("%s", "[图片]" + commentText));
        }
    }

    /**
     * Shows the loading prompt before compression. Each later outcome (a compress failure, a
     * request error or a response) dismisses it.
     */
    @Override
    public void commentResult(String content, String picturePath) {
        promptDialog.showLoading("发布中...");
        compress(content, picturePath);
    }

    /**
     * With a picture, the file is compressed by Luban (max size 250, height 1920, width 1080, gear
     * 4) and each result is added to the form before publish. Without one, publish runs at once
     * with an empty form. For example, a compressed /x/y/a.jpg is sent under form key "0" as
     * "wds_a.jpg".
     */
    @SuppressLint("CheckResult")
    private void compress(String content, String picturePath) {
        PostFormBuilder formBuilder = OkHttpUtils.post();

        List<File> files = new ArrayList<>();
        if (!StringUtils.isNullOrEmpty(picturePath)) {
            File file = new File(picturePath);
            files.add(file);
            Logger.i("origin file:" + picturePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            Luban.compress(context, files)
                    .setMaxSize(250)
                    .setMaxHeight(1920)
                    .setMaxWidth(1080)
                    .putGear(4)
                    .asListObservable()
                    .subscribe(fileArray -> {
                        for (int i = 0; i < fileArray.size(); i++) {
                            String originPath = fileArray.get(i).getAbsolutePath();
                            // The file name is everything after the last '/'.
                            String fileName = originPath.substring(originPath.lastIndexOf("/") + 1, originPath.length());
                            formBuilder.addFile("" + i, "wds_" + fileName, fileArray.get(i));
                            Logger.i("compress file:" + originPath + " <===> size:" + PictureUtil.getDataSize(fileArray.get(i).length()));
                        }
                        publish(content, formBuilder);
                    }, throwable -> {
                        throwable.printStackTrace();
                        promptDialog.dismiss();
                        ToastUtils.makeToast(context, "发布失败!");
                    });
        } else {
            publish(content, formBuilder);
        }
    }

    /**
     * Builds the new comment as a TopicCommentBean that points at this post by id, signs the
     * request with the access token, and posts it as multipart along with any compressed picture.
     * The comment JSON and the upload directory name each travel encrypted in the query string.
     */
    private void publish(String content, PostFormBuilder formBuilder) {
        // The logged-in user is needed twice: for the addUser id sent now and as the local user
        // attached to the returned comment.
        final User loginedUser = LoginCheck.getLoginedUser();
        TopicCommentBean commentBean = new TopicCommentBean();
        commentBean.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

        SchoolBaseUser addUser = new SchoolBaseUser();
        addUser.setId(loginedUser.getServiceId());
        commentBean.setAddUser(addUser);

        commentBean.setLikeCount(0);
        commentBean.setComment(content);
        TopicContentBean topicContentBean = new TopicContentBean();
        topicContentBean.setId(itemBean.getId());
        commentBean.setContentId(topicContentBean);
        commentBean.setLikeUser("");
        commentBean.setLikeCount(0);
        commentBean.setReplyTotal(0);
        commentBean.setVisibility(1);
        commentBean.setSequence(0);

        String commentJSON = new Gson().toJson(commentBean);
        Logger.i("未加密params：" + commentJSON);
        String timestamp = "" + new Date().getTime();
        String signStr = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT";
        String sign = Md5Code.createMd5Code(signStr);
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String url = "http://203.0.113.10/wds-zhxy-appServer/" +
                "zhxyapp/topic/comment/save/first?" +
                "sign=" + sign +
                "&accessToken=" + accessToken +
                "&timestamp=" + timestamp +
                "&dir=" + PasswordEncryptor.encrypt("upload.topic").replaceAll("%", "-") +
                "&params=" + PasswordEncryptor.encrypt(commentJSON).replaceAll("%", "-");
        // the access token is left out of the log
        Logger.i("发布一级评论：" + url.replace("&accessToken=" + accessToken, ""));
        formBuilder.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // A null body yields null, which onResponse then receives.
                        if (response.body() != null) {
                            String json = response.body().string().trim();
                            Logger.i("发布一级评论返回值:" + json);
                            Gson gson = new Gson();
                            return gson.fromJson(json, new TypeToken<ReturnModel<TopicCommentBean>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.dismiss();
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "发布失败!");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismiss();
                        ReturnModel<TopicCommentBean> responseData = (ReturnModel<TopicCommentBean>) response;
                        if (responseData.getStatus() == 200 && responseData.success) {
                            TopicCommentBean responseBean = responseData.getData();
                            responseBean.setLocalUser(loginedUser);
                            // The server's copy goes to the top of the list with the logged-in
                            // user attached locally, then updateCount raises the header count by
                            // one.
                            beans.add(0, responseBean);
                            adapter.notifyDataSetChanged();
                            updateCount();
                            ToastUtils.makeToast(context, "发布成功!");
                        } else {
                            ToastUtils.makeToast(context, "发布失败!");
                        }
                    }
                });
    }

    //**************** 图片组件 ****************//
    private BGANinePhotoLayout mCurrentClickNpl;

    /**
     * Remembers which grid was tapped; photoPreviewWrapper reads the tapped item and position from
     * it.
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position,
                                     String model, List<String> models) {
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
        // Preview downloads are saved under WisdomCampus/Download on external storage.
        File downLoadFile = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");

        // One picture opens a single preview and several open a gallery at the tapped position; an
        // empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downLoadFile, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downLoadFile,
                    mCurrentClickNpl.getData(),
                    mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    /**
     * Runs on the main thread. Status 1 swaps the first comment in beans whose id matches for the
     * event's bean, at the same position so the order is kept; other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicComment(TopicCommentEvent event) {
        if (event == null) {
            return;
        }
        if (event.getStatus() == 1) {
            for (int i = 0; i < beans.size(); i++) {
                TopicCommentBean commentBean = beans.get(i);
                if (commentBean != null && commentBean.getId() == event.getCommentBean().getId()) {
                    beans.remove(i);
                    beans.add(i, event.getCommentBean());
                    adapter.onDataChanged(beans);
                    break;
                }
            }
        }
    }

    /**
     * Pairs with the register in onCreate, so EventBus keeps no reference to a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //**************** 举报 ****************//
    private void showItemPop(View view) {
        // Anchors a one-item popup 15dp from the left and just below the tapped view, using the
        // view's on-screen position.
        int[] arrayOfInt = new int[2];
        view.getLocationOnScreen(arrayOfInt);
        int x = CustomTitlebar.dp2px(context, 15);

        int y = arrayOfInt[1] + view.getHeight();

        PopModel popModel = new PopModel();
        popModel.setItemDesc("举报");

        List<PopModel> modelList = new ArrayList<>();
        modelList.add(popModel);

        PopCommon popCommon = new PopCommon(this, modelList, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The only item, index 0, opens a dialog that lists six report reasons.
                if (position == 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(DiscoverCommentActivity.this, android.R.layout.simple_list_item_1) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final TextView view = (TextView) super.getView(position, convertView, parent);
                            // Overrides the default row text colour so the reasons match the app's
                            // font colour.
                            view.setTextColor(getResources().getColor(R.color.normal_font_color));
                            return view;
                        }
                    };
                    adapter.add("泄露隐私");
                    adapter.add("人身攻击");
                    adapter.add("淫秽色情");
                    adapter.add("垃圾广告");
                    adapter.add("敏感信息");
                    adapter.add("其他");

                    ListView myListView = new ListView(DiscoverCommentActivity.this);
                    myListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Converts 8dp to pixels, rounded to the nearest whole pixel. For example, a
                    // density of 2.0 gives 16.5, which is truncated to 16.
                    int listViewPadding = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                    myListView.setPadding(0, listViewPadding, 0, listViewPadding);
                    myListView.setDividerHeight(0);
                    myListView.setAdapter(adapter);

                    final MaterialDialog materialDialog = new MaterialDialog(DiscoverCommentActivity.this)
                            .setTitle("选择举报原因")
                            .setContentView(myListView)
                            .setCanceledOnTouchOutside(true);
                    materialDialog.show();

                    // Picking a reason files a SafeReport against tb_topic_content with this
                    // post's id, sends it through ReportUtils, and closes the dialog.
                    myListView.setOnItemClickListener((parent1, view1, position1, id1) -> {
                        SafeReport safeReport = new SafeReport();
                        safeReport.setAddTime(new Date());
                        String reson = adapter.getItem(position1);
                        safeReport.setReason(reson.intern());
                        safeReport.setResourceName("tb_topic_content");
                        safeReport.setResourceId("" + itemBean.getId());
                        ReportUtils.report(DiscoverCommentActivity.this, safeReport);

                        materialDialog.dismiss();
                    });
                }
            }

            @Override
            public void onDismiss() {
            }
        });

        popCommon.showPop(view, x, y);
    }

    static class ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.iv_more)
        ImageView ivMore;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.bga_photo)
        BGANinePhotoLayout bgaPhoto;
        @BindView(R.id.tv_dw)
        TextView tvDw;
        @BindView(R.id.iv_like)
        ImageView ivLike;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.rl_like)
        RelativeLayout rlLike;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.rl_comment)
        RelativeLayout rlComment;
        @BindView(R.id.rl_share)
        RelativeLayout rlShare;
        @BindView(R.id.iv_user_avatar)
        ImageView ivUserAvatar;
        @BindView(R.id.iv_url_logo)
        ImageView ivUrlLogo;
        @BindView(R.id.tv_url_name)
        TextView tvUrlName;
        @BindView(R.id.url_view)
        RelativeLayout urlView;
        @BindView(R.id.dslv)
        DisabledScrollListView dslv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
