/*
 * Shows one flea-market goods item passed in through the Intent, and lets a logged-in user
 * favourite or unfavourite it, message the seller, or go on to ordering. onCreate registers with
 * EventBus, inflates the layout, binds the views, reads the current user and the goods, and then
 * runs initEvents, which both fills the views from the goods and attaches every click listener.
 * The favourite toggle sends a signed, encrypted GET request; only after the server reports
 * success does it flip the shared isLike flag, change the like count on the goods object and
 * refresh the label. A MarketGoodsEvent with field 1 refreshes the remaining quantity, and the
 * EventBus registration ends in onDestroy.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.MarketCollectionEvent;
import net.calralix.wisdomcampus.model.event.MarketGoodsEvent;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideImageLoader;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ViewUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarketCommentActivity extends BaseActivity {
    /**
     * Extra key under which the caller puts the MarketGoods to display; initParams reads the
     * object back with getSerializableExtra.
     */
    public static final String KEY = "MarketCommentActivity_KEY";

    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private ImageView mAvatar;
    private TextView mUsername;
    private ImageView mSex;
    private TextView mTime;
    private TextView mSchool;
    private TextView mLikeNo;
    private Banner mBannerPic;
    private TextView mPriceWant;
    private TextView mPriceOriginal;
    private TextView mContent;
    private TextView mCarriage;
    private TextView mBargain;
    private TextView mSellStatus;
    private TextView mPercent;
    private ImageView realName;
    private TextView quantity;//剩余件数
    private RelativeLayout layoutSc,layoutTalk;
    private ImageView ivSc;
    private TextView tvBuy;

    /**
     * Goods being shown. The favourite callback changes its likeNum in place and
     * onMarketGoodsEvent changes its total in place, and the labels are rebuilt from these fields.
     */
    private MarketGoods market;
    /**
     * Whether the current user has favourited the goods. It picks which endpoint the toggle calls
     * and which branch the response handler takes. It stays false when nobody is logged in or
     * likeUser is empty.
     */
    private boolean isLike = false;

    /**
     * Current user. It is null at start when nobody is logged in, and each login-gated callback
     * reassigns it from LoginCheck.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so onMarketGoodsEvent gets quantity updates while
        // this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_market_comment);
        // Order matters: initViews must fill the view fields and initParams must load market
        // before initEvents writes goods data into those views.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews(){
        mCustomTitleBar = (CustomTitlebar)findViewById(R.id.custom_title_bar);
        mAvatar = (ImageView)findViewById(R.id.avatar);
        mUsername = (TextView) findViewById(R.id.username);
        mSex = (ImageView) findViewById(R.id.sex);
        mTime = (TextView) findViewById(R.id.time);
        mSchool = (TextView) findViewById(R.id.school);
        mLikeNo = (TextView) findViewById(R.id.like_no);
        mBannerPic = (Banner) findViewById(R.id.banner_pic);
        mPriceWant = (TextView) findViewById(R.id.price_want);
        mPriceOriginal = (TextView) findViewById(R.id.price_original);
        mContent = (TextView) findViewById(R.id.content);
        mCarriage = (TextView) findViewById(R.id.carriage);
        mBargain = (TextView) findViewById(R.id.bargain);
        mSellStatus = (TextView) findViewById(R.id.sell_status);
        mPercent = (TextView) findViewById(R.id.percent);
        realName = (ImageView) findViewById(R.id.real_name);
        layoutSc = (RelativeLayout)findViewById(R.id.layout_sc);
        ivSc = (ImageView)findViewById(R.id.iv_sc);
        layoutTalk = (RelativeLayout)findViewById(R.id.layout_talk);
        tvBuy = (TextView)findViewById(R.id.tv_buy);
        quantity = (TextView)findViewById(R.id.last_quantity);
    }

    private void initParams(){
        mContext = this;
        user = UserManager.getInstance().getHost();
        // Goods handed over by the caller under KEY; everything initEvents displays is read from
        // this object.
        market = (MarketGoods) getIntent().getSerializableExtra(MarketCommentActivity.KEY);
    }

    /**
     * Binds the goods data into the views, then wires the title bar, avatar, favourite, chat and
     * buy actions. Each user action runs its body inside a LoginCheck.checkLogin callback.
     */
    private void initEvents(){
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left title-bar icon is handled, and it closes the screen; other
                // title-bar clicks do nothing.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the seller, not the current user, to the profile screen.
                        bundle.putSerializable("user_class", market.getUser());
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                });
            }
        });

        Glide.with(mContext).load(market.getUser().getPortrait())
                .transform(new GlideRoundTransform(mContext, 8))
                .placeholder(R.mipmap.loading).crossFade().into(mAvatar);
        mUsername.setText(market.getUser().getAlias());
        ViewUtils.loadSexIcon(market.getUser(), mSex);
        // editTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and then turned into display
        // text by DateUtils.friendlyDate2.
        mTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(market.getEditTime(),"yyyy-MM-dd HH:mm:ss")));
        mSchool.setText(market.getUser().getSchoolName());
        mContent.setText(StringUtils.replaceLine(market.getContent()));

        // For example, a likeNum of 3 shows "3 人收藏"; the favourite callback rebuilds this same
        // text after changing the count.
        mLikeNo.setText(market.getLikeNum()+" 人收藏");
        mPriceWant.setText("￥"+market.getFee());
        mPriceOriginal.setText("￥"+market.getOriginalPrice());
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the existing paint flags and crosses out the
        // original price next to the asking price.
        mPriceOriginal.setPaintFlags(mPriceOriginal.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        quantity.setText("剩余 "+market.getTotal()+" 件");
        // A flag equal to 1 shows its badge and any other value hides it; the carriage and
        // sell-status flags below follow the same rule.
        if (market.getBargain() == 1) {
            mBargain.setVisibility(View.VISIBLE);
        } else {
            mBargain.setVisibility(View.GONE);
        }

        if (market.getCarriage() == 1) {
            mCarriage.setVisibility(View.VISIBLE);
        } else {
            mCarriage.setVisibility(View.GONE);
        }

        if (market.getSellStatus() == 1) {
            mSellStatus.setVisibility(View.VISIBLE);
        } else {
            mSellStatus.setVisibility(View.GONE);
        }

        mPercent.setText(market.getPercentNew());
        //set banner picture

        mBannerPic.setImageLoader(new GlideImageLoader());
        // Banner images come from market.getPics, are loaded through GlideImageLoader and rotate
        // every 2500 ms.
        mBannerPic.setImages(market.getPics());
        mBannerPic.setDelayTime(2500); //设置轮播时间
        mBannerPic.setIndicatorGravity(6);
        mBannerPic.start();

        // The initial favourite state is checked only when someone is logged in and likeUser is
        // non-empty; StringUtils.containsId decides whether the user's serviceId is in the list.
        // Otherwise isLike stays false and the icon keeps its layout default.
        if(user!=null && !StringUtils.isNullOrEmpty(market.getLikeUser())){
            if(StringUtils.containsId(market.getLikeUser(), user.getServiceId())){
                isLike  = true;
                ivSc.setImageResource(R.mipmap.ysc);
            }else{
                isLike = false;
                ivSc.setImageResource(R.mipmap.sc);
            }
        }
        layoutSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Fetched again because the user may have just logged in through
                        // checkLogin, while the field set in initParams may be null.
                        user = LoginCheck.getLoginedUser();
                        //收藏跳蚤市场商品
                        String url = null;
                        // The current isLike picks the request: cancelLike when the goods are
                        // already favourited, like otherwise. The flag itself changes only after
                        // the server confirms.
                        if(isLike){
                            url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/goods/cancelLike";
                        }else{
                            url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/goods/like";
                        }
                        // Current time in milliseconds as a string; it is sent as a parameter and
                        // also goes into the signature.
                        String timestamp = "" + new Date().getTime();
                        // The access token is encrypted, and every % in the result becomes -
                        // before it is sent as a query parameter.
                        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        // The signature is the MD5 of the timestamp, then the raw access token,
                        // then a fixed suffix, so it changes with each request's timestamp.
                        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                        // Request JSON {"userId":"<serviceId>","domainId":<goods id>}, where
                        // domainId is an unquoted number; it is encrypted, and % is replaced the
                        // same way as in the token.
                        String params = PasswordEncryptor.encrypt("{\"userId\":\""+ user.getServiceId()+"\",\"domainId\":"+market.getId()+"}")
                                .replaceAll("%", "-");
                        Logger.i("收藏跳蚤市场商品 url："+url);
                        OkHttpUtils
                                .get()
                                .url(url)
                                .addParams("sign", sign)
                                .addParams("accessToken", accessToken)
                                .addParams("timestamp", timestamp)
                                .addParams("params", params)
                                .build()
                                .execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        // Reads the whole body as a string, trims it and maps it
                                        // to ReturnMsg; onResponse receives this object and casts
                                        // it back.
                                        String json = response.body().string().trim();
                                        ReturnMsg returnMsg = new Gson().fromJson(json, ReturnMsg.class);
                                        return returnMsg;
                                    }
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // A failed request only shows a toast; isLike, the icon
                                        // and the count stay unchanged.
                                        Toast.makeText(mContext,"网络错误，请稍后重试!",Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onResponse(Object response, int id) {
                                        ReturnMsg returnMsg = (ReturnMsg) response;
                                        // Branches on isLike as it stands when the reply arrives.
                                        // For example, not liked with likeNum 3 becomes liked with
                                        // 4 and the label "4 人收藏"; liked with 4 drops to 3 and
                                        // posts the collection event.
                                        if(returnMsg.success){
                                            if(!isLike){
                                                Toast.makeText(mContext,"收藏成功！",Toast.LENGTH_SHORT).show();
                                                //收藏成功
                                                isLike = true;
                                                ivSc.setImageResource(R.mipmap.ysc);
                                                market.setLikeNum(market.getLikeNum()+1);
                                            }else{
                                                Toast.makeText(mContext,"取消收藏成功！",Toast.LENGTH_SHORT).show();
                                                //取消收藏成功
                                                isLike = false;
                                                ivSc.setImageResource(R.mipmap.sc);
                                                market.setLikeNum(market.getLikeNum()-1);
                                                // Only cancelling is broadcast, as field 2 with the
                                                // updated goods, so other subscribers can react to
                                                // the removed favourite.
                                                EventBus.getDefault().post(new MarketCollectionEvent(2,market));
                                            }
                                            mLikeNo.setText(market.getLikeNum()+" 人收藏");
                                        }else{
                                            // A reply with success false shows a generic toast and
                                            // changes no state.
                                            Toast.makeText(mContext,"网络开小差了，请稍后重试!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
            }
        });
        layoutTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        user = LoginCheck.getLoginedUser();
                        // Compares the current user's serviceId with the seller's; a match blocks
                        // messaging yourself.
                        if (!user.getServiceId().equals(market.getUser().getServiceId())) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user_class", market.getUser());
                            // The chat target goes both as separate targetId and targetName extras
                            // and as the serialized seller under user_class.
                            intent.putExtra("targetId", market.getUser().getServiceId());
                            intent.putExtra("targetName",market.getUser().getAlias());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            Toast.makeText(mContext,"不能给自己发送私信！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Stock is checked first, using the local total that onMarketGoodsEvent
                        // keeps up to date; a total of 0 or below blocks ordering before the
                        // self-purchase check runs.
                        if(market.getTotal()<=0){
                            Toast.makeText(mContext,"你来晚了，没有库存啦！",Toast.LENGTH_SHORT).show();
                        }else{
                            user = LoginCheck.getLoginedUser();
                            if (!user.getServiceId().equals(market.getUser().getServiceId())) {
                                Intent intent = new Intent(mContext, MarketOrderActivity.class);
                                Bundle bundle = new Bundle();
                                // The whole goods object goes to MarketOrderActivity under that
                                // screen's own key.
                                bundle.putSerializable("MarketOrderActivity_KEY", market);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }else{
                                Toast.makeText(mContext,"不能自己购买！",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly. Only field 1 counts
     * as a quantity refresh, and null or other fields are ignored. For example, an event whose
     * goods has total 2 shows "剩余 2 件".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarketGoodsEvent(MarketGoodsEvent event){
        if(event!=null && event.getField() == 1){
            //刷新剩余件数
            market.setTotal(event.getMarket().getTotal());
            quantity.setText("剩余 "+market.getTotal()+" 件");
        }
    }
}
