/*
 * Renders a community post's detail screen as one ListView: each item's getType() picks a row
 * kind, with 1 for the post itself, 2 for a comment, 3 for a section title and anything else for
 * type 0. getView reuses recycled rows through per-kind view holders, then hands the matching
 * model to bindContentDatas or bindCommentDatas. Those binders wire the click actions: profile
 * opening after a login check, a report menu built by showItemPop, sharing, a comment request sent
 * over EventBus, and liking. A like changes the model and the row at once, then tells the server
 * from a background thread. The caller's list is shared, not copied, and addCommentToFirst inserts
 * into it directly.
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
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.model.community.CommunityDynamicComment;
import net.calralix.wisdomcampus.model.community.CommunityDynamicCommon;
import net.calralix.wisdomcampus.model.event.CommunityDynamicEvent;
import net.calralix.wisdomcampus.model.event.NotificationEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PermissionUtils;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

/**
 * Each row's clicks close over that row's position and model, so any change to mDatas needs
 * notifyDataSetChanged to rebind the listeners; addCommentToFirst does this.
 */
public class CommunityCommentDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommunityDynamicCommon> mDatas;
    /**
     * True when PermissionUtils.currentPermission() is below 2. It is read once at construction,
     * so a later login or logout does not change it.
     */
    private boolean isLogout;
    /**
     * Handed to every post row's nine-photo grid, so taps on images are handled by the caller.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    /**
     * The host user as of adapter creation. The like handlers use its service id both to edit the
     * like-user list and to build the server request.
     */
    final User user = UserManager.getInstance().getHost();
    /**
     * Used for inflating rows and showing popups and dialogs, which need an Activity; mContext is
     * used for Glide, strings, toasts and starting activities.
     */
    private Activity mActivity;

    public CommunityCommentDetailAdapter(Context context, Activity activity, List<CommunityDynamicCommon> datas, BGANinePhotoLayout.Delegate delegate) {
        mContext = context;
        mDatas = datas;
        mDelegate = delegate;
        mActivity = activity;
        isLogout = (PermissionUtils.currentPermission() < 2);
    }

    /**
     * Inserts at index 2, so the rows at indices 0 and 1 stay on top and the new comment becomes
     * the first row after them. The list must already hold at least two items, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addCommentToFirst(CommunityDynamicCommon c) {
        mDatas.add(2, c);
        notifyDataSetChanged();
    }

    /**
     * 有几种类型的item（一种类型对应一种布局）
     *
     * @return
     */
    @Override
    public int getViewTypeCount() {
        // Must match the range of getItemViewType (0 to 3). ListView sizes its recycler from this
        // count and fails if a type reaches it or goes past it.
        return 4;
    }

    /**
     * 相应的position对应的type （0 到 3）
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Any getType() value other than 1, 2 or 3 falls into type 0, so unknown items still map
        // into the declared range.
        switch (mDatas.get(position).getType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever addCommentToFirst inserts a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderContent vh_content = null;
        ViewHolderComment vh_comment = null;
        ViewHolderTitle vh_title = null;
        // ListView recycles views per view type, so a non-null convertView always came from the
        // same branch below. That is why the tag casts in the else-branch match the holder class.
        if (null == convertView) {
            switch (getItemViewType(position)) {
                case 0:
                    // Type 0 inflates nothing and leaves convertView as it was passed in.
                    break;
                case 1:
                    vh_content = new ViewHolderContent();
                    // Inflating with a null parent means the root layout params in the XML are not
                    // applied against the ListView.
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_community_dynamic2, null, false);
                    vh_content.avatar = (ImageView)
                            convertView.findViewById(R.id.image_view_avatar);
                    vh_content.username = (TextView) convertView.findViewById(R.id.text_view_username);
                    vh_content.schoolName = (TextView) convertView.findViewById(R.id.text_view_school);
                    vh_content.time = (TextView) convertView.findViewById(R.id.text_view_time);
                    vh_content.communityName = (TextView) convertView.findViewById(R.id.text_view_community);
                    vh_content.view_more = (ImageView) convertView.findViewById(R.id.relative_layout_more);
                    vh_content.theme = (TextView) convertView.findViewById(R.id.text_view_theme);
                    vh_content.content = (TextView) convertView.findViewById(R.id.text_view_content);
                    vh_content.pics = (BGANinePhotoLayout) convertView.findViewById(R.id.gv_associations_huodong_grid);
                    vh_content.view_like = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_like);
                    vh_content.icon_like = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_like);
                    vh_content.likeCount = (TextView) convertView.findViewById(R.id.tv_associations_huodong_like_count);
                    vh_content.view_share = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_share);
                    vh_content.icon_share = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_share);
                    vh_content.view_comment = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_comment);
                    vh_content.icon_comment = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_comment);
                    vh_content.commentCount = (TextView) convertView.findViewById(R.id.tv_associations_huodong_comment_count);
                    // The holder is stored as the tag so a recycled view skips all the
                    // findViewById lookups.
                    convertView.setTag(vh_content);
                    break;
                case 2:
                    vh_comment = new ViewHolderComment();
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_community_comment, null, false);
                    vh_comment.portrait = (ImageView) convertView.findViewById(R.id.image_view_portrait_community_comment);
                    vh_comment.name = (TextView) convertView.findViewById(R.id.text_view_name_community_comment);
                    vh_comment.time = (TextView) convertView.findViewById(R.id.text_view_time_community_comment);
                    vh_comment.school = (TextView) convertView.findViewById(R.id.text_view_school_community_comment);
                    vh_comment.more = (ImageView) convertView.findViewById(R.id.image_view_more_item_community_comment);
                    vh_comment.comment = (TextView) convertView.findViewById(R.id.text_view_comment_community_comment);
                    vh_comment.sex = (ImageView) convertView.findViewById(R.id.image_view_sex_community_comment);
                    convertView.setTag(vh_comment);
                    break;
                case 3:
                    vh_title = new ViewHolderTitle();
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_group_title_layout, null, false);
                    vh_title.title = (TextView) convertView.findViewById(R.id.text_view_last_title);
                    convertView.setTag(vh_title);
                    break;
            }
        }else{
            switch (getItemViewType(position)) {
                case 0:
                    break;
                case 1:
                    vh_content = (ViewHolderContent)convertView.getTag();
                    break;
                case 2:
                    vh_comment = (ViewHolderComment)convertView.getTag();
                    break;
                case 3:
                    vh_title = (ViewHolderTitle)convertView.getTag();
                    break;
            }
        }

        // The holder lookup and the binding dispatch on the same view type, so exactly one of the
        // three holders is non-null here.
        CommunityDynamicCommon data = mDatas.get(position);
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                // Type 1 items carry their post in getCommunityActivity(); type 2 items carry
                // their comment in getComment().
                bindContentDatas(data.getCommunityActivity(), vh_content, position);
                break;
            case 2:
                bindCommentDatas(data.getComment(),vh_comment,position);
                break;
            case 3:
                vh_title.title.setText(data.getTitle());
                break;
        }

        return convertView;
    }

    /**
     * whichData is the row's index in mDatas. The report popup uses it to pull the comment's id.
     */
    private void bindCommentDatas(final CommunityDynamicComment data,final ViewHolderComment holder,final int whichData) {
        //加载头像
        Glide.with(mContext).load(data.getUser().getPortrait()).transform(new GlideCircleTransform(mContext)).placeholder(R.mipmap.loading).error(R.mipmap.loading).crossFade().into(holder.portrait);
        //加载姓名
        holder.name.setText(data.getUser().getAlias());
        //加载时间和评论
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(data.getTime(),"yyyy-MM-dd HH:mm:ss")));
        // The time is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and then shown in DateUtils'
        // friendly form, so the server string must follow that pattern.
        holder.comment.setText(data.getContent());

        holder.school.setText(data.getUser().getSchoolName());
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 1 tells showItemPop that the reported resource is a comment, not the post.
                showItemPop(1, v, whichData);
            }
        });
        // A sex value of 112 shows the male icon. Every other value shows the female icon, and the
        // row is always set one way or the other, so a recycled row never keeps the old icon.
        if(data.getUser().getSex().intValue() == 112) {
            holder.sex.setImageResource(R.mipmap.male);
        } else {
            holder.sex.setImageResource(R.mipmap.female);
        }
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when LoginCheck runs the callback. The user object
                // travels as a Serializable extra under "user_class".
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("user_class", data.getUser());
                        intent.putExtras(b);
                        mContext.startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * Places a one-entry popup below the tapped view. Choosing that entry opens a dialog of
     * reasons, and picking a reason sends a SafeReport. flag 0 reports the post at mDatas[item];
     * any other flag reports the comment there.
     */
    private void showItemPop(final int flag, View view, final int item) {
        // Fetched when the popup opens, so the report targets the item that was at this index at
        // that moment.
        final CommunityDynamicCommon reportedItem = mDatas.get(item);
        int[] location=new int[2];
        view.getLocationOnScreen(location);
        // The popup's x offset is a fixed 15dp converted to pixels, not derived from the anchor.
        int col = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(),15);
        // The y value is the anchor's bottom edge on screen. For example, a view at screen y 400
        // that is 60px tall places the popup at 400 + 60 = 460.
        int row = location[1]+view.getHeight();
        //显示pop
        PopModel model = new PopModel();
        model.setItemDesc("举报");
        List<PopModel> popItemList = new ArrayList<>();
        popItemList.add(model);
        new PopCommon(mActivity, popItemList, new PopCommon.OnPopCommonListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final CommunityDynamicCommon dynamicCommon = mDatas.get(item);
                    // The popup list has only one entry, so position 0 is the only case handled.
                    switch(position) {
                        case 0:
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView textView = (TextView) super.getView(position,convertView,parent);
                                    // The subclass only recolours each built-in simple_list_item_1
                                    // row; the text still comes from the items added below.
                                    textView.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));
                                    return textView;
                                }
                            };
                            adapter.add("泄露隐私");
                            adapter.add("人身攻击");
                            adapter.add("淫秽色情");
                            adapter.add("垃圾广告");
                            adapter.add("敏感信息");
                            adapter.add("其他");

                            //将ListView  视图显示在对话框上
                            ListView listView = new ListView(mContext);
                            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Converts 8dp to pixels and rounds to the nearest pixel. At density
                            // 2.0 this gives 8*2 + 0.5 = 16.5, truncated to 16px; at density 3.0
                            // it gives 24.5, which becomes 24px.
                            int padding = (int)(mContext.getResources().getDisplayMetrics().density * 8 + 0.5f);
                            listView.setPadding(0,padding,0,padding);
                            listView.setDividerHeight(0);
                            listView.setAdapter(adapter);
                            final MaterialDialog alert = new MaterialDialog(mActivity).setTitle("选择举报原因").setContentView(listView).setCanceledOnTouchOutside(true);
                            alert.show();
                            // The listener is set after show(). This is harmless, because it runs
                            // on the UI thread before any tap can be delivered.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                    SafeReport safeReport = new SafeReport();
                                    safeReport.setAddTime(new Date());
                                    // The chosen reason text itself becomes the report's reason;
                                    // no code is sent in its place.
                                    String mes =  adapter.getItem(position);
                                    safeReport.setReason(mes.intern());
                                    // The table name and id decide what the server records as
                                    // reported. Post rows use the dynamic's id; comment rows use
                                    // the comment's id.
                                    if(flag == 0) {
                                        safeReport.setResourceName("tb_society_dynamic");
                                        safeReport.setResourceId("" + reportedItem.getCommunityActivity().getId());
                                    } else {
                                        safeReport.setResourceName("tb_society_dynamic_comment");
                                        safeReport.setResourceId("" + reportedItem.getComment().getId());
                                    }
                                    ReportUtils.report(mContext, safeReport);
                                    // The dialog closes right after ReportUtils.report returns.
                                    // Whatever that call does with a failure, the dialog stays
                                    // closed.
                                    alert.dismiss();
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onDismiss() {

                }
            }).showPop(view, col, row);
    }

    /**
     * 绑定内容数据
     * */
    private void bindContentDatas(final CommunityDynamic data, final ViewHolderContent holder, final int whichData) {
        //加载头像
        Glide.with(mContext).load(data.getUser().getPortrait()).transform(new GlideCircleTransform(mContext)).placeholder(R.mipmap.loading).error(R.mipmap.loading).crossFade().into(holder.avatar);
        //加载姓名
        holder.username.setText(data.getUser().getAlias());
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(data.getTime(),"yyyy-MM-dd HH:mm:ss")));
        holder.communityName.setText(data.getCommunity().getName());
        // The theme and the content are each capped at 10 lines. Setting the cap on every bind
        // keeps recycled rows the same.
        holder.theme.setMaxLines(10);
        holder.theme.setText(data.getTheme());
        holder.content.setMaxLines(10);
        holder.content.setText(data.getContent());
        // The counts are turned into strings before StringUtils.formatLikeNumber formats them for
        // display.
        holder.likeCount.setText(StringUtils.formatLikeNumber(data.getLikeCount()+""));
        holder.commentCount.setText(StringUtils.formatLikeNumber(data.getCommentCount()+""));
        holder.schoolName.setText(data.getUser().getSchoolName());

        // A null or empty image list hides the grid. Otherwise the grid is made visible again,
        // because a recycled row may have hidden it.
        if(data.getImgUrls() == null || data.getImgUrls().size() <= 0) {
            holder.pics.setVisibility(View.GONE);
        } else {
            holder.pics.setVisibility(View.VISIBLE);
            holder.pics.setDelegate(mDelegate);
            holder.pics.setData(data.getImgUrls());
        }

        // A mutable holder object, because the click listener below can only capture final locals
        // yet must flip the liked state on each tap.
        final Like like = new Like();
        User loginedUser = LoginCheck.getLoginedUser();
        if(loginedUser != null) {
            // The liked state comes from whether the logged-in user's service id appears in the
            // post's like-user string. With nobody logged in, the heart is never shown as liked.
            like.isLike = StringUtils.containsId(data.getLikeUser(), loginedUser.getServiceId());
        } else {
            like.isLike = false;
        }
        holder.icon_like.setImageResource(like.isLike?R.mipmap.icon_community_like_red:R.mipmap.icon_community_like);
        holder.view_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginCheck.getLoginedUser() == null) {
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                }else{
                    // An unlike changes the row first, then the model, then the server. For
                    // example, with 5 likes the label shows 4, the model is set to 4, this user's
                    // id is removed from the like-user string, and cancelLike is sent.
                    if(like.isLike) {
                        holder.icon_like.setImageResource(R.mipmap.icon_community_like);
                        holder.likeCount.setText(StringUtils.formatLikeNumber((data.getLikeCount()-1) + ""));
                        data.setLikeCount(data.getLikeCount() - 1);
                        data.setLikeUser(StringUtils.removeId(data.getLikeUser(), user.getServiceId()));
                        like.isLike = false;
                        notifyServerUnLikeCount(data);
                    } else {
                        holder.icon_like.setImageResource(R.mipmap.icon_community_like_red);
                        holder.likeCount.setText(StringUtils.formatLikeNumber((data.getLikeCount()+1) + ""));
                        // A like appends ";" plus the host's service id to the like-user string
                        // and adds one to the count. Liking and unliking therefore both depend on
                        // the ';'-separated format that StringUtils.removeId and containsId read.
                        data.setLikeUser(data.getLikeUser() + ";" + user.getServiceId());
                        data.setLikeCount(data.getLikeCount() + 1);
                        like.isLike = true;
                        notifyServerLikeCount(data);
                    }
                    // Sends the changed model to other EventBus subscribers, so other screens can
                    // update their copy of this post's like count.
                    EventBus.getDefault().post(new CommunityDynamicEvent(data, CommunityDynamicEvent.UPDATE_LIKE_COUNT));
                }
            }
        });

        //点击向朋友们推荐按钮
        holder.view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share screen gets type 1 and the app's fixed download text, not anything
                // from this post.
                String content = mContext.getString(R.string.download_text);
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", content);
                mContext.startActivity(intent);
            }
        });

        //添加评论按钮
        holder.view_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The comment button only posts a NotificationEvent with this fixed
                        // message, after the login check passes. Some other component has to
                        // listen for that exact text.
                        EventBus.getDefault().post(new NotificationEvent("click community comment add button"));
                    }
                });
            }
        });

        //更多
        holder.view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 makes the report target the post itself.
                showItemPop(0, v, whichData);
            }
        });

        //跳转至个人信息页
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("user_class", data.getUser());
                        intent.putExtras(b);
                        mContext.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Runs on a new thread because Android forbids network calls on the main thread. The like
     * count was already lowered on screen, and a failure here is only printed, with no rollback.
     */
    private void notifyServerUnLikeCount(final CommunityDynamic data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String timeStamp = "" + (new Date()).getTime();
                // The sign is an MD5 of the millisecond timestamp, the access token and a fixed
                // salt. The same timestamp is sent below, so both values must come from this one
                // variable.
                String sign = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyDynamic/cancelLike?sign=" + Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                // The token and the params are encrypted, and every '%' is then replaced with '-'
                // before they go into the query string.
                String accessToken = "&accessToken=" + PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
                String urlTimeStamp = "&timestamp=" + timeStamp;
                // The JSON body names the host user and uses the post's id as domainId.
                String param = "&params=" + PasswordEncryptor.encrypt("{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + data.getId() + "}").replaceAll("%","-");
                String command = sign + accessToken + urlTimeStamp + param;
                try {
                    // A synchronous POST with everything in the URL. The response body is closed
                    // so the connection is released, and its content is ignored.
                    OkHttpUtils
                            .post()
                            .url(command)
                            .build()
                            .execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request shape as notifyServerUnLikeCount; only the endpoint differs. The plus-one shown
     * on screen is not reverted if this fails.
     */
    private void notifyServerLikeCount(final CommunityDynamic data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String timeStamp = "" + (new Date()).getTime();
                String sign = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/society/SocietyDynamic/like?sign=" + Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                String accessToken = "&accessToken=" + PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
                String urlTimeStamp = "&timestamp=" + timeStamp;
                String param = "&params=" + PasswordEncryptor.encrypt("{\"userId\":\"" + user.getServiceId() + "\",\"domainId\":" + data.getId() + "}").replaceAll("%","-");
                String command = sign + accessToken + urlTimeStamp + param;
                try {
                    OkHttpUtils
                            .post()
                            .url(command)
                            .build()
                            .execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Views of a post row, filled once per inflated view and reused through the view tag.
     */
    class ViewHolderContent{
        ImageView avatar;
        TextView username;
        TextView schoolName;
        TextView time;
        TextView communityName;
        ImageView view_more;
        TextView theme;
        TextView content;
        BGANinePhotoLayout pics;
        RelativeLayout view_like;
        ImageView icon_like;
        TextView likeCount;
        RelativeLayout view_share;
        ImageView icon_share;
        RelativeLayout view_comment;
        ImageView icon_comment;
        TextView commentCount;
        ImageView sex;
    }

    /**
     * One instance is made per bind, so every post row tracks its own liked state across taps.
     */
    class Like {
        boolean isLike;
    }

    /**
     * Views of a comment row, filled once per inflated view and reused through the view tag.
     */
    class ViewHolderComment {
        ImageView portrait;
        TextView name;
        TextView time;
        TextView school;
        ImageView more;
        TextView comment;
        ImageView sex;
    }

    /**
     * Views of a section title row, which only shows the item's getTitle() text.
     */
    class ViewHolderTitle {
        TextView title;
    }

}
