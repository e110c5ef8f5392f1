/*
 * Shows one skill-service item passed in through the intent, followed by a paged list of its
 * comments, and offers chat, phone call and booking actions. A pull-to-refresh rebuilds the list
 * from a header row plus the first comment page, and load-more appends further pages. Both
 * requests use the same signed URL and the parseResponse helper. The fields datas, pageNo and
 * refreshCount are shared by those callbacks, and refreshCount lets late load-more replies from
 * before a refresh be dropped. Chat, call and booking each run only after LoginCheck confirms a
 * login, and the call path goes through a CALL_PHONE permission request answered via MPermissions.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.SkillServiceDetailAdapter;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.OmsSkuComment;
import net.calralix.wisdomcampus.model.skill.OmsSkuCommentServer;
import net.calralix.wisdomcampus.model.skill.SkillServiceItemModel;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 技能场服务详情页
 */
public class SkillServiceDetailActivity extends BaseActivity implements BGANinePhotoLayout.Delegate {
    /**
     * Holds the activity itself, set in initViews so the anonymous listeners can use it as a
     * Context.
     */
    private Context context;
    private CustomTitlebar customTitleBar;
    private PtrClassicFrameLayout refreshViewFrame;
    private ListView listView;
    private TextView appointment;
    private ImageView talk;
    private ImageView phone;
    /**
     * Created by initOmsSku on the first refresh. Later refreshes reuse it and push new data
     * through onDataChanged.
     */
    private SkillServiceDetailAdapter adapter;
    /**
     * This is the list handed to the adapter. Index 0 holds the header row for omsSku, and comment
     * rows follow in arrival order. A refresh clears it and load-more appends to it.
     */
    private List<SkillServiceItemModel> datas = new ArrayList<>();
    /**
     * The item being shown, read from the SKILL_SERVICE_NAME extra. Its sku drives the comment
     * query, and its user drives the chat, call and booking actions.
     */
    private OmsSku omsSku;
    /**
     * Zero-based page index for load-more. The next page starts at COMMON_PAGE_SIZE * pageNo.
     */
    private int pageNo = 0;
    /**
     * Counts the refreshes started. A load-more callback compares its captured copy with this
     * value to tell whether a refresh has since reset the list.
     */
    private int refreshCount = 0;
    private static final int PERMISSION_CODE = 1;
    /**
     * Intent extra key under which the caller passes the OmsSku.
     */
    public final static String SKILL_SERVICE_NAME = "SkillServiceDetailActivity.SKILL_SERVICE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_service_detail);
        // initViews must run first because it binds the views and reads omsSku, which every
        // listener set in initEvents uses.
        initViews();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
        appointment = (TextView) findViewById(R.id.appointment);
        talk = (ImageView) findViewById(R.id.talk);
        phone = (ImageView) findViewById(R.id.phone);
        context = SkillServiceDetailActivity.this;
        // Callers must supply this extra, because omsSku is dereferenced in the refresh and click
        // handlers without a null check.
        omsSku = (OmsSku) getIntent().getSerializableExtra(SKILL_SERVICE_NAME);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // 返回
                        SkillServiceDetailActivity.this.finish();
                        break;
                    default:
                        break;

                }
            }
        });

        // Pass line for the safeRank filter. It comes from the local SafeRankDegree record for
        // "OmsSku", or is "10" when no record exists.
        SafeRankDegree model = SafeRankDegreeManager.getInstance().queryByResourceName("OmsSku");
        String tempPass = "";
        if (model == null) {
            tempPass = "10";
        } else {
            tempPass = model.getPassLine() + "";
        }
        // Copied into a final local so the anonymous refresh and load-more handlers can capture
        // it.
        final String passLine = tempPass;
        // Starts the first load 150 ms after setup by triggering pull-to-refresh from code, which
        // runs onRefreshBegin below.
        refreshViewFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshViewFrame.autoRefresh();
            }
        }, 150);

        // 下拉刷新
        refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Incremented before anything else, so load-more replies already in flight see a
                // changed count and are discarded instead of appending to the rebuilt list.
                refreshCount++;
                // Resets datas to just the header row and creates the adapter on the first run.
                // This is why adapter is non-null when onResponse uses it.
                initOmsSku();
                pageNo = 0;
                // The sign is the MD5 of the current millisecond timestamp with a fixed suffix
                // appended. The same timestamp is also sent as its own parameter.
                String timestamp = "" + new Date().getTime();
                String su = timestamp + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(su);
                // The path embeds a JSON filter (status 8, safeRank below PARAM1, sku equal to
                // PARAM2) and a JSON ordering by addTime descending. Both placeholders are filled
                // by plain text replacement.
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSkuComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_sku\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", passLine).replace("PARAM2", omsSku.getSku());
                Logger.i("获取技能场服务评论 url:" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", Constant.COMMON_START_INDEX + "")
                        .addParams("pageSize", Constant.COMMON_PAGE_SIZE + "")
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                // Returns the comment list, or null when the reply has no page
                                // data.
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Both indicators are reset on failure so the header and footer
                                // stop spinning. Passing true keeps load-more enabled.
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "加载评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // A null or empty result leaves only the header row, and the
                                // refresh is still completed so the spinner stops.
                                List<OmsSkuComment> temp = (List<OmsSkuComment>) response;
                                if (temp != null && temp.size() > 0) {
                                    for (OmsSkuComment item : temp) {
                                        SkillServiceItemModel model = new SkillServiceItemModel();
                                        model.setComment(item);
                                        // Comment rows use order and type 2, while the header row
                                        // uses 1.
                                        model.setOrder(2);
                                        model.setType(2);
                                        datas.add(model);
                                    }
                                    adapter.onDataChanged(datas);
                                }
                                refreshViewFrame.refreshComplete();
                                refreshViewFrame.loadMoreComplete(true);
                            }
                        });

            }
        });

        // 上拉加载
        refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before the request, so the first load-more after a refresh asks for
                // page 1. For example, startIndex is 20 if COMMON_PAGE_SIZE is 20.
                pageNo++;
                // Captures the refresh count at request time for the stale-reply checks in both
                // callbacks.
                final int loadRefreshCount = refreshCount;
                String timestamp = "" + new Date().getTime();
                String su = timestamp + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(su);
                String url = "http://203.0.113.10/zhxyomsserver/core/OmsSkuComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_sku\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";
                url = url.replace("PARAM1", passLine).replace("PARAM2", omsSku.getSku());
                Logger.i("获取技能场服务评论 url:" + url);
                OkHttpUtils.get()
                        .url(url)
                        .addParams("sign", sign)
                        .addParams("timestamp", timestamp)
                        .addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
                        .addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE)
                        .build()
                        .execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return parseResponse(response);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A refresh has started since this request and has already reset
                                // the list and pageNo, so this reply is ignored without touching
                                // either.
                                if (loadRefreshCount != refreshCount) {
                                    return;
                                }
                                // Undoes the increment so the next load-more retries the same
                                // page.
                                pageNo--;
                                refreshViewFrame.loadMoreComplete(true);
                                Toast.makeText(context, "加载评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                if (loadRefreshCount != refreshCount) {
                                    return;
                                }
                                List<OmsSkuComment> temp = (List<OmsSkuComment>) response;
                                // A non-empty page is appended and load-more stays enabled. An
                                // empty or null page passes false, marking that no further pages
                                // exist.
                                if (temp != null && temp.size() > 0) {
                                    for (OmsSkuComment item : temp) {
                                        SkillServiceItemModel model = new SkillServiceItemModel();
                                        model.setComment(item);
                                        model.setOrder(2);
                                        model.setType(2);
                                        datas.add(model);
                                    }
                                    adapter.onDataChanged(datas);
                                    refreshViewFrame.loadMoreComplete(true);
                                } else {
                                    // 没有更多记录了
                                    refreshViewFrame.loadMoreComplete(false);
                                }

                            }
                        });

            }
        });

        // 这个不能忘记
        refreshViewFrame.setLoadMoreEnable(true);
        refreshViewFrame.setAutoLoadMoreEnable(true);

        // 聊天
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Blocks messaging yourself by comparing the item owner's serviceId with
                        // the logged-in user's.
                        if (omsSku.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Toast.makeText(context, "不能给自己发送私信！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // ChatActivity receives the owner as the "user_class" serializable, plus
                        // targetId and targetName strings.
                        Intent intent = new Intent(context, ChatActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("user_class", omsSku.getUser());
                        intent.putExtra("targetId", omsSku.getUser().getServiceId());
                        intent.putExtra("targetName", omsSku.getUser().getAlias());
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                });
            }
        });

        // 拨打电话
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Confirmation dialog at 70% width showing the number. It can only be
                        // closed with its buttons, and only the positive one leads on to the
                        // permission request.
                        new CircleDialog.Builder(SkillServiceDetailActivity.this)
                                .setWidth(0.7f)
                                .setTitle("提示")
                                .setText("确认呼叫:" + omsSku.getUser().getMobile())
                                .setPositive("呼叫", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Does not dial directly. The call is placed in
                                        // requestCallSuccess once the permission is granted.
                                        requestPermission();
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
                });

            }
        });

        // 预约
        appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Same self-check as chat, so the owner cannot book their own service.
                        if (omsSku.getUser().getServiceId().equals(LoginCheck.getLoginedUser().getServiceId())) {
                            Toast.makeText(context, "不能给自己接单！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent it = new Intent(context, SkillServiceConfirmActivity.class);
                        // Passes the whole OmsSku to the confirmation screen under its expected
                        // extra key.
                        it.putExtra("SkillServiceConfirmActivity.OMS_SKU_NAME", omsSku);
                        startActivity(it);
                    }
                });
            }
        });
    }

    // 解析返回的数据
    private Object parseResponse(Response response) {
        try {
            // Reads and trims the body. An IOException here is rethrown unchecked rather than
            // turned into a null result.
            String json = response.body().string().trim();
            Logger.i("技能场服务评论返回值：" + json);
            OmsSkuCommentServer data = new Gson().fromJson(json, OmsSkuCommentServer.class);
            // Returns null when the object or its page data is missing or the page is empty, so
            // callers only need a null and size check.
            if (data != null && data.getPageData() != null && data.getPageData().size() > 0) {
                return data.getPageData();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return null;
    }

    private void initOmsSku() {
        // Cleared first so a refresh rebuilds the list from scratch instead of duplicating rows.
        datas.clear();
        SkillServiceItemModel model = new SkillServiceItemModel();
        model.setOmsSku(omsSku);
        model.setOrder(1);
        model.setType(1);
        datas.add(model);
        // The first call creates the adapter over datas and attaches it. Later calls only notify
        // it.
        if (adapter == null) {
            adapter = new SkillServiceDetailAdapter(context, datas, this, this);
            listView.setAdapter(adapter);
        } else {
            adapter.onDataChanged(datas);

        }
    }

    /**
     * 图片点击回调
     */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        // Remembers the tapped layout so photoPreviewWrapper can read its items and the clicked
        // position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private BGANinePhotoLayout mCurrentClickNpl;

    // 预览图片
    private void photoPreviewWrapper() {
        // Nothing has been tapped yet, so there is nothing to preview.
        if (mCurrentClickNpl == null) {
            return;
        }

        // Directory on external storage that is passed to the preview screen as the download
        // location.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
        // One image previews just the clicked item, more than one opens the whole list at the
        // tapped position, and zero opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(context, downloadDir,
                    mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }


    // 请求拨打电话权限
    private void requestPermission() {
        // The result comes back through onRequestPermissionsResult. MPermissions then calls
        // requestCallSuccess or requestCallFailed for PERMISSION_CODE.
        MPermissions.requestPermissions(SkillServiceDetailActivity.this, PERMISSION_CODE, android.Manifest.permission.CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to MPermissions so it can dispatch through the permission proxy to the
        // annotated methods.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(PERMISSION_CODE)
    public void requestCallSuccess() {
        // Rechecks the permission before dialing because ACTION_CALL needs CALL_PHONE. If it is
        // not granted, the method returns without any message.
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Dials the owner's mobile number directly, with no separate dialer confirmation step.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + omsSku.getUser().getMobile()));
        startActivity(intent);
    }

    @PermissionDenied(PERMISSION_CODE)
    public void requestCallFailed() {
        // Only shows a toast, so the user must tap the call button again to retry.
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
}
