/*
 * Shows one discussion topic taken from the launching Intent: a header with title, description,
 * blurred cover and logo, a follow button, and a paged list of the topic's posts. At start it
 * fetches the logged-in user's follow records to set the button, and loadFinish keeps the button
 * from toggling until that answer arrives or no user is logged in. Posts load through an automatic
 * refresh that replaces the list and an auto load-more that appends the next page; every request
 * is a GET signed with an MD5 of the timestamp and SIGN_KEY. Edited posts arrive over EventBus and
 * replace their row, and photo-grid taps open a preview.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.adapter.DiscoverDetailAdapter;
import net.calralix.wisdomcampus.discover.model.TopicBean;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.discover.model.TopicUser;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.widget.AppBarStateChangeListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.TopicContentEvent;
import net.calralix.wisdomcampus.supermarket.utils.ViewUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BGANinePhotoLayout.Delegate because the activity passes itself to
 * DiscoverDetailAdapter, which routes photo-grid taps back to onClickNinePhotoItem.
 */
public class DiscoverDetailActivity extends AppCompatActivity implements BGANinePhotoLayout.Delegate{

    /** 话题数据的Intent键 */
    public static final String GALLERY_BEAN = "DiscoverDetailActivity.GALLERY_BEAN";

    /**
     * Query template for one page of posts; PARAM1 is replaced with the topic id and PARAM2 with
     * schoolId through replaceAll, and paging comes from the startIndex and pageSize query
     * parameters added per request.
     */
    private static final String TOPIC_CONTENT_PAGE = "http://203.0.113.10/wds-zhxy-appServer/core/TopicContent/page/SelfDefinedSearch/{\"and_=_topicId.id\":PARAM1,\"and_=_visibility\":1,\"and_=_schoolId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
    /**
     * Template for the user's follow records; PARAM1, already inside quotes, is replaced with the
     * logged-in user's service id.
     */
    private static final String TOPIC_USER_LIST = "http://203.0.113.10/wds-zhxy-appServer/core/TopicUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\"}/";
    /**
     * Single endpoint for both following and unfollowing; the attention parameter (1 or 0) picks
     * the action.
     */
    private static final String ZHXYAPP_TOPIC_ATTENTION = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/attention";
    /**
     * Appended to the timestamp (and in attentionTopic also to the access token) before MD5
     * hashing to build the sign parameter.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.sdv_blur_bg)
    SimpleDraweeView sdvBlurBg;
    @BindView(R.id.fix_status_bar)
    View fixStatusBar;
    @BindView(R.id.sdv_topic_logo)
    SimpleDraweeView sdvTopicLogo;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.refresh_view_frame)
    PtrClassicFrameLayout refreshViewFrame;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.title_bar_bg)
    View titleBarBg;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Topic shown by this screen, read from the Intent in initParams; initEvents dereferences it
     * at once, so the Intent must carry it under GALLERY_BEAN.
     */
    TopicBean bean;
    DiscoverDetailAdapter adapter;
    Context context;
    RecyclerAdapterWithHF mAdapter;

    /**
     * Post list shared with the adapter; a refresh swaps in a new list object, so every change is
     * pushed back through adapter.onDataChanged.
     */
    List<TopicContentBean> beans = new ArrayList<>();
    /**
     * 学校id
     */
    int schoolId;

    /**
     * Changed only after the server confirms a toggle, or when the follow lookup finds this topic.
     */
    boolean isAttention = false;//默认是未关注

    /**
     * Snapshot of login state, refreshed on each tap of the follow button.
     */
    boolean isLogin = false;//登陆状态

    //page索引从零开始
    private int pageNo = 0;
    /**
     * Grid the user last tapped, kept so photoPreviewWrapper knows which photos to show.
     */
    private BGANinePhotoLayout mCurrentClickNpl;
    /**
     * Becomes true once the follow lookup has answered or no user is logged in; a failed lookup
     * leaves it false so the next tap retries the lookup.
     */
    boolean loadFinish = false;//防止未知错误提前加入话题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work so edit events are received for the whole life of the
        // screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_discover_detail);
        ButterKnife.bind(this);
        // From API 19 the status bar is translucent, and from Lollipop the content is laid out
        // behind a transparent status bar, which the fixStatusBar view then covers and fades with
        // the title bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setSupportActionBar(toolbar);
        // The default title is hidden because toolbarTitle, faded by the AppBar listener, shows
        // the topic name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // initParams must run first, since initEvents reads bean and schoolId.
        initParams();
        initEvents();
    }


    private void initParams() {
        context = this;
        isLogin = ((LoginCheck.getLoginedUser() == null)?false:true);
        bean = (TopicBean) getIntent().getSerializableExtra(GALLERY_BEAN);
        // Falls back to -1 when the Intent has no school id, and that -1 is then sent as PARAM2 in
        // the post query.
        schoolId = getIntent().getIntExtra("schoolId", -1);
    }

    private void initEvents() {

        // Starts the asynchronous follow lookup; the button stays in its default look until the
        // reply sets it.
        loadAttentionButton();

        toolbarTitle.setText(bean.getTitle());
        tvName.setText(bean.getTitle());
        tvDesc.setText(bean.getDescription());
        ViewUtils.getBlurFresco(context, sdvBlurBg, bean.getCoverImage());
        // Logo is requested at 80 by 80.
        ViewUtils.getFrescoController(context, sdvTopicLogo, bean.getLogoImage(), 80, 80);

        back.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });

        btnAdd.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A tap before the lookup has finished does not toggle; it starts the lookup again
                // so the direction is not picked from an unknown isAttention.
                if(!loadFinish){
                    loadAttentionButton();
                    return;
                }
                // Read again at tap time so a login made after the screen opened is seen.
                isLogin = ((LoginCheck.getLoginedUser() == null)?false:true);
                LoginCheck.checkLogin(context, () -> {
                    // When no user was logged in at tap time a fresh lookup is started, but the
                    // toggle below still runs with the current isAttention; attentionTopic itself
                    // returns early if there is still no user.
                    if(!isLogin){//如果没登陆
                        loadAttentionButton();
                    }
                    //是点击的二次关注
                    if(isAttention){
                        new CircleDialog.Builder(DiscoverDetailActivity.this)
                                .setWidth(0.7f)
                                .setText("确定取消关注吗？")
                                .setPositive("确定", new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        // 0 tells the server to remove the follow.
                                        attentionTopic(0);
                                    }
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = Color.RED;
                                    }
                                })
                                .setNegative("在想想", null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                    }else{
                        // 1 tells the server to add the follow.
                        attentionTopic(1);
                    }
                });
            }
        });

        appbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onScrollListener(int verticalOffset) {
                // The header overlay, status-bar filler and title share one alpha computed from
                // the AppBar offset, so they fade in together as the header collapses.
                float alpha = MathUtils.calAlpha(verticalOffset);
                titleBarBg.setAlpha(alpha);
                fixStatusBar.setAlpha(alpha);
                toolbarTitle.setAlpha(alpha);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {

            }
        });

        // Passing this as the delegate links grid taps to onClickNinePhotoItem.
        adapter = new DiscoverDetailAdapter(context, beans, this);
        mAdapter = new RecyclerAdapterWithHF(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // With no item animator, notifyItemChanged in onTopicContentEvent redraws the row in place
        // without a change animation.
        recyclerView.setItemAnimator(null);

        // Fires onRefreshBegin once, 150 ms after setup, which is what loads the first page.
        refreshViewFrame.postDelayed(()->refreshViewFrame.autoRefresh(), 150);
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 0, so startIndex is 0.
                pageNo = 0;
                //查询话题内容列表
                String url = TOPIC_CONTENT_PAGE.replaceAll("PARAM1", "" + bean.getId()).replaceAll("PARAM2", "" + schoolId);
                // Sign is the MD5 of the millisecond timestamp followed by SIGN_KEY, and the same
                // timestamp is sent so the two can be matched.
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + SIGN_KEY);
                // startIndex is COMMON_PAGE_SIZE times pageNo; with a page size of 10, page 0
                // starts at 0 and page 2 at 20.
                Logger.i("查询话题内容列表:" + url + "?sign=" + sign + "&timestamp=" + timestamp
                        + "&startIndex=" + (Constant.COMMON_PAGE_SIZE * pageNo) + "&pageSize=" + Constant.COMMON_PAGE_SIZE);
                GetBuilder builder = OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE);
                builder .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Logger.json(result);
                        Gson gson = new Gson();
                        // The body is mapped onto TopicContentPageBean, and that object is what
                        // onResponse receives.
                        TopicContentPageBean returnModel = gson.fromJson(result, TopicContentPageBean.class);
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only the spinner is stopped; the rows already shown stay.
                        refreshViewFrame.refreshComplete();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        TopicContentPageBean returnModel = (TopicContentPageBean) response;

                        // Only a non-empty page replaces the list, so an empty or unreadable reply
                        // keeps the current rows.
                        if(returnModel != null && returnModel.getPageData() != null && returnModel.getPageData().size() > 0){

                            if(beans != null){
                                beans.clear();
                            }
                            // The field now points at the parsed list, so later load-more pages
                            // are appended to it.
                            beans = returnModel.getPageData();
                            adapter.onDataChanged(beans);
                        }
                        refreshViewFrame.refreshComplete();
                    }
                });
            }

            // Returning false means a pull gesture never starts a refresh; reloading happens only
            // through the autoRefresh call above.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return false;
            }
        });
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);
        refreshViewFrame.setOnLoadMoreListener( () ->{

            // Incremented before the request so startIndex points past the rows already loaded;
            // after the first page, pageNo 1 asks from COMMON_PAGE_SIZE onward.
            pageNo ++;

                //查询话题内容列表
                String url = TOPIC_CONTENT_PAGE.replaceAll("PARAM1", "" + bean.getId()).replaceAll("PARAM2", "" + schoolId);
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + SIGN_KEY);
                Logger.i("查询话题内容列表:" + url);
                GetBuilder builder = OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + (Constant.COMMON_PAGE_SIZE * pageNo))
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE);
                builder .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Logger.json(result);
                        Gson gson = new Gson();
                        TopicContentPageBean returnModel = gson.fromJson(result, TopicContentPageBean.class);
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Rolled back on failure so the next load-more asks for the same page
                        // again, and true keeps load-more enabled.
                        pageNo --;
                        refreshViewFrame.loadMoreComplete(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        TopicContentPageBean returnModel = (TopicContentPageBean) response;

                        if(returnModel != null && returnModel.getPageData() != null && returnModel.getPageData().size() > 0){
                            // New rows are appended to the list that the adapter already holds.
                            beans.addAll(returnModel.getPageData());
                            adapter.onDataChanged(beans);
                            refreshViewFrame.loadMoreComplete(true);
                        }else{
                            // An empty or missing page passes false, which tells the layout there
                            // is nothing more to load.
                            refreshViewFrame.loadMoreComplete(false);
                        }

                    }
                });

        });

    }

    /**
     * Sets the follow button from the server's follow records for the logged-in user; with no user
     * it only marks the lookup finished and leaves the button in its default state.
     */
    final void loadAttentionButton(){
        User user = LoginCheck.getLoginedUser();
        if(user == null){
            loadFinish = true;
            return;
        }
        //初始化的时候,先查询我关注的列表
        String url = TOPIC_USER_LIST.replaceAll("PARAM1", user.getServiceId());
        String timestamp = "" + new Date().getTime();
        String sign = Md5Code.createMd5Code(timestamp + SIGN_KEY);
        Logger.i("查询我关注的列表:" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        GetBuilder builder = OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp);
        builder .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string();
                Logger.json(result);
                Gson gson = new Gson();
                List<TopicUser> returnModel = gson.fromJson(result,  new TypeToken<List<TopicUser>>() {
                }.getType());
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // This local list named beans hides the field of the same name and holds follow
                // records, not posts.
                List<TopicUser> beans = (List<TopicUser>) response;
                if (beans != null && beans.size() > 0){
                    for(int i=0;i<beans.size();i++){
                        // Records without a topic are skipped before their ids are compared.
                        if(beans.get(i).getTopicId() == null){
                            continue;
                        }
                        // A record whose topic id equals this topic's id means the user follows
                        // it; the loop stops at the first match.
                        if(bean.getId() == beans.get(i).getTopicId().getId()){
                            btnAdd.setBackground(getResources().getDrawable(R.drawable.discover_has_attention_bg));
                            btnAdd.setText("已关注");
                            isAttention = true;
                            break;
                        }
                    }
                }
                // Set after the scan even when nothing matched, which unlocks the follow button in
                // either state.
                loadFinish = true;
            }
        });
    }

    /**
     * Follows (attention 1) or unfollows (attention 0) the topic for the logged-in user, and only
     * after a status of 200 flips isAttention and the button; returns without a request when no
     * user is logged in.
     */
    final void attentionTopic(int attention){
        User user = LoginCheck.getLoginedUser();
        if(user == null){
            return;
        }
        String timestamp = "" + new Date().getTime();
        // The access token is sent encrypted, with every '%' in the encrypted text turned into
        // '-'.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // Unlike the list queries, this sign hashes timestamp, raw access token and SIGN_KEY
        // together, in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + SIGN_KEY);
        TopicUser item = new TopicUser();
        SchoolBaseUser schoolBaseUser = new SchoolBaseUser();
        schoolBaseUser.setId(user.getServiceId());
        item.setTopicId(bean);
        item.setUserId(schoolBaseUser);
        // The request body is the JSON of a TopicUser holding this topic and a user carrying only
        // the service id, encrypted the same way as the token.
        String params = PasswordEncryptor.encrypt(new Gson().toJson(item)).replaceAll("%", "-");
        Logger.i("关注(取消)话题：" + ZHXYAPP_TOPIC_ATTENTION + "?sign=" +
                sign + "&timestamp=" + timestamp+ "&params=" + params + "&attention=" + attention);

        GetBuilder builder = OkHttpUtils.get().url(ZHXYAPP_TOPIC_ATTENTION)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .addParams("attention", "" + attention);
        builder .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string();
                Logger.json(result);
                Gson gson = new Gson();
                ReturnModel returnModel = gson.fromJson(result, new TypeToken<ReturnModel>(){}.getType());
                return returnModel;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.makeToast(context, "操作失败，服务器开小差了");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnModel returnModel = (ReturnModel) response;
                // Status 200 covers both a successful follow and a successful unfollow; the
                // server's message is shown as the toast.
                if (returnModel != null && returnModel.getStatus() == 200){//关注成功或取消关注成功
                    ToastUtils.makeToast(context, returnModel.getMsg());
                    // isAttention still holds the state before the request here, so true means the
                    // topic has just been unfollowed.
                    if(isAttention){
                        btnAdd.setBackground(getResources().getDrawable(R.drawable.market_ok_btn_bg));
                        btnAdd.setText("关注");
                    }else {
                        btnAdd.setBackground(getResources().getDrawable(R.drawable.discover_has_attention_bg));
                        btnAdd.setText("已关注");
                    }
                    // Flipped only after the button has been redrawn from the old value.
                    isAttention = !isAttention;
                }else{
                    ToastUtils.makeToast(context, "操作失败，服务器开小差了");
                }
            }
        });
    }

    /**
     * 图片预览事件
     * @param ninePhotoLayout
     * @param view
     * @param position
     * @param model
     * @param models
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // The tapped grid is stored so the preview can read its photos and clicked position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }


    /**
     * 图片预览
     */
    private void photoPreviewWrapper() {
        // Nothing opens unless a grid has been tapped.
        if (mCurrentClickNpl == null) {
            return;
        }

        // Preview is given a folder named WisdomCampus/Download on external storage to save images
        // into.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One photo opens a single-image preview, several open a gallery at the tapped position,
        // and an empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    /**
     * 接收更新Eventbus
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicContentEvent(TopicContentEvent message) {
        if (message != null) {
            // Only events with status 0 and an update value other than 2 reach the row replacement
            // below; all others return without changing the list.
            if(message.getStatus() != 0 || message.getUpdate() == 2){
                switch (message.getStatus()){
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
                return;
            }
            // The first post with the same id as the event's post is replaced by it at the same
            // index and only that row is redrawn; if none matches, nothing changes.
            for(int i=0;i<beans.size();i++){
                if(beans.get(i).getId() == message.getContentBean().getId()){
                    beans.remove(i);
                    beans.add(i, message.getContentBean());
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gson target for one page of posts; only pageData is read here, while total and draw are
     * parsed but unused by this activity.
     */
    class TopicContentPageBean{
        private int total;
        private int draw;
        private List<TopicContentBean> pageData;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getDraw() {
            return draw;
        }

        public void setDraw(int draw) {
            this.draw = draw;
        }

        public List<TopicContentBean> getPageData() {
            return pageData;
        }

        public void setPageData(List<TopicContentBean> pageData) {
            this.pageData = pageData;
        }
    }
}
