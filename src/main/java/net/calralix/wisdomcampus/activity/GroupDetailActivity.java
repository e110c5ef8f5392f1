/*
 * Shows a group passed in the intent and lets the host user from UserManager join or leave it.
 * onCreate binds the views, reads the Group and host, sets the title bar, then initEvents fills
 * the fields, splits members into owner and admin grids and wires the member-list, join and leave
 * actions. Both requests send a millisecond timestamp, an encrypted access token and an MD5 sign
 * over timestamp, raw token and a fixed salt. Joining posts a CircleUser as JSON, leaving posts
 * encrypted JSON params as form fields. On success each flips the join button and leave row and
 * adds or removes the push tag "cir_" plus the group id.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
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
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.Circle;
import net.calralix.wisdomcampus.model.group.CircleUser;
import net.calralix.wisdomcampus.model.group.Group;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.JPushUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 圈子详情界面
 */

public class GroupDetailActivity extends BaseActivity {

    // 查看全部成员
    private TextView mGotoAllMembers;
    // 圈子名称
    private TextView mGroupName;
    // 圈子人数
    private TextView mGroupCount;
    // 圈子描述值
    private TextView mGroupDesc;
    // 圈子类型值
    private TextView mGroupType;
    // 加入圈子
    private Button mJoinGroup;
    // 头像
    private ImageView mGroupIcon;
    // 参与的活动
    private RelativeLayout mGotoActivities;
    // 退出圈子
    private RelativeLayout mAbort;
    // 群群主
    private GridView mMasterGridview;
    // 群管理员
    private GridView mAdminGridview;
    // 群主 Adapter
    private CommonPortraitAdapter mMasterAdapter;
    // 管理员 Adapter
    private CommonPortraitAdapter mAdminAdapter;

    private CustomTitlebar customTitlebar;

    // 上下文
    private Context mContext;

    // 主体圈子
    private Group mGroup;

    //宿主人
    private User host;

    private boolean showSearchView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // initPramas must run before initEvents, because initDatas, initMembers and initJoinButton
        // all read mGroup and host.
        initViews();
        initPramas();
        initCustomTitlebar();
        initEvents();
    }

    /**
      * Desc: 查看全部成员、加入和退出圈子、参与的活动
      * Parameters: []
      * Return: void
      */
    private void initEvents() {

        initDatas();

        // initJoinButton also sets the starting visibility of the join button and leave row, which
        // both request callbacks later toggle.
        initJoinButton();

        // 参与的活动
        // 暂无
        mGotoActivities.setVisibility(View.GONE);
        // 查看全部成员
        mGotoAllMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CommonMembersActivity.class);
                // The member list travels as the COMMON_MEMBERS_CLASS extra. The cast makes
                // putExtra take the Serializable overload, so the list object must really be
                // Serializable at runtime.
                intent.putExtra("COMMON_MEMBERS_CLASS",(Serializable) mGroup.getMembers());
                startActivity(intent);
            }
        });
        // 退出圈子
        mAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog mMaterialDialog = new MaterialDialog(mContext)
                        .setTitle("提示")
                        .setMessage("确认退出吗？");
                mMaterialDialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Millisecond timestamp as text. It is sent as a field and also starts the
                        // signed string, so both must use the same value.
                        String tiemstamp = ""+new Date().getTime();
                        // The token is encrypted, then every % is turned into -. The params below
                        // get the same treatment.
                        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
                        String signTemp = tiemstamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
                        // The sign is the MD5 of the timestamp, the unencrypted token and the
                        // salt, joined in that order.
                        String sign = Md5Code.createMd5Code(signTemp);

                        Map<String,Object> map = new HashMap<>();
                        map.put("userId",host.getServiceId());
                        map.put("domainId",mGroup.getId());
                        // The host's service id and the group id, keyed userId and domainId, are
                        // serialised to JSON and then encrypted like the token.
                        String paramsValue=new Gson().toJson(map);
                        String paramsDan = PasswordEncryptor.encrypt(paramsValue).replaceAll("%","-");
                        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleUser/exit";
                        Logger.i("退出圈子url："+url+" <====> params:"+paramsDan);
                        // The four values go as form fields here, while the join request puts them
                        // in the query string.
                        OkHttpUtils.post()
                                .url(url)
                                .addParams("sign",sign)
                                .addParams("accessToken",token)
                                .addParams("timestamp",tiemstamp)
                                .addParams("params",paramsDan)
                                .build().execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // The body is not parsed, so onResponse receives null and any
                                // reply that reaches it counts as a successful exit.
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The view has already switched to the non-member state after the
                                // request was queued. This puts the member state back.
                                mJoinGroup.setVisibility(View.GONE);
                                mAbort.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                mJoinGroup.setVisibility(View.VISIBLE);
                                mAbort.setVisibility(View.GONE);
                                Toast.makeText(mContext, "您已经退出本圈子", Toast.LENGTH_SHORT).show();
                                // 退出推送tag
                                String groupTag = "cir_"+mGroup.getId();
                                JPushUtils jPushUtils = new JPushUtils(mContext);
                                jPushUtils.deleteJPushTags(groupTag);
                            }
                        });
                        // These run as soon as the request is queued, before any reply, so the
                        // screen switches to the non-member state at once.
                        mMaterialDialog.dismiss();
                        mJoinGroup.setVisibility(View.VISIBLE);
                        mAbort.setVisibility(View.GONE);
                    }
                })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
                mMaterialDialog.show();
            }
        });
    }

    private void initJoinButton() {
        // 处理加入和退出圈子的按钮
        mJoinGroup.setVisibility(View.VISIBLE);
        mAbort.setVisibility(View.GONE);
        if(mGroup.getMembers()!= null && mGroup.getMembers().size() > 0){
            for(User user : mGroup.getMembers()){
                // 宿主是否为群成员，决定加入退出按钮显示
                if(user.getServiceId().equals(host.getServiceId())){
                    mJoinGroup.setVisibility(View.GONE);
                    mAbort.setVisibility(View.VISIBLE);
                }
            }
        }
        mJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tiemstamp = "" + new Date().getTime();
                String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String signTemp = tiemstamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
                String sign = Md5Code.createMd5Code(signTemp);
                String baseUrl = "http://203.0.113.10/wds-zhxy-appServer/core/CircleUser/create";
                // Sign, token and timestamp ride in the query string, and the JSON body is sent as
                // a raw string.
                String url = baseUrl + "?sign=" + sign + "&accessToken=" + token + "&timestamp=" + tiemstamp;
                CircleUser circleUser = new CircleUser();
                SchoolBaseUser su = new SchoolBaseUser();
                su.setId(host.getServiceId());
                // Only the nested user's id and the circle's id are set before the CircleUser is
                // serialised.
                Circle circle = new Circle();
                circle.setId(mGroup.getId());
                circleUser.setUserId(su);
                circleUser.setCircleId(circle);
                String body = new Gson().toJson(circleUser);
                Logger.i("加入圈子url：" + baseUrl + " <====> body:" + body);

                OkHttpUtils.postString().url(url).content(body).build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Gson yields null for an empty body, which onResponse treats as a failure
                        // just like success being false.
                        return new Gson().fromJson(response.body().string().trim(), ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        if (returnMsg == null || !returnMsg.success) {
                            Toast.makeText(mContext, "加入失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Unlike leaving, the member state is shown only after a successful reply.
                        mJoinGroup.setVisibility(View.GONE);
                        mAbort.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "您已经加入本圈子", Toast.LENGTH_SHORT).show();
                        // 注册推送tag
                        String groupTag = "cir_" + mGroup.getId();
                        JPushUtils jPushUtils = new JPushUtils(mContext);
                        // Registers the tag that the leave path later removes with the same "cir_"
                        // plus id name.
                        jPushUtils.setJPushTags(groupTag);
                    }
                });
            }
        });
    }

    private void initDatas() {
        // 设置名称、描述、类型、头像
        mGroupName.setText(mGroup.getName());
        // 参与人数，接口暂无，自己模拟！！！
        mGroupCount.setText("275万人参与");
        mGroupDesc.setText(mGroup.getDesc());
        mGroupType.setText(mGroup.getType());
        // The icon gets rounded corners with radius argument 8. The loading image is shown both
        // while it loads and if it fails.
        Glide.with(mContext)
                .load(mGroup.getIcon())
                .transform(new GlideRoundTransform(mContext,8))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .crossFade()
                .into(mGroupIcon);

        simulateData();
        // 初始化成员
        initMembers();
    }

    private void initMembers() {

        List<User> master = new ArrayList<>();
        List<User> admin = new ArrayList<>();
        // With no members both lists stay empty, and the grids still get adapters, just with
        // nothing to show.
        if (mGroup != null && mGroup.getMembers() != null && mGroup.getMembers().size() > 0) {
            for (User user : mGroup.getMembers()) {
                // host=158 代表群主,host=159 代表管理员
                if (user.getHost() == 158) {
                    master.add(user);
                }
                if (user.getHost() == 159) {
                    admin.add(user);
                }
            }
        }
        // 群主
        mMasterAdapter = new CommonPortraitAdapter(mContext, master);
        mMasterGridview.setAdapter(mMasterAdapter);
        // 管理员
        mAdminAdapter = new CommonPortraitAdapter(mContext, admin);
        mAdminGridview.setAdapter(mAdminAdapter);
    }

    private void simulateData() {
    }

    private void initPramas() {
        mContext = this;
        // The group arrives under the "GROUP.CLASS.NAME" key, and getSerializableExtra gives null
        // when that key is absent.
        mGroup = (Group) getIntent().getSerializableExtra("GROUP.CLASS.NAME");
        host = UserManager.getInstance().getHost();
    }

    private void initViews() {
        mGotoAllMembers = (TextView)findViewById(R.id.text_view_for_all_members_group_detail_activity);
        mGroupName = (TextView)findViewById(R.id.text_view_name_group_detail_activity);
        mGroupCount = (TextView)findViewById(R.id.text_view_num_group_detail_activity);
        mGroupDesc = (TextView)findViewById(R.id.text_view_desc_value_group_detail_activity);
        mGroupType = (TextView)findViewById(R.id.text_view_type_value_group_detail_activity);
        mJoinGroup = (Button)findViewById(R.id.btn_join_group_detail_activity);
        mGroupIcon = (ImageView)findViewById(R.id.portrait_group_detail_activity);
        mGotoActivities = (RelativeLayout)findViewById(R.id.relative_layout_activity_group_detail_activity);
        mAbort = (RelativeLayout)findViewById(R.id.relative_layout_abort_group_detail_activity);
        mMasterGridview = (GridView)findViewById(R.id.grid_view_master_group_detail_activity);
        mAdminGridview = (GridView)findViewById(R.id.grid_view_admin_group_detail_activity);
    }

    private void initCustomTitlebar() {
        customTitlebar = (CustomTitlebar)findViewById(R.id.custom_title_bar_group_detail_activity);
        // The title is a fixed label, not the group's own name, which initDatas puts in
        // mGroupName.
        customTitlebar.setTilte("圈子名称");
        customTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                switch (v.getId()){
                    // Only the left icon is handled, and it finishes at once with no prompt.
                    case R.id.iv_left:finish();break;
                }
            }
        });
    }
}
