/*
 * Shows one carriage user's profile and lets the logged-in user either open a private chat with
 * that person or add them as staff to a shop. onCreate runs initViews, initParams and initEvents
 * in that order. Views are bound first, then the USER and SHOP intent extras are read, and only
 * then does initEvents fill the labels and set listeners, because it dereferences user straight
 * away. The add action builds a JSON body, encrypts it, signs the request with a timestamp and the
 * session access token, sends everything as GET query parameters and shows the server's message as
 * a toast.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class EmpAddDetailActivity extends BaseActivity {
    private CustomTitlebar customTitleBar;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvSchool;
    private TextView tvTotal;
    private Button btnContact;
    private Button btnAdd;

    private Context context;
    /**
     * Person shown on screen, read from the USER extra; initEvents and both button actions assume
     * it and its nested user are non-null.
     */
    private CarriageUser user;
    /**
     * Target shop for the add action; only its id is used, in the request body.
     */
    private ShopModel shop;

    /**
     * Intent extra keys: callers must put a CarriageUser under USER and a ShopModel under SHOP, or
     * the casts in initParams yield null.
     */
    public final static String USER = "EmpActivity.USER";
    public final static String SHOP = "EmpActivity.SHOP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_add_detail);

        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        btnContact = (Button) findViewById(R.id.btn_contact);
        btnAdd = (Button) findViewById(R.id.btn_add);
    }

    private void initParams() {
        context = EmpAddDetailActivity.this;
        user = (CarriageUser) getIntent().getSerializableExtra(USER);
        shop = (ShopModel) getIntent().getSerializableExtra(SHOP);
    }

    private void initEvents() {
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

        // The avatar comes from the carriage user's work image, while name, mobile and school come
        // from the nested user record.
        Glide.with(context).load(user.getWorkImg()).into(ivAvatar);
        tvName.setText("姓名：" + user.getUser().getName());
        tvMobile.setText("联系电话：" + user.getUser().getMobile());
        tvSchool.setText("学校：" + user.getUser().getSchoolName());
        tvTotal.setText("已派送：" + user.getFinishTotal() + " 单");

        btnContact.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The chat branch runs only once LoginCheck has a logged-in user, since the
                // comparison below reads that user's service id.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Blocks messaging yourself by comparing service ids; equals is called on
                        // the shown user's id, so that id must be non-null.
                        if (!user.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Intent intent = new Intent(context, ChatActivity.class);
                            Bundle mbundle = new Bundle();
                            // ChatActivity gets the full user object in a bundle plus targetId and
                            // targetName extras; putExtras merges the bundle into the same intent.
                            mbundle.putSerializable("user_class", user.getUser());
                            intent.putExtra("targetId", user.getUser().getServiceId());
                            intent.putExtra("targetName", user.getUser().getAlias());
                            intent.putExtras(mbundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        btnAdd.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clickBtnAdd();
            }
        });
    }

    /**
     * 添加店员
     */
    private void clickBtnAdd() {
        String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/add/shopUser";
        // Millisecond epoch time. The same value feeds the MD5 sign and is sent as its own
        // parameter, so the server can recompute the sign from it.
        String timestamp = "" + new Date().getTime();
        // The token is encrypted and every '%' becomes '-' before sending, while the sign below
        // hashes the raw, unencrypted token.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        // Hand-built JSON with values concatenated, not escaped: shop id 7 and service id abc give
        // {"shopId":{"id":7}, "userId":{"id":"abc"}, "position":345, "addUser":"…"}, where addUser
        // is the logged-in user's service id.
        String params = "{\"shopId\":{\"id\":" + shop.getId() + "}, \"userId\":{\"id\":\"" +
                user.getUser().getServiceId() + "\"}, \"position\":345, \"addUser\":\"" + LoginCheck.getLoginedUser().getServiceId() + "\"}";

        // The whole body is encrypted and gets the same '%'-to-'-' substitution as the token.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        Logger.i("添加店员:" + url + "&sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // A blank or empty body yields null, which onResponse treats as nothing to
                        // show.
                        String string = response.body().string().trim();
                        Logger.json(string);
                        if (!StringUtils.isNullOrEmpty(string)) {
                            ReturnModel object = new Gson().fromJson(string, new TypeToken<ReturnModel>() {}.getType());
                            return object;
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        ReturnModel returnModel = (ReturnModel) o;
                        if (returnModel != null) {
                            // The server's message is shown whether the add succeeded or not; no
                            // local state changes either way.
                            Toast.makeText(context, returnModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
