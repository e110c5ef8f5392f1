/*
 * Feedback form. The title bar's right action checks that the content is filled, builds a JSON
 * body from the content, contact, user id, school id and current time, and posts it to the
 * FEED_BACK URL signed with a timestamp. A PromptDialog shows progress. On success the screen
 * closes with a toast; otherwise an error is shown and the typed text stays for another try.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 意见反馈：提交到 core/FeedBack/create
 */
public class SuggestionActivity extends BaseActivity {
    private Context mContext;
    private EditText mEditTextContent;
    private EditText mEditTextContact;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        mContext = this;
        promptDialog = new PromptDialog(this);
        mEditTextContent = (EditText) findViewById(R.id.et_content);
        mEditTextContact = (EditText) findViewById(R.id.et_contact);

        CustomTitlebar customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        customTitlebar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                // The keyboard is closed before finishing so it does not stay open over the
                // previous screen.
                KeyBoardUtils.closeKeybord(mEditTextContent, mContext);
                finish();
            } else if (view.getId() == R.id.tv_right) {
                commit();
            }
        });
    }

    private void commit() {
        String content = mEditTextContent.getText().toString().trim();
        // Content is trimmed first, so input made only of spaces counts as empty and nothing is
        // sent.
        if (StringUtils.isNullOrEmpty(content)) {
            promptDialog.showInfo("请填写反馈内容");
            return;
        }
        KeyBoardUtils.closeKeybord(mEditTextContent, mContext);
        promptDialog.showLoading("正在提交");

        User user = LoginCheck.getLoginedUser();
        Map<String, String> feedBack = new ArrayMap<>();
        feedBack.put("content", content);
        feedBack.put("contact", mEditTextContact.getText().toString().trim());
        // Feedback without a login is still sent: the user id and school id become empty strings
        // instead of missing keys.
        feedBack.put("userId", user == null ? "" : user.getServiceId());
        feedBack.put("schoolId", user == null ? "" : user.getSchoolId());
        // Local time to the second, in the form year-month-day hour:minute:second.
        feedBack.put("addTime", DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        String body = new Gson().toJson(feedBack);

        String timestamp = System.currentTimeMillis() + "";
        // sign is the MD5 of the timestamp followed by a fixed suffix. Unlike the wallet query, no
        // access token is part of it.
        String sign = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");
        // sign and timestamp travel in the query string, while the feedback itself is the JSON
        // body of the POST.
        String url = Constant.FEED_BACK + "?sign=" + sign + "&timestamp=" + timestamp;
        Logger.i("意见反馈url：" + url + " <====> body:" + body);
        OkHttpUtils.postString().url(url).content(body).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The trimmed body is parsed into a ReturnMsg here, so onResponse gets the parsed
                // object.
                String result = response.body().string().trim();
                Logger.i("意见反馈返回值：" + result);
                return new Gson().fromJson(result, ReturnMsg.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                promptDialog.showError("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(Object response, int id) {
                ReturnMsg msg = (ReturnMsg) response;
                // Only success == true closes the screen. A null result or a failure keeps the
                // typed text and shows an error so the user can submit again.
                if (msg != null && msg.success) {
                    promptDialog.dismissImmediately();
                    Toast.makeText(mContext, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    promptDialog.showError("提交失败，请稍后重试");
                }
            }
        });
    }
}
