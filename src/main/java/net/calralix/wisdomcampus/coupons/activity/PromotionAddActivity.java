/*
 * Collects a new coupon promotion for the shop passed in the launching intent and posts it as JSON
 * to the server. onCreate binds the views, then initParams loads the logged-in user and the shop,
 * then initEvents wires the title bar and three radio groups. The radio listeners keep three int
 * fields, which createPromotion reads only at submit time. The right title action validates
 * through submit, then postToServer signs and sends the request; on success it posts
 * CouponPromotionEvent(1) and closes. The left action asks for confirmation before discarding any
 * typed text.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.model.CouponPromotion;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CouponPromotionEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class PromotionAddActivity extends BaseActivity {

    private Context context;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_description)
    EditText etDescription;
    private PromptDialog promptDialog;

    public static final String TAG_SHOP = "PromotionAddActivity.TAG_SHOP";

    private User user;
    @BindView(R.id.radio_type_app)
    RadioButton radioTypeApp;
    @BindView(R.id.radio_type_other)
    RadioButton radioTypeOther;
    /**
     * Sent as couponGrantType: 0 when the app radio is checked, 1 for the other radio. It starts
     * at 0, and initEvents disables the other radio, so the user can only leave it at 0.
     */
    private int selectedType = 0;
    @BindView(R.id.radio_type)
    RadioGroup radioType;
    @BindView(R.id.radio_unique)
    RadioGroup radioUnique;
    /**
     * Sent as overlay: 1 for the "yes" button and 0 for "no". The initial 1 is what gets sent if
     * the user never touches the group.
     */
    private int selectedUnique = 1;
    @BindView(R.id.radio_coupon_rule)
    RadioGroup radioCouponRule;
    /**
     * Sent as couponRule: 0 for the unique rule and 1 for the stacking rule. It starts at 1 if the
     * group is never changed.
     */
    private int selectedCouponRule = 1;

    /**
     * Must arrive under TAG_SHOP, because createPromotion dereferences it for the shop id without
     * a null check.
     */
    private ShopModel shopModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_add);
        // Binding has to happen before initEvents, since every listener is attached to a bound
        // field.
        ButterKnife.bind(this);

        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        // Its service id is recorded as the adding user in createPromotion, which reads it without
        // a null check.
        user = LoginCheck.getLoginedUser();
        shopModel = (ShopModel) getIntent().getSerializableExtra(TAG_SHOP);
    }

    private void initEvents() {
        customTitleBar.setAction(view -> {
            switch (view.getId()) {
                case R.id.tv_left:
                    //返回
                    finishThisPage();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
            }
        });

        // With the other option disabled, only the app grant type can be chosen, so selectedType
        // stays 0 in practice.
        radioTypeOther.setEnabled(false);
        radioType.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.radio_type_app){
                selectedType = 0;
            }else if(checkedId == R.id.radio_type_other){
                selectedType = 1;
            }
        });

        radioUnique.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.radio_unique_yes){
                selectedUnique = 1;
            }else if(checkedId == R.id.radio_unique_no){
                selectedUnique = 0;
            }
        });

        radioCouponRule.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.radio_rule_unique){
                selectedCouponRule = 0;
            }else if(checkedId == R.id.radio_rule_stack){
                selectedCouponRule = 1;
            }
        });

    }

    /**
     * Both fields are checked after trimming, so whitespace-only text counts as empty. The first
     * empty field shows a toast and returns, so only a filled form reaches postToServer.
     */
    private void submit() {
        if(StringUtils.isNullOrEmpty(etName.getText().toString().trim())){
            ToastUtils.makeToast(context, "请填写活动名称");
            return;
        }
        if(StringUtils.isNullOrEmpty(etDescription.getText().toString().trim())){
            ToastUtils.makeToast(context, "请填写活动描述");
            return;
        }
        postToServer();
    }

    private void postToServer() {
        promptDialog.showLoading("正在提交...");

        //请求签名：md5(时间戳 + accessToken + 盐)
        String timestamp = System.currentTimeMillis() + "";
        // Every '%' is replaced with '-', so the encrypted token value in the query string carries
        // no '%' characters.
        String encryptedAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                .replaceAll("%", "-");
        // The signature is built from the raw access token, not the encrypted one. The same
        // timestamp string is used both here and in the URL.
        String signText = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Gson gson = new Gson();
        String bodyStr = gson.toJson(createPromotion());

        String postUrl = "http://203.0.113.10/zhxyomsserver/core/CouponPromotion/create?sign=" + signText + "&accessToken=" + encryptedAccessToken + "&timestamp=" + timestamp;
        Logger.i("添加优惠活动 body：" + bodyStr);
        // Only the part of the URL before '?' is logged, which keeps the sign, token and timestamp
        // out of the log.
        Logger.i("添加优惠活动 url：" + postUrl.substring(0, postUrl.indexOf('?')));
        OkHttpUtils.postString()
                .url(postUrl)
                .content(bodyStr)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = response.body().string().trim();
                Logger.i("添加优惠活动返回值：" + result);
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
                // A null message counts as failure. For example, Gson returns null for an empty
                // body.
                if (msg != null && msg.success) {
                    Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
                    //发送广播
                    EventBus.getDefault().post(new CouponPromotionEvent(1));
                    finish();
                } else {
                    Toast.makeText(context, "服务器开小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
                // The loading dialog is dismissed on both branches, on success only after finish()
                // has been requested.
                promptDialog.dismissImmediately();
            }
        });
    }

    /**
     * Builds the request body from the form and the stored choices. Status is always 0, which
     * PromotionDetailActivity treats as a running promotion that can still be ended. The add time
     * is the device's current time in "yyyy-MM-dd HH:mm:ss" form, and the detail screen shows this
     * string verbatim.
     */
    private CouponPromotion createPromotion() {
        CouponPromotion model = new CouponPromotion();
        model.setName(StringUtils.replaceBlank(etName.getText().toString().trim()));
        model.setDescription(StringUtils.converntReturn(etDescription.getText().toString().trim()));
        model.setCouponGrantType(selectedType);
        model.setOverlay(selectedUnique);
        model.setCouponRule(selectedCouponRule);
        model.setShopId(shopModel.getId());
        model.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        model.setAddUser(user.getServiceId());
        model.setStatus(0);
        return model;
    }

    /**
     * If both fields are blank after trimming, the page closes at once. Otherwise a confirmation
     * dialog appears, and only its positive button calls finish(). The dialog cannot be dismissed
     * by the back key or by touching outside it, so the user must pick one of its two buttons.
     */
    private void finishThisPage(){
        if(StringUtils.isNullOrEmpty(etName.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etDescription.getText().toString().trim())){
            finish();
        }else{
            new CircleDialog.Builder(PromotionAddActivity.this)
                    .setWidth(0.7f)
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", view -> finish())
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消",null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }
}
