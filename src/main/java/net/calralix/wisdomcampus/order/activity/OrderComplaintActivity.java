/*
 * Lets the user file a complaint about one order. The screen shows the order key from the
 * OrderDetail passed in the intent and offers complaint types taken from the local dictionary
 * entries with code "complaintType". The user types a reason and confirms with the right title-bar
 * button. After checking that a type was picked and a reason entered, submit builds a Complaint,
 * serializes it to JSON and posts it with sign, timestamp and accessToken query parameters. The
 * screen closes only when the server's ReturnModel reports success.
 */
package net.calralix.wisdomcampus.order.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.model.Complaint;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @description 投诉
 *
 * 是什么： 系统传递订单详情对象
 * key: OrderComplaintActivity.ORDER_DETAIL
 */
public class OrderComplaintActivity extends BaseActivity {
    /**
     * Callers must put an OrderDetail under this key; initEvents reads its order key without a
     * null check.
     */
    public static final String ORDER_DETAIL = "OrderComplaintActivity.ORDER_DETAIL";
    /**
     * These view fields are filled by ButterKnife.bind in onCreate and cleared by the binding's
     * unbind.
     */
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.tv_order_key)
    TextView tvOrderKey;

    @BindView(R.id.tv_type_value)
    TextView tvTypeValue;
    @BindView(R.id.rl_type)
    RelativeLayout rlType;
    @BindView(R.id.et_reason)
    EditText etReason;

    private Context context;
    private OrderDetail orderDetail;
    private PromptDialog promptDialog;

    private User user;
    private List<DictItem> complaintType;
    /**
     * Stays null until the user picks a type in the picker; submission is refused while it is
     * null.
     */
    private DictItem selectedType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complaint);
        // Binding must happen before initEvents, which uses every bound view.
        ButterKnife.bind(this);

        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        // Read here and read again in submit, so the values sent are those current at the moment
        // of submission.
        user = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);

        Intent intent = getIntent();
        orderDetail = (OrderDetail) intent.getSerializableExtra(ORDER_DETAIL);
    }

    private void initEvents() {
        // The back icon closes the soft keyboard before finishing. The right button checks the
        // type first and then the reason, and stops at the first missing one.
        customTitleBar.setAction(view -> {
            switch (view.getId()) {
                case R.id.iv_left:
                    KeyBoardUtils.closeKeybord(etReason,context);
                    finish();
                    break;
                case R.id.tv_right:
                    //确定提交投诉
                    if (selectedType == null) {
                        ToastUtils.makeToast(context, "请选择投诉类型");
                        return;
                    }
                    // The untrimmed text is checked here, while submit sends the trimmed text.
                    if (StringUtils.isNullOrEmpty(etReason.getText().toString())) {
                        ToastUtils.makeToast(context, "请填写详细原因");
                        return;
                    }
                    submit();
                    break;
            }
        });

        //初始化订单
        TextParser textParser = new TextParser();
        // Both parts, the label and the order key, are drawn with size 14 in the normal font color
        // and then set into tvOrderKey.
        textParser.append("订单号：",14,context.getResources().getColor(R.color.normal_font_color));
        textParser.append(orderDetail.getOrderKey(),14,context.getResources().getColor(R.color.normal_font_color));
        textParser.parse(tvOrderKey);

        // The descriptions are collected in the same order as the dictionary items, so a picker
        // index maps back to the matching DictItem.
        complaintType = DictItemManager.getInstance().queryByCode("complaintType");
        List<String> names = new ArrayList<>();
        for (DictItem dictItem : complaintType) {
            names.add(dictItem.getDescription());
        }
        // With no dictionary items the type row gets no listener; selectedType then stays null and
        // the confirm button keeps asking for a type.
        if (names.size() > 0) {
            rlType.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // A new picker is built on each click. It starts at index 0, does not wrap
                    // around, and does not close on an outside touch.
                    OptionPicker picker = new OptionPicker(OrderComplaintActivity.this,names);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // For example, picking the second description stores
                            // complaintType.get(1) and shows its text in the row.
                            selectedType = complaintType.get(index);
                            tvTypeValue.setText(item);
                        }
                    });
                    picker.show();
                }
            });
        }

    }

    private void submit() {
        promptDialog.showLoading("提交中...");
        // Current time in milliseconds as a decimal string. The same value goes into the sign and
        // into the query, so both come from this one reading.
        String timestamp = new Date().getTime()+"";
        // The token is encrypted, then every '%' is replaced by '-', because a raw '%' in a query
        // string starts a percent escape.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        // The sign is an MD5 of the timestamp, the raw (unencrypted) access token and a fixed
        // suffix, joined in that order.
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Complaint postComplaint = new Complaint();
        postComplaint.setOrderkey(orderDetail.getOrderKey());
        postComplaint.setRemark(etReason.getText().toString().trim());
        // Without a logged-in user, the complainant id and the add-user name are sent as empty
        // strings.
        user = LoginCheck.getLoginedUser();
        postComplaint.setComplainUserId(user != null ? user.getServiceId() : "");
        // The dictionary item's id is narrowed to int for the complaint type field.
        postComplaint.setComplaintType((int) selectedType.getId());
        postComplaint.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        postComplaint.setAddUser(user != null ? user.getName() : "");
        String complaintJson = new Gson().toJson(postComplaint);
        Logger.i(complaintJson);
        // The query string carries the sign, the timestamp and the encrypted token, and the
        // complaint travels as the JSON body.
        String urlComplain = "http://203.0.113.10/zhxyomsserver/core/Complaint/create?sign="+sign+"&timestamp="+timestamp+"&accessToken="+accessToken;
        OkHttpUtils
                .postString()
                .url(urlComplain)
                .content(complaintJson)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is parsed into a ReturnModel, or null is returned when the
                        // response has no body.
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String json = responseBody.string();
                            return new Gson().fromJson(json,new TypeToken<ReturnModel>(){}.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the dialog closes, a generic retry message is
                        // shown, and the form stays open with its input.
                        promptDialog.dismiss();
                        ToastUtils.makeToast(context, "服务器开小差了，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Success closes the screen; a rejected submission leaves the filled form
                        // in place so it can be sent again.
                        promptDialog.dismiss();
                        if (((ReturnModel) response).isSuccess()) {
                            ToastUtils.makeToast(context,"提交成功！");
                            finish();
                        } else {
                            ToastUtils.makeToast(context, "提交失败！");
                        }
                    }
                });
    }
}
