/*
 * Binds a list of community posts to ListView rows. Each row shows the author's round avatar, name
 * and school, the community, a relative time, the theme, the text, a nine-photo grid and the like
 * and comment counts. Tapping like flips the row at once and updates the post object in the shared
 * list, then posts like or cancelLike to the server on a new thread. The "more" button opens a
 * popup: its first item drops the post from the list, and its second opens a report-reason dialog
 * that sends a SafeReport. The same list is read by getView and the popup handlers and replaced by
 * onDateChange, so every change to it must be followed by a notify call.
 */
package net.calralix.wisdomcampus.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.thefinestartist.utils.content.ContextUtil;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityCommentActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PermissionUtils;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Needs both an Activity and a Context, because the popup and the report dialog are built on the
 * Activity while views, toasts and intents use the Context.
 */
public class CommunityDynamic2Adapter extends BaseAdapter {

    Context context;
    /**
     * Stored as given, not copied, so posts removed from the popup also vanish from the caller's
     * list.
     */
    List<CommunityDynamic> data;
    public static  final int TO_PUBLISH_COMMENT = 2;
    public static final int TO_COMMENT_PAGE = 1;
    private int commentFlag = 0;
    /**
     * Receives taps in each row's photo grid; it is set again on every bind that has images.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    private Activity mActivity;

    private boolean isLogout;

    public CommunityDynamic2Adapter(Activity activity,int flag,Context context, List<CommunityDynamic> data,BGANinePhotoLayout.Delegate delegate) {
        this.context = context;
        this.data = data;
        this.commentFlag = flag;
        this.mDelegate = delegate;
        mActivity = activity;
        // Counts as logged out when the permission level is below 2; it is computed once here, so
        // a later login or logout does not change it.
        isLogout = PermissionUtils.currentPermission() < 2;
    }

    @Override
    public int getCount() {
        // Follows the current list, so a removal only shows after notifyDataSetChanged.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a post earlier in the list is removed.
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Standard holder pattern: look views up once per inflated row, keep them in the tag, and
        // reuse them when the ListView recycles the row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_community_dynamic2, null, false);
            holder.avatar = ((ImageView) convertView.findViewById(R.id.image_view_avatar));
            holder.username = ((TextView) convertView.findViewById(R.id.text_view_username));
            holder.time = ((TextView) convertView.findViewById(R.id.text_view_time));
            holder.communityName = ((TextView) convertView.findViewById(R.id.text_view_community));
            holder.schoolName = ((TextView) convertView.findViewById(R.id.text_view_school));
            holder.view_more = ((ImageView) convertView.findViewById(R.id.relative_layout_more));
            holder.theme = ((TextView) convertView.findViewById(R.id.text_view_theme));
            holder.content = ((TextView) convertView.findViewById(R.id.text_view_content));
            holder.pics = ((BGANinePhotoLayout) convertView.findViewById(R.id.gv_associations_huodong_grid));
            holder.view_like = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_like));
            holder.icon_like = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_like);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_associations_huodong_like_count);
            holder.view_share = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_share));
            holder.icon_share = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_share);
            holder.view_comment = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_comment));
            holder.icon_comment = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_comment);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_associations_huodong_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every listener below captures this post object, so the changes they make go straight
        // into the shared list.
        CommunityDynamic dynamic = data.get(position);

        // The same loading image stands in while the avatar loads and if it fails to load.
        Glide.with(context)
                .load(dynamic.getUser().getPortrait())
                .transform(new GlideCircleTransform(context))
                .placeholder(R.mipmap.loading)// 占位图
                .error(R.mipmap.loading)// 错误占位图
                .crossFade()
                .into(holder.avatar);

        holder.username.setText(dynamic.getUser().getAlias());

        // The server time string is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown in
        // relative form.
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(dynamic.getTime(),"yyyy-MM-dd HH:mm:ss")));
        holder.communityName.setText(dynamic.getCommunity().getName());
        holder.theme.setText(dynamic.getTheme());
        holder.content.setText(dynamic.getContent());
        // Counts are turned into strings by concatenation before StringUtils formats them for
        // display.
        holder.likeCount.setText(StringUtils.formatLikeNumber(""+dynamic.getLikeCount()));
        holder.commentCount.setText(StringUtils.formatLikeNumber(""+dynamic.getCommentCount()));

        holder.schoolName.setText(dynamic.getUser().getSchoolName());

        // The grid is hidden for a null or empty image list, so a recycled row never keeps the
        // previous post's photos.
        if (dynamic.getImgUrls() != null && dynamic.getImgUrls().size() > 0) {
            holder.pics.setVisibility(View.VISIBLE);
            holder.pics.setDelegate(mDelegate);
            holder.pics.setData(dynamic.getImgUrls());
        } else {
            holder.pics.setVisibility(View.GONE);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile only opens through LoginCheck's callback, and the post's user is
                // passed serialized under the key "user_class".
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {

                        Intent intent = new Intent(context, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", dynamic.getUser());
                        intent.putExtras(bundle);
                        ContextUtil.startActivity(intent);
                    }
                });
            }
        });
        /**
         * 点赞部分实现
         */
        final Like like = new Like();
        User user = LoginCheck.getLoginedUser();
        // The post is liked when its liker list contains the current user's service id, and never
        // when no user is logged in.
        if (user == null)
            like.isLike = false;
        else
            like.isLike = StringUtils.containsId(dynamic.getLikeUser(), user.getServiceId());

        holder.icon_like.setImageResource(like.isLike ? R.mipmap.icon_community_like_red : R.mipmap.icon_community_like);

        final ViewHolder viewHolder = holder;
        holder.view_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user is read again at click time, since login state may have changed since
                // the row was bound.
                User user = LoginCheck.getLoginedUser();

                if(user==null){
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The toggle works from the current count: a liked post with 5 likes shows 4,
                // stores 4, drops the user id and sends cancelLike, while an unliked one shows 6,
                // appends ";" plus the id and sends like. The UI changes first and the request is
                // fire-and-forget, so a failed request leaves the local state changed.
                if (like.isLike) {
                    viewHolder.icon_like.setImageResource(R.mipmap.icon_community_like);
                    viewHolder.likeCount.setText(StringUtils.formatLikeNumber(""+(dynamic.getLikeCount()-1)));
                    dynamic.setLikeCount(dynamic.getLikeCount()-1);
                    dynamic.setLikeUser(StringUtils.removeId(dynamic.getLikeUser(), user.getServiceId()));
                    like.isLike = false;
                    notifyServerUnLikeCount(dynamic);
                } else {
                    viewHolder.icon_like.setImageResource(R.mipmap.icon_community_like_red);
                    viewHolder.likeCount.setText(StringUtils.formatLikeNumber(""+(dynamic.getLikeCount()+1)));
                    dynamic.setLikeUser(dynamic.getLikeUser()+";"+user.getServiceId());
                    dynamic.setLikeCount(dynamic.getLikeCount()+1);
                    like.isLike = true;
                    notifyServerLikeCount(dynamic);
                }
            }
        });

        holder.view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares only the app's download text, with share type 1, not anything from this
                // post.
                String shareContent = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE",1);
                intent.putExtra("ShareActivity.SHARE_CONTENT",shareContent);
                context.startActivity(intent);
            }
        });

        holder.view_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the whole post, serialized under the key "CommunityDynamic.class.name",
                // to the comment screen.
                Intent intent = new Intent(context,CommunityCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CommunityDynamic.class.name",dynamic);
                intent.putExtras(bundle);
                ContextUtil.startActivity(intent);


            }
        });


        holder.view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is captured at bind time and later used as the list index for
                // removal and reporting.
                showItemPop(v,position);
            }
        });

        return convertView;
    }

    private void notifyServerUnLikeCount(final CommunityDynamic communityDynamic) {

        // Runs on its own thread because OkHttpUtils' execute() is a blocking network call and
        // must stay off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                User loginedUser = LoginCheck.getLoginedUser();
                String timestamp = "" + new Date().getTime();
                // The sign is an MD5 of the timestamp, the raw access token and a constant, while
                // the token sent in the query is the encrypted form.
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // Every '%' in the encrypted output is replaced with '-', and the same step is
                // applied to params below.
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // 构造请求参数
                String paramString = "{\"userId\":\"" + loginedUser.getServiceId() + "\",\"domainId\":" + communityDynamic.getId() + "}";
                String params = PasswordEncryptor.encrypt(paramString).replaceAll("%", "-");

                String url = "http://203.0.113.10/app-server/api/society/SocietyDynamic/cancelLike?" +
                        "sign=" + sign
                        + "&accessToken=" + accessToken
                        + "&timestamp=" + timestamp
                        + "&params=" + params;

                // Only the response body is closed; its status and content are ignored, and an
                // IOException is printed and dropped with no retry.
                try {
                    OkHttpUtils.post()
                            .url(url)
                            .build()
                            .execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * Builds the same signed request as notifyServerUnLikeCount; the only difference is the like
     * endpoint path.
     */
    private void notifyServerLikeCount(final CommunityDynamic communityDynamic) {


        new Thread(new Runnable() {
            @Override
            public void run() {

                User loginedUser = LoginCheck.getLoginedUser();
                // A fresh timestamp is taken per request, so each call gets its own sign.
                String timestamp = "" + new Date().getTime();
                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // 构造请求参数
                String paramString = "{\"userId\":\"" + loginedUser.getServiceId() + "\",\"domainId\":" + communityDynamic.getId() + "}";
                String params = PasswordEncryptor.encrypt(paramString).replaceAll("%", "-");

                String url = "http://203.0.113.10/app-server/api/society/SocietyDynamic/like?" +
                        "sign=" + sign
                        + "&accessToken=" + accessToken
                        + "&timestamp=" + timestamp
                        + "&params=" + params;

                try {

                    OkHttpUtils.post()
                            .url(url)
                            .build()
                            .execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }

    /**
     * Swaps in a new list reference and redraws all rows.
     */
    public void onDateChange(List<CommunityDynamic> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row in place without redrawing the list. It does nothing when the row is off
     * screen. For example, with rows 10 to 15 visible, position 12 maps to child 2, and getView
     * refills that child's existing views.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        if (position >= firstVisible && position <= lastVisible) {
            View convertView = listView.getChildAt(position - firstVisible);
            getView(position, convertView, listView);
        }
    }

    /**
     * Kept as the row view's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView avatar, more;
        TextView username, time, communityName, schoolName, theme, content,likeCount,commentCount;
        ImageView view_more;
        BGANinePhotoLayout pics;

        RelativeLayout view_like, view_share, view_comment;
        ImageView icon_share, icon_comment, icon_like;
    }

    class Like {
        // 是否点过赞
        boolean isLike;
    }

    /**
     * Here item is the post's list index, captured when the row was bound. The popup sits 15 dp
     * from the left and just below the anchor: an anchor whose top is at 600 px on screen and
     * whose height is 48 px gives a vertical position of 648.
     */
    private void showItemPop(View v , final int item){

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int horizontalPos = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
        int verticalPos = location[1] + v.getHeight();

        // The order added here decides the menu index: 0 is the first option and 1 is the report
        // option.
        List<PopModel> popCommonList = new ArrayList<>();

        PopModel popModel1 = new PopModel();
        popModel1.setItemDesc("不感兴趣");

        PopModel popModel2 = new PopModel();
        popModel2.setItemDesc("举报");


        popCommonList.add(popModel1);
        popCommonList.add(popModel2);

        PopCommon popCommon = new PopCommon(mActivity,
                popCommonList,
                new PopCommon.OnPopCommonListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        switch (position) {
                            case 0:
                                Toast.makeText(context, "以后会减少此类推荐~~", Toast.LENGTH_SHORT).show();
                                // Removes the post locally only, since this branch makes no server
                                // call.
                                data.remove(item);
                                notifyDataSetChanged();
                                break;
                            case 1:
                                // A plain string adapter whose only change is recoloring each
                                // row's text.
                                final ArrayAdapter<String> arrayAdapter =
                                        new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1){
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        TextView textView = (TextView) view;
                                        textView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                                        return view;
                                    }
                                };
                                // The text of the chosen entry is sent as the report reason, so
                                // these strings are what the server receives.
                                arrayAdapter.add("泄露隐私");
                                arrayAdapter.add("人身攻击");
                                arrayAdapter.add("淫秽色情");
                                arrayAdapter.add("垃圾广告");
                                arrayAdapter.add("敏感信息");
                                arrayAdapter.add("其他");

                                ListView listView = new ListView(context);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                listView.setLayoutParams(params);
                                // Converts 8 dp to pixels with rounding: a density of 2.75 gives
                                // 22 + 0.5 = 22.5, which is truncated to 22 px.
                                int dex = (int)(context.getResources().getDisplayMetrics().density * 8 +0.5f);
                                listView.setPadding(0,dex,0,dex);
                                listView.setDividerHeight(0);
                                listView.setAdapter(arrayAdapter);
                                // The dialog closes on an outside touch, which sends no report.
                                final MaterialDialog alert = new MaterialDialog(mActivity)
                                        .setTitle("选择举报原因")
                                        .setContentView(listView)
                                        .setCanceledOnTouchOutside(true);
                                alert.show();

                                // Attaching the listener after show() still works, because no tap
                                // can arrive before it is set.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The report holds the current time, the chosen reason,
                                        // the post id as a string and a fixed resource name.
                                        // ReportUtils sends it, and then the dialog is dismissed.
                                        SafeReport safeReport = new SafeReport();
                                        safeReport.setAddTime(new Date());
                                        String reason = arrayAdapter.getItem(position);
                                        safeReport.setReason(reason.intern());
                                        safeReport.setResourceId(data.get(item).getId()+"");
                                        safeReport.setResourceName("tb_society_dynamic");
                                        ReportUtils.report(context,safeReport);
                                        alert.dismiss();
                                    }
                                });

                                break;
                        }
                    }

                    // Nothing needs cleanup when the popup closes.
                    @Override
                    public void onDismiss() {

                    }
                });



        // The popup is shown anchored to the tapped view at the offsets computed above.
        popCommon.showPop(v, horizontalPos, verticalPos);
    }
}
