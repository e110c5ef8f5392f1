/*
 * Shows a coupon promotion passed in the intent, opens coupon management for it, and can end it on
 * the server. onCreate binds the views, initParams reads the promotion and shop extras, and
 * initEvents fills the texts from the promotion's int codes and wires the clicks. For a promotion
 * with status 0, the finish text opens a confirmation dialog whose positive button calls
 * finishPromotion. That method posts the encrypted promotion JSON; on success it marks the text as
 * ended and posts CouponPromotionEvent(2).
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.model.CouponPromotion;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.event.CouponPromotionEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class PromotionDetailActivity extends BaseActivity {

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;

    public static final String TAG_PROMOTION = "PromotionDetailActivity.TAG_PROMOTION";
    /**
     * Must arrive under TAG_PROMOTION, because initEvents reads its fields directly, starting with
     * the name, before any null check.
     */
    private CouponPromotion promotion;

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_coupon_type)
    TextView tvCouponType;
    @BindView(R.id.tv_unique)
    TextView tvUnique;
    @BindView(R.id.tv_add_time)
    TextView tvAddTime;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.tv_finish_desc)
    TextView tvFinishDesc;
    @BindView(R.id.tv_coupon_rule)
    TextView tvCouponRule;
    private Context context;
    private PromptDialog promptDialog;

    public static final String TAG_SHOP = "PromotionDetailActivity.TAG_SHOP";
    private ShopModel shopModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_detail);
        ButterKnife.bind(this);

        initParams();
        initEvents();

    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        promotion = (CouponPromotion) getIntent().getSerializableExtra(TAG_PROMOTION);
        shopModel = (ShopModel) getIntent().getSerializableExtra(TAG_SHOP);
    }

    private void initEvents() {
        customTitleBar.setAction(view -> {
            // Only the left icon id closes the page; any other title bar action is ignored.
            if(view.getId() == R.id.iv_left){
                finish();
            }
        });

        tvName.setText(promotion.getName());

        tvDescription.setText(StringUtils.replaceLine(promotion.getDescription()));

        tvAddTime.setText(promotion.getAddTime());

        // Each of the three codes is read as 0 versus anything else. For example, couponGrantType
        // 0 shows the app label, while 1 (or any other value) shows the other label. This matches
        // the 0/1 values PromotionAddActivity writes.
        tvCouponType.setText(promotion.getCouponGrantType() == 0 ? "APP端发放" : "其他方式发放");

        tvCouponRule.setText(promotion.getCouponRule() == 0 ? "当前活动下，只能领取一种优惠券" : "无限制");

        tvUnique.setText(promotion.getOverlay() == 0 ? "不和其他活动叠加": "无限制");

        rlCoupon.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //优惠券管理界面
                Intent intent = new Intent(context, CouponsManagerActivity.class);
                Bundle mBundle = new Bundle();
                // The keys are written as literal strings here, so CouponsManagerActivity has to
                // read these exact keys.
                mBundle.putSerializable("CouponsManagerActivity.TAG_PROMOTION", promotion);
                mBundle.putSerializable("CouponsManagerActivity.TAG_SHOP", shopModel);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });

        // Status 0 means the promotion is still running. Any other status, or a null promotion,
        // shows the ended text with no click listener attached.
        if(promotion != null && promotion.getStatus() == 0){
            tvFinish.setText("结束活动");
            tvFinish.setOnClickListener(v -> new CircleDialog.Builder(PromotionDetailActivity.this)
                    .setWidth(0.7f)
                    .setText("结束后，用户无法领取和使用当前活动的优惠券，确定结束活动吗？")
                    .setPositive("确定", view -> finishPromotion())
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消",null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show());
        }else{
            tvFinish.setText("活动已结束");
        }

    }

    private void finishPromotion() {
        promptDialog.showLoading("正在提交...");

        //请求签名：md5(时间戳 + accessToken + 盐)
        String timestamp = System.currentTimeMillis() + "";
        String encryptedAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                .replaceAll("%", "-");
        String signText = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Gson gson = new Gson();
        // The whole promotion object, exactly as it arrived in the intent, is sent as the body.
        String bodyStr = gson.toJson(promotion);

        String postUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/promotion/finish?sign=" + signText + "&accessToken=" + encryptedAccessToken + "&timestamp=" + timestamp;
        Logger.i("结束优惠活动 body：" + bodyStr);
        // Encryption happens after logging, so the log holds the plain JSON while the server
        // receives the encrypted text. Creation in PromotionAddActivity sends plain JSON instead.
        bodyStr = PasswordEncryptor.encrypt(bodyStr);
        Logger.i("结束优惠活动 url：" + postUrl.substring(0, postUrl.indexOf('?')));
        OkHttpUtils.postString()
                .url(postUrl)
                .content(bodyStr)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string().trim();
                Logger.i("结束优惠活动返回值：" + result);
                ReturnMsg returnMsg = new Gson().fromJson(result, ReturnMsg.class);
                return returnMsg;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.dismissImmediately();
                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnMsg msg = (ReturnMsg) response;
                if (msg != null && msg.success) {
                    Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
                    tvFinish.setText("活动已结束");
                    // Making the text unclickable stops the confirmation dialog from opening
                    // again. The in-memory promotion's status is not changed.
                    tvFinish.setClickable(false);
                    //发送广播
                    EventBus.getDefault().post(new CouponPromotionEvent(2));
                } else {
                    Toast.makeText(context, "服务器开小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
                promptDialog.dismissImmediately();
            }
        });
    }

}
