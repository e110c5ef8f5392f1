/*
 * Lets the logged-in user pick a role from the locally stored "userType" dictionary and send it to
 * the server; two role ids also require an authorization code. initParams loads the roles and
 * finds the current one by matching its id to the user's type. The picker sets selectedRole and
 * shows or hides the auth-code row. The title bar's right action checks the inputs and calls
 * saveAuth. On success, saveAuth stores the new type in the local user and resets the selection.
 */
package net.calralix.wisdomcampus.settings.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 权限设定
 */
public class PermissionSettingsActivity extends AppCompatActivity {
    private Context context;
    private User user;
    private List<String> roleNameList;
    private List<DictItem> roleList;
    private PromptDialog promptDialog;
    /**
     * The role picked but not yet saved. It is null until the picker sets it and is reset to null
     * after a successful save.
     */
    private DictItem selectedRole;
    /**
     * The role shown as current. It stays null when no dictionary entry matches the user's type.
     */
    private DictItem currentRole;
    /**
     * Set by the picker's listener. It decides whether saving requires a non-empty auth code.
     */
    private boolean needAuthCode = false;

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.rl_select_role)
    RelativeLayout rlSelectRole;
    @BindView(R.id.tv_role)
    TextView tvRole;
    @BindView(R.id.tv_current_role)
    TextView tvCurrentRole;
    @BindView(R.id.rl_auth_code)
    RelativeLayout rlAuthCode;
    @BindView(R.id.et_auth_code)
    EditText etAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_settings);
        // Views must be bound here before initEvents uses customTitleBar and tvCurrentRole.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);

        // 获取用户角色列表
        roleList = DictItemManager.getInstance().queryByCode("userType");
        // Kept index-aligned with roleList, so the picker's index in roleNameList selects the
        // matching DictItem in roleList.
        roleNameList = new ArrayList<>();
        if (roleList != null && roleList.size() > 0) {
            for (int i = 0; i < roleList.size(); i++) {
                roleNameList.add(roleList.get(i).getDescription());
                // If several entries match the user's type, the last match becomes currentRole.
                if (roleList.get(i).getId() == user.getUserType()) {
                    currentRole = roleList.get(i);
                }
            }
        }
    }

    private void initEvents() {
        customTitleBar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                finish();
            } else if (v.getId() == R.id.tv_right) {
                String authCode = "";
                // The auth code is checked before the role selection. needAuthCode can only be
                // true after a role with id 133 or 135 has been picked.
                if (needAuthCode) {
                    authCode = StringUtils.replaceBlank(etAuthCode.getText().toString().trim());
                    if (StringUtils.isNullOrEmpty(authCode)) {
                        ToastUtils.makeToast(context, "请填写授权码");
                        return;
                    }
                }

                if (selectedRole == null) {
                    ToastUtils.makeToast(context, "请选择权限");
                    return;
                }

                saveAuth(authCode);
            }
        });

        initCurrentRole();
    }

    private void initCurrentRole() {
        // With no matched role, the current-role text is left as the layout sets it.
        if (currentRole != null)
            tvCurrentRole.setText(currentRole.getDescription());
    }

    /**
     * 设定用户角色
     * @param authCode 授权码
     */
    private void saveAuth(String authCode) {
        promptDialog.showLoading("设定中...");
        // The JSON holds the user's service id, the selected role id and the auth code. It is
        // encrypted, and every '%' is replaced by '-'.
        String body = "{\"id\":\"" + user.getServiceId() + "\",\"type\":" + selectedRole.getId() + ",\"authCode\":\"" + authCode + "\"}";
        body = PasswordEncryptor.encrypt(body).replaceAll("%", "-");

        String token = SessionManager.getInstance().getAccessToken();
        String timestamp = System.currentTimeMillis() + "";
        // Same signing as in the other request: MD5 over timestamp, raw token and a fixed salt.
        String sign = Md5Code.createMd5Code(timestamp + token + "YOUR_SIGN_SALT");
        String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
        // The logged line masks the access token but shows the sign and the encrypted body.
        Logger.i("更新用户角色url：" + "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/type"
                + "?timestamp=" + timestamp + "&accessToken=***" + "&sign=" + sign + "&body=" + body);
        // Unlike the mobile-change upload, these values are sent as form parameters rather than in
        // the URL query.
        OkHttpUtils.post()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/my/SchoolBaseUser/update/type")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", body)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) {
                        // Returns null when the body is missing or reading or parsing fails;
                        // onResponse then shows the generic failure toast.
                        try {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                String result = responseBody.string().trim();
                                Logger.i(result);
                                return new Gson().fromJson(result, ReturnModel.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "网络错误，请稍后重试");
                        promptDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Object returnModel, int id) {
                        ReturnModel model = (ReturnModel) returnModel;
                        promptDialog.dismiss();
                        if (model != null) {
                            // The server's message is shown for both success and failure.
                            ToastUtils.makeToast(context, model.msg);
                            if (model.success) {
                                // Adopts the saved role, copies its id into the user as an int,
                                // passes the user to UserManager.updateUserInfo and refreshes the
                                // current-role text.
                                currentRole = selectedRole;
                                user.setUserType(((int) currentRole.getId()));
                                UserManager.getInstance().updateUserInfo(user);
                                initCurrentRole();

                                // Clears the pending choice and hides and empties the auth-code
                                // row, so the next save requires a new pick.
                                selectedRole = null;
                                tvRole.setText("");
                                needAuthCode = false;
                                rlAuthCode.setVisibility(View.GONE);
                                etAuthCode.setText("");
                            }

                        } else {
                            ToastUtils.makeToast(context, "设定失败，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * 选择权限
     */
    @OnClick(R.id.rl_select_role)
    public void onRlSelectRoleClicked() {
        if (roleNameList != null && roleNameList.size() > 0) {
            OptionPicker picker = new OptionPicker(this, roleNameList);
            picker.setCanceledOnTouchOutside(false);
            picker.setDividerRatio(1.0F);
            // The picker always opens at the first role, not at the current one.
            picker.setSelectedIndex(0);
            picker.setCycleDisable(true);
            picker.setTextSize(16);
            picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    selectedRole = roleList.get(index);
                    tvRole.setText(item);
                    // Any previously typed auth code is cleared on every pick, even when the new
                    // role also needs one.
                    etAuthCode.setText("");
                    // 角色133和135需要填写授权码
                    if (selectedRole.getId() == 133 || selectedRole.getId() == 135) {
                        rlAuthCode.setVisibility(View.VISIBLE);
                        needAuthCode = true;
                    } else {
                        rlAuthCode.setVisibility(View.GONE);
                        needAuthCode = false;
                    }
                }
            });
            picker.show();
        } else {
            // Reached when the dictionary returned no roles, so there is nothing to pick from.
            ToastUtils.makeToast(context, "获取用户角色失败，请退出重试！");
        }
    }
}
