/*
 * Shows the pending join applications for one community and lets the manager approve all of them
 * in a single request. The applicant list and the community both arrive as serialized extras on
 * the launching intent. onCreate runs initViews, initParams and initEvents in that order, because
 * initEvents reads the users and community that initParams loads. The title bar's right action
 * asks for confirmation, then sends an encrypted, signed GET request naming every applicant. On
 * success it refreshes the adapter and posts one CommunityMembersEvent per user over EventBus;
 * with no applicants the list is hidden and an explanation label is shown instead.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommunityPendingAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.event.CommunityMembersEvent;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 入团申请界面
 */

public class CommunityPendingActivity extends BaseActivity {
    /**
     * bundle
     */
    public static final String KEY = "CommunityPendingActivity_key";

    /**
     * Intent extra key for the serialized Community whose applications are listed, while KEY
     * carries the List<User> of applicants.
     */
    public static final String COMMUNITY = "CommunityPendingActivity_COMMUNITY";

    /**
     * Supplies the id, name and school id sent in the approval request, and is also handed to the
     * adapter.
     */
    private Community community;

    /**
     * controls
     */
    private Context mContext;
    private CustomTitlebar customTitleBar;
    private ListView listView;
    private TextView explanationLabel;

    private PromptDialog promptDialog;
    /**
     * The initial empty list is replaced by the intent extra in initParams, so it becomes null if
     * that extra is absent; the click handler and the adapter setup both check for null or empty
     * before using it.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Created only when there is at least one applicant; onResponse can only run after a request
     * sent for a non-empty list, so it is set by then.
     */
    private CommunityPendingAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_pending);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        listView = (ListView) findViewById(R.id.list_view);
        explanationLabel = (TextView) findViewById(R.id.explanation_label);
    }

    private void initParams() {
        mContext = this;

        promptDialog = new PromptDialog(this);

        // getSerializableExtra returns a plain Serializable, so the cast to List<User> is
        // unchecked and element types are not verified.
        @SuppressWarnings("unchecked")
        List<User> data = (List<User>) getIntent().getSerializableExtra(
                CommunityPendingActivity.KEY);
        users = data;

        community = (Community) getIntent().getSerializableExtra(CommunityPendingActivity.COMMUNITY);
    }

    private void initEvents() {
        // titlebar
        customTitleBar.setTilte("入团申请");
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        // Guarantees at least one user, so the joined id string below is never
                        // empty and the substring that trims its last character cannot fail.
                        if (users == null || users.size() <= 0) {
                            Toast.makeText(mContext, "暂无申请人员！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        new CircleDialog.Builder(CommunityPendingActivity.this)
                                .setWidth(0.7f)
                                .setTitle("提示")
                                .setText("确定要同意所有入团申请吗？")
                                .setPositive("确定", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // 加入请求
                                        String timestamp = new Date().getTime() + "";
                                        // The access token is encrypted and every '%' in the
                                        // result is replaced with '-'; params gets the same
                                        // treatment before it is sent.
                                        String accessToken = PasswordEncryptor.encrypt(
                                                SessionManager.getInstance().getAccessToken())
                                                .replaceAll("%", "-");
                                        // The signature is the MD5 of the timestamp, the raw
                                        // (unencrypted) access token and a fixed salt,
                                        // concatenated in that order; the same timestamp is also
                                        // sent as a parameter.
                                        String sign = Md5Code.createMd5Code(
                                                timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

                                        // Service ids are joined with '-' after each one and the
                                        // trailing dash is cut off below, e.g. ids 7 and 9 give
                                        // "7-9-" and then "7-9".
                                        String id = "";
                                        for (User user : users) {
                                            id += user.getServiceId() + "-";
                                        }

                                        // JSON is built by string concatenation: userId,
                                        // domainName and schoolId are quoted strings, while
                                        // domainId is written unquoted as a number.
                                        String params = "{\"userId\":\""
                                                + id.substring(0, id.length() - 1)
                                                + "\",\"domainId\":"
                                                + community.getId()
                                                + ",\"domainName\":\""
                                                + community.getName()
                                                + "\",\"schoolId\":\""
                                                + community.getSchool().getId() + "\"}";

                                        Logger.i("批量同意：" + params);

                                        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

                                        Logger.i("同意入团申请url：http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/joinCheck/success" + "==>timestamp" + timestamp + "==>params" + params);

                                        // The payload travels as four query parameters on a GET
                                        // request: sign, accessToken, timestamp and the encrypted
                                        // params.
                                        OkHttpUtils.get()
                                                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/joinCheck/success")
                                                .addParams("sign", sign)
                                                .addParams("accessToken", accessToken)
                                                .addParams("timestamp", timestamp)
                                                .addParams("params", params)
                                                .build()
                                                .execute(new Callback() {
                                                    // Reads and trims the body, then maps it onto
                                                    // ReturnMsg with Gson; the returned object is what
                                                    // onResponse receives.
                                                    @Override
                                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                                        String rr = response.body().string().trim();
                                                        ReturnMsg msg = new Gson().fromJson(rr, ReturnMsg.class);
                                                        Logger.i(rr);
                                                        return msg;
                                                    }

                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onResponse(Object response, int id) {
                                                        // A null result and success == false both show the
                                                        // server-error toast, while transport failures go to
                                                        // onError instead.
                                                        ReturnMsg msg = (ReturnMsg) response;
                                                        if (msg != null && msg.success) {
                                                            // adapter刷新：
                                                            mAdapter.onAgree();

                                                            // Posts one event per approved applicant with the
                                                            // flag true, so subscribers can add each user to
                                                            // their member lists.
                                                            for (User user : users) {
                                                                // 入团人员更新
                                                                EventBus.getDefault().post(new CommunityMembersEvent(true, user));
                                                            }
                                                        } else {
                                                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        // 更改Positive按钮的字体颜色
                                        params.textColor = Color.RED;
                                    }
                                })
                                .setNegative("取消", null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();

                        break;
                }
            }
        });

        // initEvents runs once from onCreate, so this branch normally creates the adapter; the
        // notify branch covers an adapter that already exists.
        if (users != null && users.size() > 0) {
            if (mAdapter == null) {
                mAdapter = new CommunityPendingAdapter(mContext, users, community);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // With no applicants the list is hidden and the explanation label shown in its place.
            listView.setVisibility(View.GONE);
            explanationLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Gson fills these fields by name from the server's JSON reply; only success is read here.
     */
    class ReturnMsg {
        boolean success;
        String data;
    }
}
