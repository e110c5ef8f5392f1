/*
 * Shows one campus circle activity passed in through the launching intent, lets the signed-in user
 * mark interest in it or join it, and loads its member list from the server. onCreate reads the
 * intent extra and the current user, binds the views, then initEvents fills the static fields,
 * wires the click handlers, starts the asynchronous member request and sets the interest button.
 * The join button is only updated after the member list arrives, in setJoinButton. All three
 * server calls are signed the same way: the timestamp in milliseconds, an MD5 of that timestamp
 * plus the raw session token plus a fixed salt, and the token encrypted with '%' swapped for '-'.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommonPortraitAdapter;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.CircleActivity;
import net.calralix.wisdomcampus.model.group.CircleActivityUser;
import net.calralix.wisdomcampus.model.group.GroupActivityMemberServer;
import net.calralix.wisdomcampus.model.group.GroupActivityModel;
import net.calralix.wisdomcampus.utils.ConverntUtils;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomGridView;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Screen state lives in mGroupActivity, which the member request updates in place, and in the two
 * flags that the button handlers read and flip.
 */
public class GroupActivityDetailActivity extends BaseActivity{

    // 类成员
    private Context mContext;//上下文对象
    /**
     * Set once in initParams from the intent; initEvents and every helper dereference it, so the
     * extra must be present when the screen is opened.
     */
    private GroupActivityModel mGroupActivity;//圈子活动对象
    /**
     * The signed-in host user; its service id is the one sent when liking or joining and the one
     * compared against likers and members.
     */
    private User user;//当前用户
    /**
     * Chooses which endpoint the interest button calls: true sends the cancel request, false the
     * like request; it is flipped only after a response arrives without error.
     */
    private boolean isIntrest = false;//是否收藏
    /**
     * Mirrors whether the current user was found in the member list or has just joined
     * successfully.
     */
    private boolean isJoin = false;//是否参加

    // 控件成员
    private CustomTitlebar customTitlebar;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewTime;
    private TextView mTextViewAddress;
    private TextView mTextViewFee;
    private TextView mTextViewUser;

    private TextView mTextViewDescValue;

    private TextView mTextViewInterested;
    private TextView mTextViewJoinIn;

    /**
     * Grid of member portraits, capped at ten entries by initMembers.
     */
    private CustomGridView mCustomGridViewMembers;
    /**
     * Created on the first member response that has members; later responses only call
     * notifyDataSetChanged on it.
     */
    private CommonPortraitAdapter membersAdapter;
    /**
     * Opens CommonMembersActivity with the full member list, not just the ten shown in the grid.
     */
    private TextView mGoToAllMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_activity_detail);
        // The order matters: initParams must run first because initEvents reads mGroupActivity and
        // user, and initViews must run before initEvents, which writes into the bound views.
        initParams();
        initViews();
        initCustomTitlebar();
        initEvents();
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // Fills the header and description texts straight from the model, prefixing each value
        // with its label.
        mTextViewTitle.setText(mGroupActivity.getTitle());
        mTextViewTime.setText("时间："+mGroupActivity.getStartTime());
        mTextViewAddress.setText("地点："+mGroupActivity.getAddress());
        mTextViewFee.setText("费用："+mGroupActivity.getFee());
        mTextViewUser.setText("发起人："+mGroupActivity.getUser().getName());
        // Uses the first image URL when the activity has any; otherwise loads the loading drawable
        // itself, so the icon shows that drawable either way.
        if (mGroupActivity.getImgs().size() > 0) {
            Glide.with(mContext).load(mGroupActivity.getImgs().get(0))
                    .transform(new GlideRoundTransform(mContext, 1))
                    .placeholder(R.mipmap.loading)
                    .crossFade()
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(mImageViewIcon);
        }else {
            Glide.with(mContext).load(R.mipmap.loading)
                    .transform(new GlideRoundTransform(mContext, 1))
                    .placeholder(R.mipmap.loading)
                    .crossFade()
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(mImageViewIcon);
        }
        mTextViewDescValue.setText(mGroupActivity.getContent());
        //我感兴趣按钮
        mTextViewInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The endpoint follows the current flag, so an already-liked activity gets the
                // cancel call and an unliked one the like call.
                String url;
                if (isIntrest) {
                    url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleActivity/cancelLike";;
                }else {
                    url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleActivity/like";
                }

                String timestamp = (new Date().getTime()) + "";
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // The payload is a two-key map of user id and activity id, serialized to JSON and
                // then encrypted, with '%' replaced by '-' as for the token.
                Map<String, Object> data = new HashMap<>();
                data.put("userId", user.getServiceId());
                data.put("domainId", mGroupActivity.getId()+"");
                String params = PasswordEncryptor.encrypt(new Gson().toJson(data)).replaceAll("%","-");
                Logger.i("圈子活动收藏url："+url+",sign："+sign+",timestamp："+timestamp+",params："+params);
                // All four values travel as query parameters of a GET request.
                OkHttpUtils.get().url(url)
                        .addParams("sign", sign)
                        .addParams("accessToken", accessToken)
                        .addParams("timestamp", timestamp)
                        .addParams("params", params)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The reply body is never read, so any response that reaches
                                // onResponse is treated as success.
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // Flips the flag and the button look to the opposite state, e.g. a
                                // liked activity turns back into "我感兴趣" in the primary colour.
                                if (isIntrest) {
                                    isIntrest = false;
                                    mTextViewInterested.setText("我感兴趣");
                                    mTextViewInterested.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    Toast.makeText(mContext, "已经取消收藏", Toast.LENGTH_SHORT).show();
                                }else {
                                    isIntrest = true;
                                    mTextViewInterested.setText("已经收藏");
                                    mTextViewInterested.setTextColor(getResources().getColor(R.color.font_color_light));
                                    Toast.makeText(mContext, "已经加入我的收藏", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        //我要参加按钮
        mTextViewJoinIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Joining cannot be undone, so the request is only sent after the user confirms in
                // this dialog.
                final MaterialDialog alert = new MaterialDialog(mContext);
                alert.setTitle("提示").setMessage("参加活动后不可取消，确定参加吗？").setCanceledOnTouchOutside(true)
                        .setPositiveButton("参加", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String timestamp = (new Date().getTime()) + "";
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                                // Builds the create body as nested objects that carry only ids: a
                                // user holding the service id and an activity holding the activity
                                // id, wrapped in a CircleActivityUser and serialized to JSON.
                                CircleActivityUser circleActivityUser = new CircleActivityUser();
                                SchoolBaseUser schoolBaseUser = new SchoolBaseUser();
                                schoolBaseUser.setId(user.getServiceId());
                                CircleActivity circleActivity = new CircleActivity();
                                circleActivity.setId(mGroupActivity.getId());
                                circleActivityUser.setUserId(schoolBaseUser);
                                circleActivityUser.setCircleActivityId(circleActivity);
                                String params = new Gson().toJson(circleActivityUser);
                                // Unlike the like call, the sign, token and timestamp go in the
                                // query string while the JSON is posted as the raw request body,
                                // unencrypted.
                                String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivityUser/create?sign="+sign+"&accessToken="+accessToken+"&timestamp="+timestamp;
                                Logger.i("圈子活动收藏body："+params);
                                OkHttpUtils.postString().url(url).content(params).build().execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        return null;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // The dialog is closed on both outcomes; on failure the
                                        // join button is left as it was.
                                        alert.dismiss();
                                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        // On success the button greys out and stops taking clicks;
                                        // the member grid is not reloaded, so the new member does
                                        // not appear until the screen is reopened.
                                        isJoin = true;
                                        mTextViewJoinIn.setText("已经参加");
                                        mTextViewJoinIn.setTextColor(getResources().getColor(R.color.font_color_light));
                                        mTextViewJoinIn.setClickable(false);
                                        alert.dismiss();
                                    }
                                });
                            }
                        }).setNegativeButton("不了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }).show();
            }
        });
        //成员列表部分
        mGoToAllMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommonMembersActivity.class);
                // Passes the whole member list; the cast requires the list to be Serializable,
                // which holds for the ArrayList built in parseResponse.
                intent.putExtra("COMMON_MEMBERS_CLASS", (Serializable)mGroupActivity.getMembers());
                startActivity(intent);
            }
        });
        //初始化成员列表
        initMembers();
        //初始化按钮状态
        initButtons();
    }

    /**
     * Sets only the interest button; the join button waits for the member list. The activity
     * counts as upcoming while its start time, parsed as "yyyy-MM-dd HH:mm", is strictly later
     * than now, so a start equal to the current millisecond already counts as past.
     */
    private void initButtons() {
        //活动尚未过期
        if (DateUtils.stringtoDate(mGroupActivity.getStartTime(), "yyyy-MM-dd HH:mm").getTime() - (new Date().getTime()) > 0){
            //根据是否收藏设置按钮收藏状态
            if (StringUtils.containsId(mGroupActivity.getLikeUser(), user.getServiceId())) {
                isIntrest = true;
                mTextViewInterested.setText("已经收藏");
                mTextViewInterested.setTextColor(getResources().getColor(R.color.font_color_light));
            } else {
                isIntrest = false;
                mTextViewInterested.setText("我感兴趣");
                mTextViewInterested.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

        }else {
            // Past activities still show whether the user liked them, but the button is greyed and
            // stops taking clicks.
            isIntrest = StringUtils.containsId(mGroupActivity.getLikeUser(), user.getServiceId());
            mTextViewInterested.setText(isIntrest ? "已经收藏" : "我感兴趣");
            mTextViewInterested.setTextColor(getResources().getColor(R.color.font_color_light));
            mTextViewInterested.setClickable(false);
        }
    }

    /**
     * 初始化成员列表
     */
    private void initMembers() {
        // The filter is embedded in the path with the activity id substituted for PARAM1, e.g. id
        // 42 gives {"and_=_circleActivityId":42}.
        String url = "http://203.0.113.10/wds-zhxy-appServer/core/CircleActivityUser/list/SelfDefinedSearch/{\"and_=_circleActivityId\":PARAM1}".replace("PARAM1", mGroupActivity.getId()+"");
        String timestamp = (new Date().getTime()) + "";
        //用户未登录
        if (SessionManager.getInstance().getAccessToken() == null) {
            // Without a session token no request is made, so neither the member grid nor the join
            // button is set; the user is only offered the login screen.
            final MaterialDialog alert = new MaterialDialog(mContext);
            alert.setTitle("提示").setMessage("登录信息过期，请重新登录").setCanceledOnTouchOutside(true)
                    .setPositiveButton("去登陆", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                            alert.dismiss();
                        }
                    }).setNegativeButton("暂不登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            }).show();
        }else {
            String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
            String sign = Md5Code.createMd5Code(timestamp+ SessionManager.getInstance().getAccessToken()+"SIGN_SALT_PLACEHOLDER");
            Logger.i("获取圈子活动成员url："+url);
            Logger.i("获取圈子活动成员sign："+sign);
            Logger.i("获取圈子活动成员timestamp："+timestamp);
            OkHttpUtils.get().url(url)
                    .addParams("sign",sign)
                    .addParams("accessToken",accessToken)
                    .addParams("timestamp",timestamp)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // Parsing runs in parseNetworkResponse, so onResponse receives the
                            // finished List<User>.
                            return parseResponse(response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // The loaded list replaces the model's members, which the see-all
                            // button and setJoinButton then read.
                            List<User> members = (List<User>)response;
                            mGroupActivity.setMembers(members);
                            //显示成员列表
                            if (mGroupActivity.getMembers() != null && mGroupActivity.getMembers().size() > 0) {
                                List<User> userMembers = null;
                                // Shows at most the first ten: with 25 members subList(0, 10)
                                // passes indices 0 to 9, while with 7 members userMembers stays
                                // null and the full list is used.
                                if (mGroupActivity.getMembers().size() > 10) {
                                    userMembers = mGroupActivity.getMembers().subList(0, 10);
                                }
                                if (membersAdapter != null) {
                                    membersAdapter.notifyDataSetChanged();
                                }else {
                                    membersAdapter = new CommonPortraitAdapter(mContext, userMembers == null ? mGroupActivity.getMembers() : userMembers);
                                    mCustomGridViewMembers.setAdapter(membersAdapter);
                                }
                            }
                            // Called even when the list is empty, so an expired activity still
                            // gets its "已过期" label.
                            setJoinButton();
                        }
                    });
        }
    }

    /**
     * 初始化参加按钮状态
     */
    private void setJoinButton() {
        // Same upcoming test as initButtons, using the same date pattern.
        if (DateUtils.stringtoDate(mGroupActivity.getStartTime(), "yyyy-MM-dd HH:mm").getTime() - (new Date().getTime()) > 0) {
            // With no members the button keeps its layout text and state.
            if (mGroupActivity.getMembers() != null && mGroupActivity.getMembers().size() > 0) {
                // Stops at the first member whose service id equals the host's; every non-matching
                // member before it resets the button to "我要加入" in white, so that text remains only
                // when no match exists.
                for (User member : mGroupActivity.getMembers()) {
                    if (member.getServiceId().equals(user.getServiceId())) {
                        isJoin = true;
                        mTextViewJoinIn.setText("已经参加");
                        mTextViewJoinIn.setTextColor(getResources().getColor(R.color.font_color_light));
                        mTextViewJoinIn.setClickable(false);
                        break;
                    }else {
                        isJoin = false;
                        mTextViewJoinIn.setText("我要加入");
                        mTextViewJoinIn.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }else {
            // Expired activities cannot be joined regardless of membership.
            mTextViewJoinIn.setClickable(false);
            mTextViewJoinIn.setText("已过期");
        }

    }

    /**
     * 解析成员列表
     */
    private Object parseResponse(Response response) {
        // Returns an empty list when the body parses to null or to an empty JSON array.
        List<User> users = new ArrayList<>();
        try {
            String result = response.body().string().trim();
            Logger.i("获取圈子活动成员返回值："+result);
            // Gson reads the trimmed body as a JSON array of server member records.
            List<GroupActivityMemberServer> memberServers = new Gson().fromJson(result, new TypeToken<ArrayList<GroupActivityMemberServer>>(){}.getType());
            if (memberServers != null && memberServers.size() > 0) {
                for (GroupActivityMemberServer memberServer : memberServers) {
                    // Each record's user part is converted into a User for the portrait adapter,
                    // keeping the server's order.
                    User user = ConverntUtils.converntUser(memberServer.getUserId(),4);
                    users.add(user);
                }
            }
            return users;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure is rethrown unchecked after printing the stack trace.
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        // mContext is the activity itself and serves toasts, dialogs, Glide and intents; the
        // activity model comes from the "GROUP_ACTIVITY_CLASS_NAME" extra.
        mContext = this;
        //圈子活动实体类
        mGroupActivity = (GroupActivityModel)getIntent().getSerializableExtra("GROUP_ACTIVITY_CLASS_NAME");
        // The host user comes from UserManager and must be non-null, since the click handlers,
        // initButtons and setJoinButton read its service id.
        user = UserManager.getInstance().getHost();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //上方信息区域
        mTextViewTitle = (TextView)findViewById(R.id.text_view_title);
        mImageViewIcon = ((ImageView) findViewById(R.id.image_view_icon));
        mTextViewTime = (TextView)findViewById(R.id.text_view_time);
        mTextViewAddress = (TextView)findViewById(R.id.text_view_address);
        mTextViewFee = (TextView)findViewById(R.id.text_view_fee);
        mTextViewUser = (TextView)findViewById(R.id.text_view_user);
        //详情区域
        mTextViewDescValue = (TextView)findViewById(R.id.text_view_desc_value);
        //感兴趣区域
        mCustomGridViewMembers = (CustomGridView)findViewById(R.id.custom_grid_view_members);
        // The interest and join buttons are TextViews whose text and colour double as their state
        // display.
        mTextViewInterested = (TextView)findViewById(R.id.text_view_interested);
        mTextViewJoinIn = (TextView)findViewById(R.id.text_view_join_in);
        //成员列表区域
        mGoToAllMembers = (TextView)findViewById(R.id.go_to_all_members);
    }

    /**
     * Sets the title and handles only the left icon, which finishes the activity; other title bar
     * clicks match no case and do nothing.
     */
    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar)findViewById(R.id.custom_title_bar_group_activity_detail_activity);
        customTitlebar.setTilte("活动详情");
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left://左侧按钮，返回
                        finish();
                        break;
                }
            }
        });
    }
}
