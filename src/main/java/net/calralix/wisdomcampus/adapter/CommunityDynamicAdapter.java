/*
 * Binds a list of community posts into rows that show the author, post time, community, text, an
 * image grid and like and comment counts. Each row also handles avatar, like, share, comment and
 * "more" taps. Likes are applied at once to the row and to the shared CommunityDynamic object,
 * then sent to the server on a background thread. If that request throws an IOException, the
 * change is rolled back on the UI thread. The "more" popup lets the user hide a post locally or
 * file a report with a chosen reason.
 */
package net.calralix.wisdomcampus.adapter;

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
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PermissionUtils;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Each row's state lives in the CommunityDynamic objects of data, so listeners and network
 * callbacks change those objects and then rebind rows through notifyDataSetChanged.
 */
public class CommunityDynamicAdapter extends BaseAdapter {

    public static final int TO_COMMENT_PAGE = 0x01;
    public static final int TO_PUBLISH_COMMENT = 0x02;

    private int commentFlag;
    private BGANinePhotoLayout.Delegate mDelegate;
    private Activity mActivity;


    private boolean isLogout;   // 用户是否是只读权限。

    Context context;
    /**
     * This is the caller's list object, not a copy, so removing a row in showItemPop also removes
     * it from the list the caller holds.
     */
    List<CommunityDynamic> data;

    public CommunityDynamicAdapter(Activity cur, int commentFlag, Context context, List<CommunityDynamic> data, BGANinePhotoLayout.Delegate delegate){
        this.context = context;
        this.data = data;
        this.commentFlag = commentFlag;
        this.mDelegate = delegate;
        this.mActivity = cur;
        // Permission levels below 2 count as read-only. For example, currentPermission() returning
        // 1 gives true and returning 2 gives false. The value is computed once, when the adapter
        // is built.
        this.isLogout = (PermissionUtils.currentPermission() < 2)?true:false;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it shifts whenever an earlier item is removed.
        return position;
    }


    /**
     * Caches the child views of one inflated row so that recycled rows skip the findViewById
     * calls. It is stored as the row view's tag and read back when convertView is reused.
     */
    class ViewHolder {

        ImageView avatar;
        TextView username, theme, communityName, time, content, likeCount, commentCount, schoolName;
        RelativeLayout view_comment;
        RelativeLayout view_like;
        RelativeLayout view_share;
        ImageView icon_comment, icon_like, icon_share;
        ImageView view_more;
        BGANinePhotoLayout pics;
        ImageView more;
    }

    /**
     * This is a mutable holder because the anonymous like listener must flip the state, and a
     * captured local boolean would have to be effectively final.
     */
    class Like{
        boolean isLike;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder filled. Otherwise the holder stored in the tag is reused and every field below
        // must be overwritten.
        if(convertView == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_community_dynamic, null, false);
            viewHolder.avatar = (ImageView)view.findViewById(R.id.image_view_avatar);
            viewHolder.username = (TextView)view.findViewById(R.id.text_view_username);
            viewHolder.time = (TextView)view.findViewById(R.id.text_view_time);
            viewHolder.communityName = (TextView)view.findViewById(R.id.text_view_community);
            viewHolder.schoolName = (TextView)view.findViewById(R.id.text_view_school);
            viewHolder.view_more = (ImageView) view.findViewById(R.id.relative_layout_more);

            viewHolder.theme = (TextView)view.findViewById(R.id.text_view_theme);
            viewHolder.content = (TextView)view.findViewById(R.id.text_view_content);
            viewHolder.pics = (BGANinePhotoLayout)view.findViewById(R.id.gv_associations_huodong_grid);
            // 依次为 点赞，分享，评论
            viewHolder.view_like = (RelativeLayout)view.findViewById(R.id.relativeLayout_like);
            viewHolder.icon_like = (ImageView)view.findViewById(R.id.iv_associations_huodong_like);
            viewHolder.likeCount = (TextView) view.findViewById(R.id.tv_associations_huodong_like_count);

            viewHolder.view_share = (RelativeLayout)view.findViewById(R.id.relativeLayout_share);
            viewHolder.icon_share = (ImageView)view.findViewById(R.id.iv_associations_huodong_share);

            viewHolder.view_comment = (RelativeLayout)view.findViewById(R.id.relativeLayout_comment);
            viewHolder.icon_comment = (ImageView)view.findViewById(R.id.iv_associations_huodong_comment);
            viewHolder.commentCount = (TextView)view.findViewById(R.id.tv_associations_huodong_comment_count);

            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder)convertView.getTag();
            view = convertView;
        }
        final CommunityDynamic dynamic = data.get(position);
        // 依次设置头像，用户名，发布时间，社团名
        Glide .with(context).load(dynamic.getUser().getPortrait()).transform(new GlideRoundTransform(context, 8)).placeholder(R.mipmap.loading).error(R.mipmap.loading).crossFade().into(viewHolder.avatar);
        viewHolder.username.setText(dynamic.getUser().getAlias());
        // The time string must match "yyyy-MM-dd HH:mm:ss" to be parsed before it is turned into a
        // relative display date.
        viewHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(dynamic.getTime(), "yyyy-MM-dd HH:mm:ss")));
        viewHolder.communityName.setText(dynamic.getCommunity().getName());

        viewHolder.theme.setText(dynamic.getTheme());

        viewHolder.content.setText(dynamic.getContent());
        // The count is turned into a string first because formatLikeNumber takes a string.
        viewHolder.likeCount.setText(StringUtils.formatLikeNumber(""+dynamic.getLikeCount()));
        viewHolder.commentCount.setText(StringUtils.formatLikeNumber(""+dynamic.getCommentCount()));
        viewHolder.schoolName.setText(dynamic.getUser().getSchoolName());

        /**
         * 如果多图集合不为空，那么显示图片
         */
        if(dynamic.getImgUrls() != null && dynamic.getImgUrls().size() > 0){

            viewHolder.pics.setVisibility(View.VISIBLE);
            viewHolder.pics.setDelegate(mDelegate);
            viewHolder.pics.setData(dynamic.getImgUrls());

        }
        // 如果没有则隐藏，不然在加载时会出现空白占位。
        else{

            viewHolder.pics.setVisibility(View.GONE);

        }

        // The profile page opens only from the login check's callback, and it receives the post
        // author's User object under "user_class".
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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


        // Like state is recomputed on every bind from the stored list of liker ids, and a new
        // listener is attached. A recycled row therefore never keeps the previous post's state.
        final Like like = new Like();
        User user = LoginCheck.getLoginedUser();
        // A logged-out user sees the post as not liked.
        if(user!=null)
            like.isLike = StringUtils.containsId(dynamic.getLikeUser(), user.getServiceId());
        else
            like.isLike = false;
        viewHolder.icon_like.setImageResource((like.isLike)?R.mipmap.like_red:R.mipmap.like);
        // The update is optimistic: the icon, count text and model change first, and only then
        // does the server request start. The request methods undo the model change if it throws an
        // IOException.
        viewHolder.view_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = LoginCheck.getLoginedUser();
                if(user==null)
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                else {
                    if (like.isLike) {
                        viewHolder.icon_like.setImageResource(R.mipmap.like);
                        // The text is built from the old count minus one before the model is
                        // written. For example, a count of 10 shows 9 and then stores 9.
                        viewHolder.likeCount.setText(StringUtils.formatLikeNumber("" + (dynamic.getLikeCount() - 1)));
                        dynamic.setLikeCount(dynamic.getLikeCount() - 1);
                        dynamic.setLikeUser(StringUtils.removeId(dynamic.getLikeUser(), user.getServiceId()));
                        like.isLike = false;
                        // 取消点赞信息通知服务器
                        notifyServerUnLikeCount(dynamic);
                    } else {
                        viewHolder.icon_like.setImageResource(R.mipmap.like_red);
                        viewHolder.likeCount.setText(StringUtils.formatLikeNumber("" + (dynamic.getLikeCount() + 1)));

                        // Liker ids are joined with ";". For example, "12;34" plus user 56 becomes
                        // "12;34;56".
                        dynamic.setLikeUser(dynamic.getLikeUser() + ";" + user.getServiceId());

                        dynamic.setLikeCount(dynamic.getLikeCount() + 1);

                        like.isLike = true;
                        // 点赞信息通知服务器
                        notifyServerLikeCount(dynamic);
                    }
                }

            }
        });

        // Shares the fixed download text from resources with share type 1. The post itself is not
        // passed on.
        viewHolder.view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = context.getString(R.string.download_text);
                Intent shareIntent = new Intent(context, ShareActivity.class);
                shareIntent.putExtra("ShareActivity.SHARE_TYPE", 1);
                shareIntent.putExtra("ShareActivity.SHARE_CONTENT", shareText);
                context.startActivity(shareIntent);
            }
        });

        // The comment page receives the whole post, serialized under the key
        // "CommunityDynamic.class.name".
        viewHolder.view_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommunityCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CommunityDynamic.class.name", dynamic);
                intent.putExtras(bundle);
                ContextUtil.startActivity(intent);
            }
        });

        // The position captured here is the one from this bind. showItemPop looks the post up
        // again with it.
        viewHolder.view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemPop(view, position);
            }
        });

        return view;
    }
    /**
     * 当用户取消了点赞，便会通知服务器取消点赞事件
     * @param dynamic
     */
    private void notifyServerUnLikeCount(final CommunityDynamic dynamic){
        // execute() blocks until the response arrives, so the request runs on its own new thread
        // instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user is read again on this thread. The click handler checked login, but this
                // value is fetched separately.
                User user = LoginCheck.getLoginedUser();

                long timeStamp = new Date().getTime();
                // The signature is the MD5 of the millisecond timestamp, the access token and a
                // fixed suffix joined in that order. The same timestamp is also sent as a
                // parameter.
                String tmp = timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(tmp);
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());

                // The body is a JSON object with the user id as a string and the post id as a bare
                // number, and it is encrypted before being placed in the query string.
                String paramsJson = PasswordEncryptor.encrypt("{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + dynamic.getId() + "}");

                // Each "%" in the encrypted token and params is replaced with "-" before they are
                // placed in the URL.
                String myUrl = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyDynamic/cancelLike?sign=" + sign + "&accessToken=" + accessToken.replaceAll("%","-") + "&timestamp=" + timeStamp +
                        "&params=" + paramsJson.replaceAll("%","-");
                try {
                    // Only the response body is closed. Any response that arrives is taken as
                    // success, and only an IOException leads to rollback.
                    OkHttpUtils.post().url(myUrl).build().execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                    final String serviceId = user.getServiceId();
                    // The rollback runs on the UI thread because it changes a model object that
                    // the list reads while binding rows and then calls notifyDataSetChanged.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This reverses the unlike by adding one back and appending the user
                            // id again with the ";" separator.
                            dynamic.setLikeCount(dynamic.getLikeCount() + 1);
                            dynamic.setLikeUser(dynamic.getLikeUser() + ";" + serviceId);
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * 当用户点击了点赞，便会通知服务器点赞事件
     * @param dynamic
     */
    private void notifyServerLikeCount(final CommunityDynamic dynamic){
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = LoginCheck.getLoginedUser();

                long timeStamp = new Date().getTime();
                String tmp = timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
                String sign = Md5Code.createMd5Code(tmp);
                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());

                String paramsJson = PasswordEncryptor.encrypt("{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + dynamic.getId() + "}");

                // Same signing and encoding as the unlike request, sent to the like endpoint.
                String myUrl = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyDynamic/like?sign=" + sign + "&accessToken=" + accessToken.replaceAll("%","-") + "&timestamp=" + timeStamp +
                        "&params=" + paramsJson.replaceAll("%","-");
                try {
                    OkHttpUtils.post().url(myUrl).build().execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                    final String serviceId = user.getServiceId();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This reverses the like by subtracting one and removing the user id
                            // from the liker list.
                            dynamic.setLikeCount(dynamic.getLikeCount() - 1);
                            dynamic.setLikeUser(StringUtils.removeId(dynamic.getLikeUser(), serviceId));
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Swaps in a new list and redraws all rows. Later removals act on this new list.
     */
    public void onDateChange(List<CommunityDynamic> data){
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Rebinds a single row in place instead of refreshing the whole list. Rows outside the visible
     * range are skipped because they will bind fresh when scrolled into view.
     */
    public void notifyDataSetChanged(ListView mListView, int itemIndex) {
        /** 得到当前可见的第一项和最后一项的位置 */
        int visiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();
        /** 只有可见的Item才需要重新更新View */
        if (itemIndex >= visiblePos && itemIndex <= lastVisiblePos) {
            /** 得到这个需要更新的Item的View，更新数据和View */
            getView(itemIndex, mListView.getChildAt(itemIndex - visiblePos), mListView);
        }
    }

    /**
     * 显示每个Item的Pop，显示一些选项，比如不感兴趣或者举报等
     * @param view
     * @param position
     */
    private void showItemPop(View view, final int position){
        // The post is fetched here, before the popup opens, so the report uses this object even if
        // the list changes while the dialog is shown.
        final CommunityDynamic reportedItem = data.get(position);

        // Pop显示在被点击视图的正下方
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The popup sits 15dp from the screen's left edge, with its top at the bottom edge of the
        // tapped view.
        int x = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
        int y = location[1] + view.getHeight();

        PopModel model1 = new PopModel();
        model1.setItemDesc("不感兴趣");

        PopModel model2 = new PopModel();
        model2.setItemDesc("举报");

        List<PopModel> popLists = new ArrayList<>();
        popLists.add(model1);
        popLists.add(model2);

        PopCommon popCommon = new PopCommon(mActivity, popLists, new PopCommon.OnPopCommonListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {

                // The index follows the order popLists was built in: 0 is "not interested" and 1
                // is "report".
                switch (which){

                    case 0:{

                        // Hiding a post only removes it from the local list and redraws the rows.
                        // No server call is made.
                        data.remove(position);
                        notifyDataSetChanged();

                        break;
                    }
                    case 1:{

                        // This ArrayAdapter subclass only recolors each standard text row with the
                        // app's normal font color.
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                                return tv;
                            }
                        };

                        adapter.add("泄露隐私");
                        adapter.add("人身攻击");
                        adapter.add("淫秽色情");
                        adapter.add("垃圾广告");
                        adapter.add("敏感信息");
                        adapter.add("其他");

                        ListView listView = new ListView(context);
                        listView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Converts 8dp to pixels, rounded to the nearest pixel. For example,
                        // density 2.0 gives 16.5 and then 16, and density 1.5 gives 12.5 and then
                        // 12.
                        int p = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
                        listView.setPadding(0, p, 0, p);
                        listView.setDividerHeight(0);
                        listView.setAdapter(adapter);

                        final MaterialDialog alert = new MaterialDialog(mActivity)
                                .setTitle("选择举报原因")
                                .setContentView(listView)
                                .setCanceledOnTouchOutside(true);

                        alert.show();

                        // The item listener is set after show(), which still works because taps
                        // can only come once the dialog is visible.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int reasonIndex, long id) {

                                SafeReport report = new SafeReport();
                                report.setAddTime(new Date());
                                // The reason stored is the label text of the chosen row, read back
                                // from the adapter by index.
                                report.setReason(adapter.getItem(reasonIndex).intern());
                                report.setResourceId(reportedItem.getId()+"");
                                // The resource name is a fixed string for every post report,
                                // paired with the post id as a string.
                                report.setResourceName("tb_society_dynamic");

                                ReportUtils.report(context, report);

                                // The dialog closes only after a reason is picked. Touching
                                // outside it cancels the report without sending anything.
                                alert.dismiss();
                            }
                        });

                        break;
                    }
                }
            }

            @Override
            public void onDismiss() {

            }
        });

        // The popup is anchored to the tapped view and placed at the screen coordinates computed
        // above.
        popCommon.showPop(view, x, y);

    }
}
