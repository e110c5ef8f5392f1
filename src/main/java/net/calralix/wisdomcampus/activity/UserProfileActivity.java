/*
 * Shows another user's profile from a User object passed in the launching intent, compares that
 * user with the logged-in host, and lets the host follow or unfollow the user and open a chat.
 * onCreate finds the views, reads the user, the host and the chat flag, then fills the views and
 * starts an asynchronous relationship lookup. When that lookup finishes, its callback sets the
 * shared relationship and attention fields, restyles the follow button through changeBtnAttention,
 * and only then calls initButtons to attach the click listeners. The follow and unfollow requests
 * use the same signed GET format as the lookup, and on success they flip attention and shift the
 * stored relationship code locally instead of fetching it again.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Date;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class UserProfileActivity extends BaseActivity {
    private CustomTitlebar customTitlebar;
    private ImageView mImageViewPortrait;
    private TextView mTextViewName;
    private ImageView mImageViewSex;
    private TextView mTextViewSchool;
    private TextView mTextViewHometown;
    private TextView mTextViewAddress;
    private TextView mTextViewSignature;
    private TextView mTextViewRelationship;
    private Button mBtnAttention;
    private Button mBtnSendMsg;
    private Context mContext;
    private User user;
    private User host;
    private int relationship = 4;//1表示已关注，2表示关注我，3表示互相关注，4表示陌生人
    /**
     * True when the host follows the viewed user (relationship 1 or 3); it selects the follow
     * button's label and whether a click calls the add or the cancel endpoint.
     */
    private boolean attention = false;
    private static final int SHOW_STATUS_AVATAR = 1;
    private static final int SHOW_STATUS_COMMUNITY = 2;
    /**
     * Intent extra key for an int flag; a value of 1 makes the send-message button finish this
     * screen instead of opening a new chat.
     */
    public static final String FROM_CHAT = "UserProfileActivity.FromChat";
    /**
     * Stays 0 when the launching intent has no FROM_CHAT extra.
     */
    private int isChat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Order matters: initEvents reads both the views found by initView and the user, host and
        // context set by initParams, so it must run last.
        initView();
        initParams();
        initEvents();
    }


    private void initEvents() {
        // Loads the portrait URL with Glide, passing 8 to GlideRoundTransform along with the
        // context.
        Glide.with(mContext).load(user.getPortrait()).transform(new GlideRoundTransform(mContext, 8
        )).into(mImageViewPortrait);
        // Shows the alias when it is set, and falls back to the account name when the alias is
        // null or empty.
        mTextViewName.setText(StringUtils.isNullOrEmpty(user.getAlias()) ? user.getName() : user.getAlias());
        // A sex value of exactly 112 picks the male icon; every other value, including unset ones,
        // shows the female icon.
        if (user.getSex() == 112) {
            mImageViewSex.setImageResource(R.mipmap.male);
        } else {
            mImageViewSex.setImageResource(R.mipmap.female);
        }
        mTextViewSchool.setText(user.getSchoolName());
        mTextViewHometown.setText(user.getHometown());
        mTextViewAddress.setText(user.getArea());
        // A null or empty signature is replaced by a fixed default sentence.
        mTextViewSignature.setText(StringUtils.isNullOrEmpty(user.getSignature()) ? "这个人很懒，什么都没有留下" : user.getSignature());
        // Returns before the server answers; the buttons get no listeners until initButtons runs
        // from the request callback.
        initRelationship();


        mImageViewPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WisdomCampus/Download folder under external storage is handed to the photo
                // preview as its directory argument, together with the portrait URL.
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");

                startActivity(BGAPhotoPreviewActivity.newIntent(getApplicationContext(), downloadDir, user.getPortrait()));

            }
        });

    }


    private void initButtons() {
        // Matching service ids mean the host is viewing their own profile, so both buttons are
        // hidden and no listeners are attached. The user's service id must be non-null for this
        // equals call.
        if (user.getServiceId().equals(host.getServiceId())) {
            mBtnAttention.setVisibility(View.GONE);
            mBtnSendMsg.setVisibility(View.GONE);
            mTextViewRelationship.setText("我自己");
        } else {
            mBtnSendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coming from a chat, finishing returns to that chat rather than stacking a
                    // second ChatActivity.
                    if (isChat == 1) {
                        finish();
                    } else {
                        // ChatActivity receives the User object under "user_class", plus the
                        // service id as targetId and the alias as targetName; the alias may be
                        // empty.
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", user);
                        intent.putExtra("targetId", user.getServiceId());
                        intent.putExtra("targetName", user.getAlias());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            mBtnAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current attention value picks the endpoint: cancel when the host already
                    // follows the user, add otherwise.
                    if (attention) {
                        // Request timestamp in milliseconds since the epoch, as a decimal string;
                        // the same string goes into the sign and into the query.
                        String timestamp = "" + new Date().getTime();
                        // The access token is encrypted and every '%' in the result becomes '-',
                        // the same transform later applied to params.
                        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        // The sign is an MD5 of the timestamp, the raw (unencrypted) access token
                        // and a fixed suffix, concatenated in that order.
                        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                        // JSON is built by concatenation with the host as userId and the viewed
                        // user as operatedUserId; ids are inserted verbatim.
                        String params = "{\"userId\":\"" + host.getServiceId() + "\",\"operatedUserId\":\"" + user.getServiceId() + "\"}";
                        Logger.i("未加密params：" + params);
                        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/Attention/cancel";
                        Logger.i("取消关注url：" + url);
                        Logger.i("取消关注sign：" + sign);
                        Logger.i("取消关注timestamp：" + timestamp);
                        // All four values travel as query parameters of a GET request.
                        OkHttpUtils.get().url(url).addParams("sign", sign).addParams("accessToken", accessToken).addParams("timestamp", timestamp).addParams("params", params).build().execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // OkHttpUtils calls parseNetworkResponse on a background thread,
                                // and its return value is what onResponse later receives.
                                String string = response.body().string().trim();
                                Logger.i("取消关注返回值:" + string);
                                Gson gson = new Gson();
                                // Gson fills Result from the JSON; if the success key is absent,
                                // success stays false.
                                Result result = gson.fromJson(string, Result.class);
                                return result;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                Result result = (Result) response;
                                // A null result and success == false both end in the same error
                                // toast and leave attention unchanged.
                                if (result != null && result.success) {
                                    Toast.makeText(mContext, "已取消关注！", Toast.LENGTH_SHORT).show();
                                    attention = false;
                                    // Passing true makes changeBtnAttention also move the stored
                                    // relationship code, so no new lookup is needed.
                                    changeBtnAttention(attention, true);
                                } else {
                                    Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                    } else {
                        // Same signing steps as the cancel branch, aimed at the add endpoint.
                        String timestamp = "" + new Date().getTime();
                        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                        String params = "{\"userId\":\"" + host.getServiceId() + "\",\"operatedUserId\":\"" + user.getServiceId() + "\"}";
                        Logger.i("未加密params：" + params);
                        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/Attention/add";
                        Logger.i("关注url：" + url);
                        Logger.i("关注sign：" + sign);
                        Logger.i("关注timestamp：" + timestamp);
                        OkHttpUtils.get().
                                url(url).
                                addParams("sign", sign).
                                addParams("accessToken", accessToken).
                                addParams("timestamp", timestamp).
                                addParams("params", params).
                                build().
                                execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        String string = response.body().string().trim();
                                        Logger.i("关注返回值:" + string);
                                        Gson gson = new Gson();
                                        Result result = gson.fromJson(string, Result.class);
                                        return result;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        Result result = (Result) response;
                                        // Only a parsed result with success set marks the user as
                                        // followed; any other reply keeps the old state.
                                        if (result != null && result.success) {
                                            attention = true;
                                            Toast.makeText(mContext, "关注成功！", Toast.LENGTH_SHORT).show();
                                            changeBtnAttention(attention, true);
                                        } else {
                                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }

                }
            });
        }
    }

    private void initRelationship() {
        // Builds the relation query with the same timestamp, encrypted token, MD5 sign and
        // encrypted params scheme as the follow requests.
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params = "{\"userId\":\"" + host.getServiceId() + "\",\"operatedUserId\":\"" + user.getServiceId() + "\"}";
        Logger.i("获取用户关系未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/Attention/getRelation";
        Logger.i("获取用户关系url：" + url);
        Logger.i("获取用户关系sign：" + sign);
        Logger.i("获取用户关系timestamp：" + timestamp);
        OkHttpUtils.get().
                url(url).
                addParams("sign", sign).
                addParams("accessToken", accessToken).
                addParams("timestamp", timestamp).
                addParams("params", params).
                build().
                execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String string = response.body().string().trim();
                        Logger.i("获取用户关系:" + string);
                        Gson gson = new Gson();
                        // The JSON key must be spelled relasionShip for Gson to fill the code;
                        // otherwise it stays null.
                        RelationShip relationship = gson.fromJson(string, RelationShip.class);
                        return relationship;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        // After a network error the listeners are still attached, with the
                        // defaults attention = false and relationship = 4, so the first click
                        // calls the add endpoint.
                        initButtons();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        RelationShip r = (RelationShip) response;
                        // A missing code leaves relationship, attention and the button styling
                        // untouched and only shows the error toast.
                        if (r != null && r.getRelasionShip() != null) {
                            relationship = r.getRelasionShip();
                            // Codes 1 and 3 mean the host follows the user and set attention to
                            // true. A code outside 1 to 4 is stored but leaves the label and
                            // attention as they were.
                            if (r.getRelasionShip() == 1) {
                                mTextViewRelationship.setText("已关注");
                                attention = true;
                            } else if (r.getRelasionShip() == 2) {
                                mTextViewRelationship.setText("关注我");
                                attention = false;
                            } else if (r.getRelasionShip() == 3) {
                                mTextViewRelationship.setText("相互关注");
                                attention = true;
                            } else if (r.getRelasionShip() == 4) {
                                mTextViewRelationship.setText("陌生人");
                                attention = false;
                            }
                            // Passes false so the label just set here is not overwritten by the
                            // local relationship shift.
                            changeBtnAttention(attention, false);
                        } else {
                            Toast.makeText(mContext, "服务器开小差了，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                        // Runs in both branches, so the buttons are wired after every successful
                        // response whatever its content.
                        initButtons();
                    }
                });
    }

    /**
     * Restyles the follow button and shows the send-message button only while attention is true.
     * With changeRelationship, it moves the code locally. Following from 2 gives 3, shown as
     * mutual, and from any other code gives 1. Unfollowing from 3 gives 2, shown as "follows me",
     * and from any other code gives 4.
     */
    private void changeBtnAttention(boolean attention, boolean changeRelationship) {
        if (attention) {
            mBtnAttention.setText("取消关注");
            mBtnAttention.setTextColor(getResources().getColor(R.color.normal_font_color));
            mBtnAttention.setBackground(getResources().getDrawable(R.drawable.btn_no));
            mBtnSendMsg.setVisibility(View.VISIBLE);
            if (changeRelationship) {
                // Example: the user already follows the host (2), the host follows back, so the
                // code becomes 3 and the label reads 相互关注.
                relationship = relationship == 2 ? 3 : 1;
                mTextViewRelationship.setText(relationship == 3 ? "相互关注" : "已关注");
            }
        } else {
            mBtnAttention.setText("关注");
            mBtnAttention.setTextColor(getResources().getColor(R.color.white));
            mBtnAttention.setBackground(getResources().getDrawable(R.drawable.btn_yes));
            mBtnSendMsg.setVisibility(View.GONE);
            if (changeRelationship) {
                // Example: mutual (3) then unfollow gives 2, labelled 关注我; plain following (1)
                // then unfollow gives 4, labelled 未关注.
                relationship = relationship == 3 ? 2 : 4;
                mTextViewRelationship.setText(relationship == 2 ? "关注我" : "未关注");
            }
        }
    }

    private void initParams() {
        mContext = this;
        // The "user_class" extra is required: every later step dereferences user without a null
        // check.
        user = (User) getIntent().getSerializableExtra("user_class");
        // The host comes from the UserManager singleton and supplies the userId in every request
        // and the self-profile check.
        host = UserManager.getInstance().getHost();
        isChat = getIntent().getIntExtra(FROM_CHAT, 0);
    }

    private void initView() {
        initCustomTitlebar();
        mImageViewPortrait = (ImageView) findViewById(R.id.image_view_portrait);
        mTextViewName = (TextView) findViewById(R.id.text_view_name);
        mImageViewSex = (ImageView) findViewById(R.id.image_view_sex);
        mTextViewSchool = (TextView) findViewById(R.id.text_view_school);
        mTextViewHometown = (TextView) findViewById(R.id.text_view_hometown);
        mTextViewAddress = (TextView) findViewById(R.id.text_view_address);
        mTextViewSignature = (TextView) findViewById(R.id.text_view_signature);
        mTextViewRelationship = (TextView) findViewById(R.id.text_view_relationship);
        mBtnAttention = (Button) findViewById(R.id.btn_attention);
        mBtnSendMsg = (Button) findViewById(R.id.btn_send_msg);
    }

    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left title-bar icon is handled, and it closes the screen; clicks with
                // any other id are ignored.
                switch (view.getId()) {
                    case R.id.iv_left: {
                        finish();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Gson target for the follow and unfollow replies; only success is read, and data is never
     * used here.
     */
    class Result {
        boolean success;
        String data;
    }

    /**
     * Gson target for the relation lookup; the field names must match the JSON keys. The code is a
     * boxed Integer, so an absent value arrives as null, which onResponse checks.
     */
    class RelationShip {
        private String userId;
        private String operatedUserId;
        private Integer relasionShip;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getOperatedUserId() {
            return operatedUserId;
        }

        public void setOperatedUserId(String operatedUserId) {
            this.operatedUserId = operatedUserId;
        }

        public Integer getRelasionShip() {
            return relasionShip;
        }

        public void setRelasionShip(Integer relasionShip) {
            this.relasionShip = relasionShip;
        }
    }
}
