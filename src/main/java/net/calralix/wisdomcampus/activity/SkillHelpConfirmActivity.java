/*
 * Shows the owner, title and price of a skill passed in the launching intent and, when the
 * appointment button is tapped, checks that the logged-in user has a wallet before submitting a
 * service order for that skill. onCreate runs initViews, initParams and initEvents in that order,
 * because initEvents needs both the bound views and the context and omsSku that initParams sets.
 * The appointment tap passes through LoginCheck.checkLogin, shows a loading prompt and calls
 * initWallet. On a non-empty wallet list, initWallet's callback calls buildOrder; otherwise it
 * offers to open the wallet password screen. Both requests sign themselves with the same timestamp
 * and access-token scheme and report back through promptDialog and CircleDialog.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Response;

//确认帮助
public class SkillHelpConfirmActivity extends AppCompatActivity {
    /**
     * Intent extra key under which a caller puts the Serializable OmsSku to confirm;
     * SkillHelpDetailActivity uses this constant when it starts this screen.
     */
    public static final String OMS_SKU_NAME = "SkillHelpConfirmActivity.OMS_SKU_NAME";
    private ImageView avatar;
    private TextView name;
    private ImageView sex;
    private TextView school;
    private TextView title;
    private TextView price;
    private EditText phoneNum;
    private TextView appointment;
    private CustomTitlebar customTitleBar;
    /**
     * One prompt shared by the whole flow: the appointment tap starts its loading state, and the
     * callbacks of initWallet and buildOrder dismiss it or switch it to an error.
     */
    PromptDialog promptDialog;
    /**
     * Read at launch in initParams and read again in buildOrder, so the order is built with
     * whoever is logged in when it is sent; it is null while nobody is logged in.
     */
    private User host;
    /**
     * Null when the intent carries no extra under OMS_SKU_NAME; initEvents then leaves the profile
     * views unfilled.
     */
    private OmsSku omsSku;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_help_confirm);

        initViews();
        initParams();
        initEvents();
    }

    /**
     * context is assigned here rather than in initViews, so nothing before this call may use it.
     */
    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        host = LoginCheck.getLoginedUser();
        Intent intent = getIntent();
        omsSku =  (OmsSku) intent.getSerializableExtra(OMS_SKU_NAME);
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        school = (TextView) findViewById(R.id.school);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        phoneNum = (EditText) findViewById(R.id.phone_num);
        appointment = (TextView) findViewById(R.id.appointment);
    }

    private void initEvents() {
        // Kept as a final local so the lambdas and anonymous listeners below can reach this
        // activity's fields and finish it.
        final SkillHelpConfirmActivity activity = this;
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    activity.finish();
                }
            }
        });

        // Inside this block omsSku.getUser() is dereferenced with no check, so any OmsSku passed
        // in must carry a user.
        if(omsSku != null){
            Glide.with(context)
                    .load(omsSku.getUser().getAvatarFilePath()).transform(new GlideCircleTransform(context)).placeholder(R.mipmap.loading).into(avatar);
            // Opening the owner's profile requires login; the user goes under the "user_class" key
            // that UserProfileActivity is started with here.
            avatar.setOnClickListener(v -> {
                LoginCheck.checkLogin(activity.context, () -> {
                    Intent intent = new Intent(activity.context, UserProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user_class",  activity.omsSku.getUser());
                    intent.putExtras(bundle);
                    activity.context.startActivity(intent);
                });
            });
            name.setText(omsSku.getUser().getAlias());
            school.setText(omsSku.getUser().getSchoolName());
            // A sex code of 112 selects the male icon; every other value, including an unset one,
            // falls through to the female icon.
            if(omsSku.getUser().getSex() == 112){
                sex.setImageResource(R.mipmap.male);
            } else {
                sex.setImageResource(R.mipmap.female);
            }

            // Concatenating "" turns a null name into the text "null" instead of passing null to
            // setText.
            title.setText(omsSku.getName() + "");
            // The price is concatenated as is, e.g. a sale unit price that prints as 20 shows
            // 赏金：￥20元.
            price.setText("赏金：￥" + omsSku.getSaleUnitPrice() + "元");
            // When logged in, the hint shows the stored mobile number as masked by
            // StringUtils.phoneHide; otherwise it asks the user to enter one.
            if(LoginCheck.isLogin()) {
                phoneNum.setHint(StringUtils.phoneHide(LoginCheck.getLoginedUser().getMobile()));
            } else {
                phoneNum.setHint("请填写您的手机号码");
            }

        }

        // The loading prompt shown here stays up until a callback of initWallet or buildOrder
        // dismisses it or replaces it with an error.
        appointment.setOnClickListener(v -> {
            LoginCheck.checkLogin(activity.context, () -> {
                activity.promptDialog.showLoading("正在请求");
                initWallet();
            });
        });
    }

    /**
     * Fetches the logged-in user's wallets; the user's serviceId replaces PARAM1 inside the JSON
     * search expression that forms part of the URL path.
     */
    private void initWallet() {
        final User loginedUser = LoginCheck.getLoginedUser();
        if(loginedUser  == null) {
            promptDialog.showError("没有登录");
            return;
        }
        String rootUrl = "http://203.0.113.1/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        String url = rootUrl.replace("PARAM1", loginedUser.getServiceId());

        // timestamp is in milliseconds. sign is the MD5 of timestamp, the plain access token and a
        // fixed suffix, while the accessToken parameter carries the encrypted token with every %
        // turned into -.
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String reString = response.body().string();
                        Logger.i("请求钱包返回值" + reString);
                        Gson gson = new Gson();
                        // The body is parsed as a JSON array of Wallet; an empty array gives an
                        // empty list.
                        ArrayList<Wallet> wallets = gson.fromJson(reString, new TypeToken<ArrayList<Wallet>>() {}.getType());
                        return wallets;
                    }
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // The loading prompt becomes this error message, so no order is attempted.
                        promptDialog.showError("无法进入钱包，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>)response;
                        // A null or empty list means the user has no wallet yet. The prompt is
                        // dismissed and a dialog that neither back nor an outside touch can close
                        // offers only the wallet password screen.
                        if(wallets != null && wallets.size() > 0){
                            buildOrder();
                        } else {
                            promptDialog.dismiss();
                            new CircleDialog.Builder(SkillHelpConfirmActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要接单，需要先初始化钱包")
                                    .setPositive("初始化", v -> {
                                        Intent intent = new Intent(context, MyWalletPasswordActivity.class);
                                        startActivity(intent);

                                    }).configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = -12407810;
                                }
                            })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });

    }

    /**
     * Produces a quoted JSON string literal through String.valueOf and then Gson, so quotes and
     * backslashes are escaped. For example, 42 gives "42" with the quotes, and null gives the
     * quoted text "null".
     */
    private static String jsonString(Object value) {
        return new Gson().toJson(String.valueOf(value));
    }

    /**
     * initWallet calls this once a wallet exists. It builds the order JSON by hand, encrypts it
     * into the params query parameter and signs the request the same way as initWallet.
     */
    final void buildOrder(){
        host = LoginCheck.getLoginedUser();
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // purchaserCode is the skill owner's serviceId and storerCode is the logged-in user's, or
        // an empty string when host is null. getSku and getSaleUnitPrice are inserted unquoted, so
        // they must print as JSON numbers. The description joins name, 1, price, uom and id with
        // underscores, e.g. "Math_1_20_h_7".
        String param = "{\"moduleId\":230," +
                "\"type\":234," +
                "\"status\":237," +
                "\"purchaserCode\":{\"id\":" + jsonString(omsSku.getUser().getServiceId()) +"}," +
                "\"storerCode\":{\"id\":" + jsonString((host==null)?"" : host.getServiceId()) +"}," +
                "\"qty\":1," +
                "\"prices\":" + omsSku.getSaleUnitPrice() +"," +
                "\"expectionDate\":\"1970-01-01 00:00:00\"," +
                "\"remark\":\"\"," +
                "\"description\":" + jsonString(omsSku.getName()+"_1_"+omsSku.getSaleUnitPrice()+"_"+ omsSku.getUom() +"_"+omsSku.getId()) +  "," +
                "\"sourceClient\":" + 1 + "," +
                "\"orderDetail\":[{\"sku\":{\"sku\":" +omsSku.getSku() + "},\"lineNumber\":\"00001\"," +
                "\"status\":237," +
                "\"qty\":1," +
                "\"price\":"+omsSku.getSaleUnitPrice()+"," +
                "\"prices\":"+omsSku.getSaleUnitPrice()+"," +
                "\"remark\":\"\"," +
                "\"commentStatus\":\"0\"}]" +
                "}";

        Logger.i("生成服务订单params：" + param);
        // The JSON travels as a query parameter, encrypted and with every % replaced by -, just
        // like the access token.
        String params = PasswordEncryptor.encrypt(param).replaceAll("%", "-");
        Logger.i("生成服务订单sign：" + sign);
        Logger.i("生成服务订单timestamp：" + timestamp);
        String url = "http://203.0.113.1/zhxyomsserver/zhxyoms/orders/skuService/create";
        Logger.i("生成服务订单url：" + url);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        Logger.i(result);
                        Gson gson = new Gson();
                        ReturnMsg returnMsg = gson.fromJson(result, ReturnMsg.class);
                        return returnMsg;
                    }
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        promptDialog.showError("无法生成订单，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The loading prompt is removed at once so it cannot overlap the result
                        // dialog that follows.
                        promptDialog.dismissImmediately();
                        ReturnMsg returnMsg = (ReturnMsg)response;
                        // Either outcome ends in a non-cancellable dialog whose button finishes
                        // this screen; on failure the message shown is returnMsg.data.
                        if(returnMsg.success){
                            new CircleDialog.Builder(SkillHelpConfirmActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("接单成功")
                                    .setText("接单成功,等待对方支付之后，就可以在\"我的-我买的\"查看")
                                    .setPositive("知道了", v -> {
                                        finish();
                                    }).configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = -12407810;
                                }
                            })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        } else {
                            new CircleDialog.Builder(SkillHelpConfirmActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("接单失败")
                                    .setText(returnMsg.data)
                                    .setPositive("确定", v -> {
                                        finish();
                                    }).configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = -12407810;
                                }
                            })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });

    }
}
