/*
 * Shows the logged-in user's rider application state and lets them apply or reapply. On creation
 * it binds the views, registers with EventBus and asks the server for the user's CarriageUser
 * records. The newest record's applyStatus decides which views appear, and an empty result reveals
 * the apply button. Both apply buttons open EmpStepOneActivity only when the user's real-name
 * status is 1; otherwise a dialog offers VerifiedActivity. A later EmpApplyEvent switches the
 * screen to the submitted-and-waiting state.
 */
package net.calralix.wisdomcampus.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.VerifiedActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market.activity.EmpStepOneActivity;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.EmpApplyEvent;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RiderApplyActivity extends BaseActivity {

    /**
     * The view fields stay null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * before that call.
     */
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.tv_apply)
    TextView tvApply;
    @BindView(R.id.btn_apply)
    Button btnApply;
    @BindView(R.id.tv_refuse_reason)
    TextView tvRefuseReason;
    @BindView(R.id.btn_reapply)
    Button btnReapply;
    @BindView(R.id.ll_reapply)
    LinearLayout llReapply;
    @BindView(R.id.tv_reapply_name)
    TextView tvReapplyName;

    /**
     * Captured once in initParams; riderCheck reads its serviceId to build the query.
     */
    private User user;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_apply);
        // Registration here is paired with the unregister call in onDestroy; without it
        // onEmpApplyEvent is never delivered.
        EventBus.getDefault().register(this);

        // Must come before initEvents, which attaches listeners to these bound views.
        ButterKnife.bind(this);

        // initParams has to run first because riderCheck, called at the end of initEvents,
        // dereferences user.
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
    }

    private void initEvents() {
        // Only the left icon of the title bar has an action, and it closes the screen.
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finish();
            }
        });
        btnApply.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Reads the logged-in user again at click time instead of using the user field
                // captured in initParams.
                User loginedUser = LoginCheck.getLoginedUser();
                // A null user, or any real-name status other than 1, falls through to the
                // verification dialog.
                if (loginedUser != null && loginedUser.getRealNameStatus() == 1) {
                    Intent intent = new Intent(context, EmpStepOneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }else{
                    // The dialog is 70% of the screen width and cannot be dismissed by Back or an
                    // outside touch, so only its two buttons close it; the negative button has no
                    // listener and only dismisses.
                    new CircleDialog.Builder(RiderApplyActivity.this)
                            .setWidth(0.7f)
                            .setText("你还未实名认证，无法申请")
                            .setPositive("去认证", v1 -> {
                                startActivity(new Intent(context, VerifiedActivity.class));
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    // Opaque ARGB colour, where the alpha byte is FF, for the
                                    // positive button's text.
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setNegative("取消",null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
        // The reapply button follows exactly the same real-name check and navigation as the apply
        // button.
        btnReapply.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                User loginedUser = LoginCheck.getLoginedUser();
                if (loginedUser != null && loginedUser.getRealNameStatus() == 1) {
                    Intent intent = new Intent(context, EmpStepOneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }else{
                    new CircleDialog.Builder(RiderApplyActivity.this)
                            .setWidth(0.7f)
                            .setText("你还未实名认证，无法申请")
                            .setPositive("去认证", v1 -> {
                                startActivity(new Intent(context, VerifiedActivity.class));
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setNegative("取消",null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
        // Runs last, once the listeners exist; its asynchronous result only changes which views
        // are visible.
        riderCheck();
    }

    /**
     * 从服务端获取是否有接单申请，如果有，根据申请状态限制操作。
     */
    private void riderCheck() {
        // The path embeds a JSON filter on userId.id and sorts by id descending. For example, a
        // serviceId of 42 turns the filter into {"and_=_userId.id":"42"}.
        String url = "http://203.0.113.1/zhxyomsserver/core/CarriageUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\"}/orderBy/{\"id\":\"desc\"}";
        url = url.replace("PARAM1", user.getServiceId());
        // Epoch milliseconds as a decimal string; the same value is sent as timestamp and mixed
        // into sign.
        long l = new Date().getTime();
        String timestamp = l + "";
        // The query carries the encrypted token with every % replaced by -, while the signature
        // below uses the raw token.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        accessToken = accessToken.replaceAll("%", "-");
        String wdsource = "YOUR_SIGN_SALT";
        // sign = MD5(timestamp + raw access token + wdsource). For example, the timestamp "1000",
        // token "abc" and salt "s" hash the string "1000abcs".
        String sign = timestamp + SessionManager.getInstance().getAccessToken() + wdsource;
        sign = Md5Code.createMd5Code(sign);
        Logger.i("查询是否是小骑手:" + url + "&sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .build()
                .execute(new Callback<List<CarriageUser>>() {

                    @Override
                    public List<CarriageUser> parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed first. An empty body returns null, which onResponse
                        // handles the same way as an empty list.
                        String string = response.body().string().trim();
                        Logger.json(string);
                        if (!StringUtils.isNullOrEmpty(string)) {
                            Gson gson = new Gson();
                            return gson.fromJson(string, new TypeToken<List<CarriageUser>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast appears, and the layout keeps its initial
                        // visibility.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(List<CarriageUser> carriageUsers, int id) {
                        // Because of the descending-id order in the URL, element 0 is the record
                        // with the highest id. Each status shows its own views: 338 the greyed
                        // waiting text, 339 the already-a-rider text, 340 the reapply panel with
                        // the server's refusal reason, and 460 a fixed message with the name and
                        // reapply button hidden. Any other status changes nothing.
                        if (carriageUsers != null && carriageUsers.size() > 0) {
                            CarriageUser carriageUser = carriageUsers.get(0);
                            if (carriageUser.getApplyStatus() == 338) {
                                tvApply.setVisibility(View.VISIBLE);
                                tvApply.setText("已经申请，等待审核");
                                tvApply.setTextColor(getResources().getColor(R.color.font_color_light));
                                tvApply.setClickable(false);
                            } else if (carriageUser.getApplyStatus() == 339) {
                                llReapply.setVisibility(View.GONE);
                                tvApply.setVisibility(View.VISIBLE);
                                tvApply.setText("你已经是小骑手了");
                            } else if (carriageUser.getApplyStatus() == 340) {
                                llReapply.setVisibility(View.VISIBLE);
                                tvRefuseReason.setVisibility(View.VISIBLE);
                                tvRefuseReason.setText(carriageUser.getApplyRefuseReason());
                            } else if (carriageUser.getApplyStatus() == 460) {
                                llReapply.setVisibility(View.VISIBLE);
                                tvReapplyName.setVisibility(View.GONE);
                                tvRefuseReason.setVisibility(View.VISIBLE);
                                tvRefuseReason.setText("你已经离职，想重新成为小骑手，请联系管理员。");
                                btnReapply.setVisibility(View.GONE);

                            }
                        } else {
                            // With no application on record, the apply button is revealed.
                            btnApply.setVisibility(View.VISIBLE);
                            btnApply.setClickable(true);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this destroyed activity and its views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收申请小骑手成功事件，改变界面为申请成功等待审核。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmpApplyEvent(EmpApplyEvent event) {
        // On a non-null event, shows the waiting text and hides both the apply button and the
        // reapply panel.
        if (event != null) {
            tvApply.setText("申请成功，等待审核");
            tvApply.setTextColor(getResources().getColor(R.color.font_color_light));
            tvApply.setClickable(false);
            tvApply.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
            llReapply.setVisibility(View.GONE);
        }
    }
}
