/*
 * Screen for filing an appeal. The user picks a type from a dictionary list, enters content and
 * contact details, and submits with the title bar's right action. Submitting checks the three
 * inputs in order and stops at the first missing one with a prompt. Once all three are present, it
 * shows a loading prompt and calls commit, which sends a signed GET carrying the encrypted access
 * token and a timestamp and parses the reply as a list of Wallet. The left action closes the
 * screen at once if nothing was entered; otherwise it asks for confirmation first.
 */
package net.calralix.wisdomcampus.settings.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class AppealActivity extends BaseActivity {
    /**
     * Set to this activity in initParams and used when closing the keyboard.
     */
    private Context context;
    /**
     * One dialog shared by the validation, loading and error prompts.
     */
    private PromptDialog promptDialog;
    private CustomTitlebar customTitleBar;
    //申诉类型
    private RelativeLayout viewType;
    private TextView tvType;
    /**
     * A TextView that only the picker fills, with the chosen type's description.
     */
    private TextView etType;
    //申诉内容
    private TextView tvContent;
    private EditText etContent;
    //联系方式
    private TextView tvContact;
    private EditText etContact;
    //数据
    private List<DictItem> types = DictItemManager.getInstance().queryMarketShopType();

    /**
     * Stays null until a type is picked. Both the submit check and the leave confirmation test it.
     */
    private DictItem selectedType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);

        // The order matters: initEvents attaches listeners to views that initViews looks up, and
        // those listeners use promptDialog from initParams.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews(){
        customTitleBar = findViewById(R.id.custom_title_bar);
        viewType = findViewById(R.id.view_type);
        tvType = findViewById(R.id.tv_type);
        etType = findViewById(R.id.et_type);
        tvContent = findViewById(R.id.tv_content);
        etContent = findViewById(R.id.et_content);
        tvContact = findViewById(R.id.tv_contact);
        etContact = findViewById(R.id.et_contact);
    }

    private void initParams(){
        context = this;
        promptDialog = new PromptDialog(this);
    }

    private void initEvents(){
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // Type, content and contact are checked in that order, and content and
                        // contact are trimmed first, so input made only of spaces counts as empty.
                        if(selectedType==null){
                            promptDialog.showInfo("请选择类型");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(etContent.getText().toString().trim())){
                            promptDialog.showInfo("请填写申诉内容");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(etContact.getText().toString().trim())){
                            promptDialog.showInfo("请填写联系方式");
                            return;
                        }
                        // The loading prompt goes up before the request starts; onError replaces
                        // it with an error prompt.
                        promptDialog.showLoading("正在上传");
                        commit();

                        break;
                }
            }
        });

        viewType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                List<String> strings = new ArrayList<>();
                // The labels are built in the same order as types, so the index the picker returns
                // points straight back into types.
                for (int i = 0; i < types.size(); i++){
                    strings.add(types.get(i).getDescription());
                }
                // With an empty type list the picker never opens, so selectedType stays null and
                // submitting stays blocked.
                if(strings.size()>0){
                    OptionPicker optionPicker = new OptionPicker(AppealActivity.this, strings);
                    optionPicker.setCanceledOnTouchOutside(false);
                    optionPicker.setDividerRatio(1f);
                    // The picker starts on the first entry, but selectedType is only set inside
                    // onOptionPicked.
                    optionPicker.setSelectedIndex(0);
                    optionPicker.setCycleDisable(true);
                    optionPicker.setTextSize(16);
                    optionPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedType = types.get(index);
                            etType.setText(item);
                        }
                    });
                    optionPicker.show();
                }

            }
        });
    }

    private void commit(){
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1","");
        // The same timestamp string is both sent as a parameter and built into the signature, so
        // the two values match.
        String timestamp = System.currentTimeMillis() + "";
        // The token that is sent is the encrypted access token with every % replaced by -.
        String dataToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature is the MD5 of the timestamp, the raw access token and a fixed suffix,
        // concatenated in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("提交申诉URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", dataToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ArrayList<Wallet> wallets= (ArrayList<Wallet>) o;
                    }

                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // The response body can be read as a string only once. The parsed list
                        // returned here is the object that onResponse receives.
                        String res = response.body().string();
                        Logger.i("提交申诉返回值" + res);
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds Wallet
                        // objects rather than generic maps.
                        return gson.fromJson(res, new TypeToken<ArrayList<Wallet>>(){}.getType());
                    }
                });
    }

    private void finishThisPage(){
        // The keyboard is closed before the screen either finishes or shows the dialog.
        KeyBoardUtils.closeKeybord(etContent, context);
        // The screen finishes directly only when no type is picked and both fields are empty after
        // trimming. Any entered input brings up the confirmation dialog.
        if (selectedType == null && StringUtils.isNullOrEmpty(etContent.getText().toString().trim()) && StringUtils.isNullOrEmpty(etContact.getText().toString().trim())){
            finish();
        }else {
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            // The confirm button is shown in red because confirming discards
                            // whatever was entered.
                            params.textColor = Color.RED;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }
}
