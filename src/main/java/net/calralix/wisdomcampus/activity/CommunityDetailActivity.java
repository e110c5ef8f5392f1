/*
 * Shows one community passed in through the launching intent, loads its member list from the
 * server, and routes taps to the member, dynamic, activity, pending-application, join and publish
 * screens. onCreate registers with EventBus, binds the views, reads the community and current
 * user, then fills text and images, wires the click handlers and starts the member request, in
 * that order. The member response is parsed off the main thread and hands its results back through
 * the Handler; it sets the user's post, the join button's visibility and the pending list.
 * EventBus events keep members and pending applicants current after an approval decision or a new
 * login, until onDestroy unregisters.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.Community;
import net.calralix.wisdomcampus.model.community.SocietyUser;
import net.calralix.wisdomcampus.model.event.CommunityMembersEvent;
import net.calralix.wisdomcampus.model.event.LoginEvent;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityDetailActivity extends BaseActivity {

    private CustomTitlebar mCustomTitleBar;

    private ImageView mImageViewBlur;
    private ImageView mImageViewPortrait;

    private TextView mTextViewCommunityName;
    private TextView mTextViewWantToJoin;

    private TextView mTextViewSchoolValue;
    private TextView mTextViewTypeValue;
    private TextView mTextViewDescValue;

    private RelativeLayout mMemberLayout;
    private RelativeLayout mDynamicLayout;
    private RelativeLayout mActivityLayout;
    private RelativeLayout mPendingLayout;
    private RelativeLayout mDepartmentLayout;

    private Community mCommunity;
    /**
     * The current user, or null when nobody is logged in; it is re-read from LoginCheck on the
     * join tap, the publish tap and each login event, so it can change after onCreate.
     */
    private User host;

    private Context mContext;

    private PromptDialog promptDialog;

    /**
     * The current user's post value in this community, taken from the member response; it stays 0
     * until the user is found among the members, and only the value 158 reveals the pending layout
     * and allows publishing activities.
     */
    private int post = 0;

    /**
     * Created during construction on the main thread, so runnables posted from the network parsing
     * callback and from the join thread run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Members whose status is 179, replaced on the main thread after each member load, pruned by
     * onCommunityMembersEvent and handed to the pending screen.
     */
    private List<User> pendingUser = new ArrayList<>();

    /**
     * True from initParams until onDestroy; onLoginEvent only reloads members while it is true.
     */
    private boolean isLoaded = false;

    /**
     * The members that the last load added to mCommunity's list, kept so a reload removes exactly
     * that batch before adding the new one; e.g. a first load adds 5 users, a login reload returns
     * 6, so the 5 are removed and the 6 added instead of 11 in total.
     */
    private List<User> loadedMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events also arrive while the activity
        // is stopped in the background.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_community_detail);

        // Order matters: initParams hides mDepartmentLayout so views must be bound first, and
        // initEvents reads mCommunity, mContext and host, which initParams sets.
        initViews();
        initParams();
        initEvents();
    }


    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar_community_detail_activity);
        mImageViewBlur = (ImageView) findViewById(R.id.image_view_blur);
        mImageViewPortrait = (ImageView) findViewById(R.id.image_view_portrait);

        mTextViewCommunityName = (TextView) findViewById(R.id.text_view_community_name);
        mTextViewWantToJoin = (TextView) findViewById(R.id.text_view_want_to_join);

        mTextViewSchoolValue = (TextView) findViewById(R.id.text_view_school_value);
        mTextViewTypeValue = (TextView) findViewById(R.id.text_view_type_value);
        mTextViewDescValue = (TextView) findViewById(R.id.text_view_desc_value);

        mMemberLayout = (RelativeLayout) findViewById(R.id.member_layout);
        mDynamicLayout = (RelativeLayout) findViewById(R.id.dynamic_layout);
        mActivityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        mPendingLayout = (RelativeLayout) findViewById(R.id.pending_layout);
        mDepartmentLayout = (RelativeLayout) findViewById(R.id.department_layout);
    }

    private void initParams() {
        mContext = this;
        isLoaded = true;
        promptDialog = new PromptDialog(this);
        // Precondition: the launching intent carries the Community as a Serializable extra under
        // this key; every step in initEvents dereferences mCommunity.
        mCommunity = (Community) getIntent().getSerializableExtra("Community.class.name");
        host = UserManager.getInstance().getHost();
        mDepartmentLayout.setVisibility(View.GONE);
    }

    private void initEvents() {
        customTitleBarEvent();
        photoEvent();
        fillInformation();
        relativeClick();
        // Runs last so the member response can touch views and compare against host once both are
        // set.
        initMembers();
    }

    private void initMembers() {
        // The community id is substituted into a JSON filter on the society id that travels in the
        // path.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/SocietyUser/list/SelfDefinedSearch/{\"and_=_societyId\":PARAM1}"
                .replace("PARAM1", mCommunity.getId() + "");

        String timestamp = new Date().getTime() + "";

        // The sign is an MD5 of this timestamp plus a fixed suffix, so both query parameters must
        // come from the same timestamp value.
        String accessToken = Md5Code.createMd5Code(timestamp + "SIGN_SALT_PLACEHOLDER");

        Logger.i("获取社团成员url：" + url);

        OkHttpUtils.get().url(url)
                .addParams("sign", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Runs on OkHttpUtils' worker thread, which is why every view change below
                        // goes through handler instead of touching the views directly.
                        List<User> admin = new ArrayList<>();
                        final List<User> pending = new ArrayList<>();
                        try{
                            String responseStr = response.body().string().trim();
                             Logger.i("获取社团成员返回值：" + responseStr);
                            List<SocietyUser> societyUserList = new Gson().fromJson(responseStr, new TypeToken<List<SocietyUser>>() {
                            }.getType());
                            if(societyUserList != null && societyUserList.size() > 0){
                                // Starts true and turns false only when the current user appears
                                // in the list; if it is still true after the loop the join button
                                // is shown.
                                boolean isJoin = true;
                                for (SocietyUser societyUser : societyUserList){
                                    User user = ConverntUtils.converntUser(societyUser.getUserId(), societyUser.getPost());

                                    // With no logged-in user nothing can match, so a guest sees
                                    // the join button whenever the list is non-empty.
                                    if(host != null && user.getServiceId().equals(host.getServiceId())){
                                        post = societyUser.getPost();
                                        Logger.i("post:" + post);
                                        isJoin = false;
                                        // Post 158 reveals the pending-applications entry; the
                                        // user is still sorted into a list below like any other
                                        // member.
                                        if(post == 158){
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPendingLayout.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }

                                    // Status 179 goes to the pending list; every other status
                                    // counts as a member returned to onResponse.
                                    if(societyUser.getStatus() == 179){
                                        pending.add(user);
                                    }else{
                                        admin.add(user);
                                    }
                                }

                                if(isJoin){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTextViewWantToJoin.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                // The copy into pendingUser happens on the main thread, the same
                                // thread as the click handler that passes it on and the EventBus
                                // subscriber that prunes it.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pendingUser.clear();
                                        pendingUser.addAll(pending);
                                    }
                                });

                                Logger.i("成员：" + admin.size() + "----> 入团申请：" + pending.size());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return admin;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Receives the list returned by parseNetworkResponse, delivered on the
                        // main thread by OkHttpUtils.
                        List<User> admin = (List<User>) response;
                        // Drops the previous batch first, matched by User.equals, so repeated
                        // loads after login do not stack the same members twice.
                        mCommunity.getMembers().removeAll(loadedMembers);
                        loadedMembers = admin != null ? admin : new ArrayList<User>();
                        // An empty result adds nothing, but loadedMembers still becomes that empty
                        // list, so the next reload removes nothing.
                        if(admin != null && admin.size() > 0){
                            mCommunity.getMembers().addAll(admin);
                        }
                    }
                });
    }

    private void relativeClick() {

        // Hides the join button when the user's school name differs from the community's school
        // name; a guest keeps the default visibility.
        if(host != null) {
            String myCollege = host.getSchoolName();
            if(!mCommunity.getSchool().getName().equals(myCollege)){
                mTextViewWantToJoin.setVisibility(View.GONE);
            }
        }

        mPendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommunityPendingActivity.class);
                Bundle bundle = new Bundle();
                // The cast is needed because putSerializable takes a Serializable; the list is
                // passed as it stands at tap time, so it may still be empty if the member load has
                // not finished.
                bundle.putSerializable("CommunityPendingActivity_key", (Serializable) pendingUser);
                intent.putExtra("CommunityPendingActivity_COMMUNITY", mCommunity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mMemberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member list opens only through LoginCheck.checkLogin's callback.
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mContext, CommonMembersActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("COMMON_MEMBERS_CLASS", (Serializable) mCommunity.getMembers());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });

        mDynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommunityDynamicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Community.class.name", mCommunity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommunityActivitiesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Community.class.name", mCommunity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mTextViewWantToJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest gets a non-cancellable dialog whose positive button opens LoginActivity;
                // the tap then ends here without sending anything.
                if(!LoginCheck.isLogin()){
                    new CircleDialog.Builder(CommunityDetailActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("你还未登录")
                            .setPositive("登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                    return;
                }

                // Re-read because the user may have logged in after the activity was created.
                host = LoginCheck.getLoginedUser();
                // Joining requires a real-name status of 1; any other status, or a null user,
                // shows the verification dialog instead.
                if(host!= null && host.getRealNameStatus() == 1){

                    // This check compares against the school name stored in the REGISTER.FILE
                    // preferences under SCHOOL, not against host.getSchoolName() as in
                    // relativeClick and onLoginEvent.
                    String college = SharedPreferenceUtils.getString(mContext, "REGISTER.FILE", "SCHOOL");

                    if(host != null && !mCommunity.getSchool().getName().equals(college)){
                        mTextViewWantToJoin.setVisibility(View.GONE);
                        Toast.makeText(mContext, "您只能申请加入本校社团。", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    final String time = new Date().getTime() + "";
                    // The session access token is encrypted and each '%' replaced by '-'; the JSON
                    // params get the same treatment below.
                    final String pubAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                    String params = "{\"userId\":{\"id\":\""+host.getServiceId()+"\"}, \"societyId\":{\"id\":"+mCommunity.getId()+"}}";
                    final String joinUrl = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyUser/join";
                    // Unlike initMembers, this sign hashes the timestamp, the raw session access
                    // token and the suffix together, so the token must be unchanged between
                    // signing and sending.
                    final String url = joinUrl +
                            "?sign=" + Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER") +
                            "&accessToken=" + pubAccessToken +
                            "&timestamp=" + time +
                            "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");

                    // the query carries the access token, so only the endpoint is logged
                    Logger.i("申请加入社团url：" + joinUrl);

                    // execute() is a blocking call and must not run on the main thread, so the
                    // request runs on a new thread and only its outcome is posted back through
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean sent = false;
                            Response response = null;
                            try {
                                response = OkHttpUtils.get().url(url).build().execute();
                                // Success means only an HTTP 2xx status; the body is not read, and
                                // an IOException leaves sent false.
                                sent = response.isSuccessful();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closing the response releases its connection on every path,
                                // including a non-2xx status.
                                if (response != null) {
                                    response.close();
                                }
                            }
                            final boolean success = sent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (success) {
                                        Toast.makeText(mContext, "申请已发送，请等待结果", Toast.LENGTH_SHORT).show();
                                        // Hiding the button after a sent request keeps the same
                                        // application from being resent from this screen.
                                        mTextViewWantToJoin.setVisibility(View.GONE);
                                    } else {
                                        Toast.makeText(mContext, "申请发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }else{

                    // Logged in but not real-name verified: the dialog offers VerifiedActivity and
                    // nothing is sent.
                    new CircleDialog.Builder(CommunityDetailActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("你还未实名认证，无法加入")
                            .setPositive("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, VerifiedActivity.class));
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = 0xFF42ABFE;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });
    }

    /**
     * Copies the community's name, school name, type and description straight into their text
     * views.
     */
    private void fillInformation() {
        mTextViewCommunityName.setText(mCommunity.getName());
        mTextViewSchoolValue.setText(mCommunity.getSchool().getName());
        mTextViewTypeValue.setText(mCommunity.getType());
        mTextViewDescValue.setText(mCommunity.getDesc()
        );
    }

    private void photoEvent() {

        // Draws the portrait twice: blurred as the header background, then with rounded corners of
        // radius 8 as the avatar.
        Glide.with(mContext)
                .load(mCommunity.getPortrait())
                .crossFade()
                .bitmapTransform(new BlurTransformation(mContext, 10, 10))
                .into(mImageViewBlur);

        Glide.with(mContext)
                .load(mCommunity.getPortrait())
                .transform(new GlideRoundTransform(mContext, 8))
                .into(mImageViewPortrait);
    }

    private void customTitleBarEvent() {
        // The title bar shows the community name; the left icon closes the screen and the right
        // icon starts publishing an activity.
        mCustomTitleBar.setTilte(mCommunity.getName());
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {

                    case R.id.iv_left:
                        finish();
                        break;

                    // Publishing walks the same login and real-name checks as joining, then checks
                    // the post from the member load.
                    case R.id.iv_right:

                        if(!LoginCheck.isLogin()){
                            new CircleDialog.Builder(CommunityDetailActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("你还未登录")
                                    .setPositive("登录", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setNegative("取消", null)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                            return;
                        }

                        host = LoginCheck.getLoginedUser();

                        if(host != null && host.getRealNameStatus() == 1){

                            // post stays 0 until the member response is parsed, so a tap before
                            // that shows the admin-only prompt even for an admin.
                            if (post == 158) {
                                Intent intent = new Intent(mContext, CommunityActivitiesPublishActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CommunityActivitiesPublishActivity_KEY", mCommunity);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                promptDialog.showInfo("只有管理员可以发布团体活动！");
                            }
                        }else{
                            new CircleDialog.Builder(CommunityDetailActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("你还未实名认证，无法发布活动")
                                    .setPositive("去认证", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(mContext, VerifiedActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setNegative("取消", null)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before unregistering so a login event already in flight does not start another
        // member load.
        isLoaded = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityMembersEvent(CommunityMembersEvent communityMembersEvent) {
        Logger.i("[CommunityMembersEvent received]" + communityMembersEvent.isAgree() + ","
                + communityMembersEvent.getUser().getName());

        if (communityMembersEvent.isAgree()) {
            mCommunity.getMembers().add(communityMembersEvent.getUser());
        }

        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list, and removes every match, not only the first.
        Iterator it = pendingUser.iterator();
        while (it.hasNext()) {
            User user = (User) it.next();
            if (user.getServiceId().equals(communityMembersEvent.getUser().getServiceId())) {
                it.remove();
            }
        }

        Logger.i("[remove from pending user ---> pendingUser.size]" + pendingUser.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent loginEvent){
        Logger.i("CommunityDetailActivity收到登录信息：" + loginEvent.getStatus());

        // Only status 0 while the activity is live triggers a refresh: re-read the user, hide the
        // join button for another school, and reload members so post and join visibility follow
        // the new user.
        if(loginEvent.getStatus() == 0 && isLoaded){
            host = LoginCheck.getLoginedUser();

            if(host != null) {
                String myCollege = host.getSchoolName();
                if(!mCommunity.getSchool().getName().equals(myCollege)){
                    mTextViewWantToJoin.setVisibility(View.GONE);
                }
            }

            initMembers();
        }
    }
}
