/*
 * Form screen that adds a drawing account to the Wallet passed in through an Intent extra: the
 * user enters account number, name and ID number and picks a type from a two-item picker. Saving
 * checks each field in turn, stopping at the first empty one with a toast, then sends an
 * encrypted, signed POST. On a status-200 reply with data it closes the page and posts the
 * returned account on EventBus. initParams must run before initEvents because the listeners read
 * selectedModel and accountTypes.
 */
package net.calralix.wisdomcampus.wallet.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.event.WalletAccountEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.wallet.model.WalletAccountModel;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class WalletAccountAddActivity extends BaseActivity {
    /**
     * Intent extra key for the Wallet whose id save sends as walletId, so the launching screen
     * must supply it under this key.
     */
    public static final String WALLET = "WalletAccountAddActivity.WALLET";
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.rl_account)
    RelativeLayout rlAccount;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_type_value)
    TextView tvTypeValue;
    @BindView(R.id.rl_type)
    RelativeLayout rlType;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.et_name_value)
    EditText etNameValue;
    @BindView(R.id.et_id_value)
    EditText etIdValue;

    /**
     * Picker labels; their order matters because onOptionPicked maps by position, index 0 to 244
     * and any other index to 245.
     */
    private List<String> accountTypes = new ArrayList<>();
    /**
     * Type code sent as accountType; it starts at 244 and changes only through the picker.
     */
    private int selectedType;
    /**
     * Collects the form values before save, and is replaced by the server's returned model on
     * success.
     */
    private WalletAccountModel selectedModel;
    private Wallet wallet;
    /**
     * The activity itself, used for toasts and for closing the keyboard, including from the
     * network callbacks.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_account_add);
        // Binding must come before initEvents, which attaches listeners to the bound views;
        // otherwise those fields would still be null.
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }

    private void initParams() {
        context = WalletAccountAddActivity.this;

        //默认账号类型：支付宝
        selectedType = 244;

        selectedModel = new WalletAccountModel();
        // The model starts with the default type, so saving without ever opening the picker still
        // sends 244.
        selectedModel.setAccountType(selectedType);

        accountTypes.add("支付宝");
        accountTypes.add("微信钱包");

        wallet = (Wallet) getIntent().getSerializableExtra(WALLET);
    }

    private void initEvents() {
        //标题栏点击事件
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                //返回
                if (view.getId() == R.id.iv_left) {
                    finishThisPage();
                }
            }
        });

        //账号类型选择事件
        rlType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A new picker is built on each click with index 0 preselected, so it always opens
                // on the first item, whatever was chosen before.
                OptionPicker picker = new OptionPicker(WalletAccountAddActivity.this, accountTypes);
                picker.setCanceledOnTouchOutside(false);            //触摸弹窗外不关闭弹窗
                picker.setDividerRatio(1f);
                picker.setSelectedIndex(0);
                picker.setCycleDisable(true);                       //禁用循环滚动
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {

                    @Override
                    public void onOptionPicked(int index, String item) {
                        // Maps by position, not by label: "支付宝" at 0 gives 244 and "微信钱包" at 1
                        // gives 245.
                        if (index == 0) {
                            selectedType = 244;
                        } else {
                            selectedType = 245;
                        }

                        selectedModel.setAccountType(selectedType);

                        // Showing the label is also what satisfies the type check in the save
                        // handler, which tests this text view.
                        tvTypeValue.setText(item);
                    }
                });
                picker.show();
            }
        });

        //保存按钮点击事件
        tvSave.setOnClickListener(new OnMultiClickListener() {
                                      @Override
                                      public void onMultiClick(View v) {
                                          // Fields are checked in screen order; the first empty
                                          // trimmed value shows its toast and aborts, while the
                                          // values before it have already been copied into
                                          // selectedModel.
                                          if (StringUtils.isNullOrEmpty(etAccount.getText().toString().trim())) {
                                              ToastUtils.makeToast(context, "请填写账号");
                                              return;
                                          } else {
                                              selectedModel.setAccountNo(etAccount.getText().toString().trim());
                                          }

                                          if (StringUtils.isNullOrEmpty(etNameValue.getText().toString().trim())) {
                                              ToastUtils.makeToast(context, "请填写姓名");
                                              return;
                                          } else {
                                              selectedModel.setAccountName(etNameValue.getText().toString().trim());
                                          }

                                          if (StringUtils.isNullOrEmpty(etIdValue.getText().toString().trim())) {
                                              ToastUtils.makeToast(context, "请填写身份证号码");
                                              return;
                                          } else {
                                              selectedModel.setAccountId(etIdValue.getText().toString().trim());
                                          }

                                          // The type is validated by the label text, not by
                                          // selectedType, so this passes whenever tvTypeValue
                                          // holds any non-blank text.
                                          if (StringUtils.isNullOrEmpty(tvTypeValue.getText().toString().trim())) {
                                              ToastUtils.makeToast(context, "请选择账号类型");
                                              return;
                                          }

                                          save();
                                      }
                                  }

        );
    }

    /**
     * Builds the request: a millisecond timestamp, the encrypted access token, and an MD5
     * signature over the timestamp, the raw token and a fixed suffix. The accessToken field
     * carries the encrypted form with each '%' turned into '-', and params gets the same
     * transform.
     */
    private void save() {
        //时间戳
        String timestamp = "" + (new Date()).getTime();
        //accessToken
        String accessToken = PasswordEncryptor
                .encrypt(SessionManager.getInstance().getAccessToken())
                .replaceAll("%", "-");
        //signature
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        // The keys are the server's parameter names; Gson turns the map into JSON, which is then
        // encrypted as a single value.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("walletId", wallet.getId());
        paramsMap.put("accountType", selectedModel.getAccountType());
        paramsMap.put("accountNo", selectedModel.getAccountNo());
        paramsMap.put("accountName", selectedModel.getAccountName());
        paramsMap.put("accountId", selectedModel.getAccountId());
        paramsMap.put("addUser", LoginCheck.getLoginedUser().getServiceId());

        // Replacement runs after encryption, the same encrypt-then-replace order used for the
        // token.
        String params = PasswordEncryptor.encrypt(new Gson().toJson(paramsMap)).replaceAll("%", "-");
        Logger.i("添加账号url：http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/drawingAccount/add <====> params:" + params);
        //发送请求
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/wallet/drawingAccount/add")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<ReturnModel<WalletAccountModel>>() {
                    @Override
                    public ReturnModel<WalletAccountModel> parseNetworkResponse(Response response, int id) throws Exception {
                        // An empty body yields null instead of a Gson parse error, and onResponse
                        // treats null as a failure.
                        String res = response.body().string().trim();
                        Logger.json(res);
                        ReturnModel<WalletAccountModel> returnModel = null;
                        if (!StringUtils.isNullOrEmpty(res)) {
                            returnModel = new Gson().fromJson(res, new TypeToken<ReturnModel<WalletAccountModel>>() {
                            }.getType());
                        }
                        return returnModel;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Network and parse exceptions land here with a generic toast; the form
                        // stays open so the user can try again.
                        ToastUtils.makeToast(context, "保存失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(ReturnModel<WalletAccountModel> response, int id) {
                        // Any of no parsed reply, a status other than 200, or no data counts as
                        // failure; the server's message is shown only when a reply was parsed, so
                        // a null reply fails with no toast.
                        if (response == null || response.getStatus() != 200 || response.getData() == null) {
                            if (response != null) {
                                ToastUtils.makeToast(context, response.getMsg());
                            }
                        } else {
                            // The page finishes before the event is posted, and listeners receive
                            // the server's copy of the account rather than the form values.
                            finishThisPage();

                            selectedModel = response.getData();

                            EventBus.getDefault().post(new WalletAccountEvent(0, 3, selectedModel));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishThisPage so the keyboard is hidden before the screen closes.
        finishThisPage();
    }

    private void finishThisPage() {
        // Hides the soft keyboard through the account field before finishing.
        KeyBoardUtils.closeKeybord(etAccount, context);
        this.finish();
    }
}
