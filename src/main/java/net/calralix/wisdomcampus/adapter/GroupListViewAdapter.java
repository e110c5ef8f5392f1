/*
 * Feeds a ListView of circle content with three row layouts, chosen from each GroupDynamic's type
 * field: a header row with the user card and links to the user's groups and to all groups, a title
 * row, and a post row. getView inflates a new row or reuses one, reads its holder from the view
 * tag, then binds the data and click listeners for that position. The list given to the
 * constructor or onDataChanged is kept by reference, and addFirstItem and the "not interested"
 * menu action change it in place. A like tap changes the shown count and the item's like-user
 * string at once, then reports the change to the server on a background thread through
 * notifyServerLike.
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

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.thefinestartist.utils.content.ContextUtil;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.GroupAllActivity;
import net.calralix.wisdomcampus.activity.GroupDisplayPageActivity;
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.GroupMyActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 社团ListView的适配器
 */

public class GroupListViewAdapter extends BaseAdapter {


    /**
     * mContext is used for inflating, Glide loads and starting activities, while mActivity is used
     * for the popup menu and the report dialog.
     */
    private Context mContext; //上下文
    private Activity mActivity;
    private List<GroupDynamic> mGroupActivities; //用户接收的数据
    /**
     * Delegate handed to every nine-photo grid so that photo taps in a post row are handled
     * outside this adapter.
     */
    private BGANinePhotoLayout.Delegate mFragment;

    //item的类型，分为头部item、标题item和内容item三种

    private final int TYPE_GROUP = 0;
    /**
     * The three type values are 0, 1 and 2, which keeps them inside the range from 0 to
     * getViewTypeCount() that ListView requires.
     */
    private final int TYPE_TITLE = 1; //标题布局

    private final int TYPE_CONTENT = 2; //内容布局

    /**
     * The list reference is stored without copying, so removals and inserts made here also show in
     * the caller's list.
     */
    public GroupListViewAdapter(BGANinePhotoLayout.Delegate mFragment, Context mContext, List<GroupDynamic> mGroupActivities, Activity activity) {
        this.mContext = mContext;
        this.mGroupActivities = mGroupActivities;
        this.mFragment = mFragment;
        this.mActivity = activity;
    }


    /**
     * Replaces the backing list and redraws every visible row from it.
     */
    public void onDataChanged(List<GroupDynamic> mGroupActivities) {
        this.mGroupActivities = mGroupActivities;

        notifyDataSetChanged();
    }

    /**
     * Inserts at index 2, after the first two rows; when rows 0 and 1 are the header and the
     * title, the new post becomes the first post. The list must already hold at least two items,
     * or add throws IndexOutOfBoundsException.
     */
    public void addFirstItem(GroupDynamic item) {
        this.mGroupActivities.add(2, item);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, because ListView
        // keeps a separate pool of recycled rows for each type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 and 1 pick the header and title layouts, and every other value, 2 included,
        // falls back to a post row; for example, type 7 is drawn as a post.
        switch (mGroupActivities.get(position).getType()) {
            case 0:
                return TYPE_GROUP;
            case 1:
                return TYPE_TITLE;
            case 2: //动态

                return TYPE_CONTENT;
            default:
                return TYPE_CONTENT;
        }
    }

    @Override
    public int getCount() {
        return mGroupActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so after a removal the same item reports a different id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each holder stays null unless its row type needs it; title rows set neither, and the
        // binding switch below touches neither for that type.
        ContentViewHolder item = null;
        View view;
        GroupViewHolder groupViewHolder = null;

        // A new row gets its holder filled once and stored as the view tag, so later reuse skips
        // the findViewById lookups.
        if (null == convertView) { //转型为不同类型的holder
            switch (getItemViewType(position)) {
                case TYPE_GROUP:
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_group_layout, null, false);
                    groupViewHolder = new GroupViewHolder(view);
                    view.setTag(groupViewHolder);
                    break;
                case TYPE_TITLE:
                    final TitleViewHolder titleViewHolder = new TitleViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_group_title_layout, null, false);
                    view.setTag(titleViewHolder);
                    break;
                case TYPE_CONTENT:
                    final ContentViewHolder holder = new ContentViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_group_content_layout, null, false);

                    holder.userName = (TextView) view.findViewById(R.id.name_item_group);
                    holder.userSchool = (TextView) view.findViewById(R.id.school_item_group);
                    holder.time = (TextView) view.findViewById(R.id.time_item_group);
                    holder.content = (TextView) view.findViewById(R.id.content_item_group);
                    holder.likeCount = (TextView) view.findViewById(R.id.text_view_like_item_group);
                    holder.commentCount = (TextView) view.findViewById(R.id.text_view_comment_item_group);
                    holder.groupName = (TextView) view.findViewById(R.id.text_view_group_name_group);

                    holder.userIcon = (ImageView) view.findViewById(R.id.portrait_item_group);
                    holder.groupIcon = (ImageView) view.findViewById(R.id.image_view_group_portrait_group);
                    holder.likeIcon = (ImageView) view.findViewById(R.id.image_view_like_item_group);
                    holder.commentIcon = (ImageView) view.findViewById(R.id.image_view_comment_item_group);
                    holder.shareIcon = (ImageView) view.findViewById(R.id.image_view_share_item_group);
                    holder.sex = (ImageView) view.findViewById(R.id.sex_item_group);
                    holder.more = (ImageView) view.findViewById(R.id.image_view_more_item_group);
                    holder.ninePhotoLayout = (BGANinePhotoLayout) view.findViewById(R.id.grid_view_item_group);
                    holder.mGroupLayout = (RelativeLayout) view.findViewById(R.id.item_view_to_all_group);

                    view.setTag(holder);
                    item = holder;
                    break;
                default:
                    view = convertView;
            }
        } else {
            // ListView only passes back a recycled row of the same view type, which is why casting
            // the tag to the holder for this position's type holds.
            switch (getItemViewType(position)) {
                case TYPE_GROUP:
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                    view = convertView;
                    break;
                case TYPE_TITLE:
                    final TitleViewHolder titleViewHolder = (TitleViewHolder) convertView.getTag();
                    view = convertView;
                    break;
                case TYPE_CONTENT:
                    item = (ContentViewHolder) convertView.getTag();
                    view = convertView;
                    break;
                default:
                    view = convertView;
            }
        }

        // Binding runs for new and reused rows alike, so every text, icon, visibility and listener
        // set here overwrites what the row showed for an earlier position.
        switch (getItemViewType(position)) {
            case TYPE_GROUP:
                //点击我的社团绑定跳转
                groupViewHolder.toMyGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //检查是否登录
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                //跳转我的社团页面
                                Intent intent = new Intent(mContext, GroupMyActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                });

                //点击加入的社团跳转
                groupViewHolder.toAllGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //判断是否登录
                        LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                //页面跳转
                                Intent intent = new Intent(mContext, GroupAllActivity.class);
                                mContext.startActivity(intent);

                            }
                        });
                    }
                });

                //Item绑定数据
                if (LoginCheck.isLogin()) {
                    // The header's user comes from the list entry at this position, not from
                    // UserManager.
                    User user = mGroupActivities.get(position).getUser();
                    Glide.with(mContext).load(user.getPortrait()).transform(new GlideCircleTransform(mContext))
                            .placeholder(R.mipmap.avatar).crossFade().error(R.mipmap.avatar).crossFade().into(groupViewHolder.avatar);

                    groupViewHolder.name.setText(user.getAlias());

                    // A sex value of 112 selects the male icon and any other value the female
                    // icon.
                    if (user.getSex() == 112) {
                        groupViewHolder.sex.setImageResource(R.mipmap.male);
                    } else {
                        groupViewHolder.sex.setImageResource(R.mipmap.female);
                    }

                }

                break;
            case TYPE_TITLE:

                break;
            case TYPE_CONTENT:

                //-----------------------------绑定内容数据--------------------------------

                final GroupDynamic groupDynamic = mGroupActivities.get(position);
                // Same object as groupDynamic under a second final name; the like and comment
                // listeners read and change it through this name.
                final GroupDynamic group = groupDynamic;
                item.userName.setText(groupDynamic.getUser().getAlias());
                item.userSchool.setText(groupDynamic.getUser().getSchoolName());
                // The stored time is a long that DateUtils turns into a Date and then into
                // friendly display text.
                item.time.setText(DateUtils.friendlyDate2(DateUtils.longToDate(groupDynamic.getTime())));
                item.content.setText(groupDynamic.getContent());

                // Adding "" makes a String, so the count is shown as text instead of going to the
                // setText overload that takes a resource id.
                item.likeCount.setText(groupDynamic.getLikeCount() + "");
                item.commentCount.setText(groupDynamic.getCommentCount() + "");

                Glide.with(mContext).load(groupDynamic.getUser().getPortrait())
                        .transform(new GlideRoundTransform(mContext, 8)).placeholder(R.mipmap.loading)
                        .crossFade().error(R.mipmap.loading).crossFade().into(item.userIcon);

                if (groupDynamic.getUser().getSex() == 112) {
                    item.sex.setImageResource(R.mipmap.male);
                } else {
                    item.sex.setImageResource(R.mipmap.female);
                }

                //显示pop弹窗
                item.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured when the row is bound, so the popup acts on the
                        // item this row showed at that time.
                        showItemPop(view, position);
                    }
                });

                //配图
                if (groupDynamic.getImgs() != null && groupDynamic.getImgs().size() > 0) {
                    item.ninePhotoLayout.setVisibility(View.VISIBLE);
                    item.ninePhotoLayout.setDelegate(mFragment);
                    item.ninePhotoLayout.setData(groupDynamic.getImgs());
                } else {
                    item.ninePhotoLayout.setVisibility(View.GONE);
                }

                item.userIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);

                        Bundle bundle = new Bundle();//创建Bundle对象
                        bundle.putSerializable("user_class", groupDynamic.getUser());
                        intent.putExtras(bundle);
                        ContextUtil.startActivity(intent);
                    }
                });

                // A fresh mutable box per bind lets the click listener flip the like state, which
                // a captured local boolean could not do; each rebind starts again from the item's
                // like-user string.
                final Like like = new Like();

                // A null host means no user is signed in.
                final User host = UserManager.getInstance().getHost();

                // item is reassigned above, so it cannot be captured by the anonymous listener;
                // these final copies give the listener the same views.
                final ImageView likeIconRef = item.likeIcon;
                final TextView likeCountRef = item.likeCount;

                if (host == null) {
                    like.like = false;
                } else {
                    // The post counts as liked when the signed-in user's service id is found in
                    // the item's like-user string.
                    like.like = StringUtils.containsId(groupDynamic.getLikeUser(), host.getServiceId() + "");
                }

                item.likeIcon.setImageResource(like.like ? R.mipmap.like_red : R.mipmap.like);
                item.likeCount.setTextColor((like.like ? ContextUtil.getResources().getColor(R.color.Color_Red) : ContextUtil.getResources().getColor(R.color.font_color_light)));
                item.likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.i("click like:" + like.like);

                        // Without a signed-in user the tap only runs the login check with an empty
                        // callback, and no like is recorded even after logging in.
                        if (host == null) {
                            LoginCheck.checkLogin(mContext, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                }
                            });
                            return;
                        }

                        // Both branches change the view, the item's count and like-user string,
                        // and the like flag first, then send the request. For example, a liked
                        // post with 5 likes shows 4 after a tap and 5 again after a second tap.
                        // The screen keeps the new state whatever the server answers.
                        if (like.like) {
                            likeIconRef.setImageResource(R.mipmap.like);
                            likeCountRef.setText((group.getLikeCount() - 1) + "");
                            group.setLikeCount(group.getLikeCount() - 1);
                            group.setLikeUser(StringUtils.removeId(group.getLikeUser(), host.getServiceId() + ""));
                            likeCountRef.setTextColor(ContextUtil.getResources().getColor(R.color.font_color_light));
                            like.like = false;
                            notifyServerLike(group, "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/cancelLike");
                        } else {
                            likeCountRef.setText((group.getLikeCount() + 1) + "");
                            group.setLikeCount(group.getLikeCount() + 1);
                            // A new like appends ";" and the user's service id to the like-user
                            // string, and removeId takes that id out again on unlike.
                            group.setLikeUser(group.getLikeUser() + ";" + host.getServiceId());
                            likeIconRef.setImageResource(R.mipmap.like_red);
                            likeCountRef.setTextColor(ContextUtil.getResources().getColor(R.color.Color_Red));
                            like.like = true;
                            notifyServerLike(group, "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/like");
                        }
                    }
                });

                item.commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, GroupDynamicCommentActivity.class);
                        Bundle bundle = new Bundle();//创建Bundle对象
                        // The whole item is passed as a Serializable extra under
                        // "GROUP_DYNAMIC_CLASS_NAME" for the comment screen to read.
                        bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", group);
                        intent.putExtras(bundle);//装载数据
                        ContextUtil.startActivity(intent);
                        Logger.i("click commentIcon");
                    }
                });

                item.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shared content is the app's download_text string, not anything from
                        // this post; the share type passed is 1.
                        String url = mContext.getString(R.string.download_text);
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                        intent.putExtra("ShareActivity.SHARE_CONTENT", url);
                        mContext.startActivity(intent);
                    }
                });

                //绑定动态相关联的社团信息
                if (groupDynamic.isShowGroup()) {
                    item.groupName.setText(groupDynamic.getGroup().getName());
                    Glide.with(mContext).load(groupDynamic.getGroup().getIcon())
                            .transform(new GlideRoundTransform(mContext, 3))
                            .placeholder(R.mipmap.loading).crossFade().error(R.mipmap.loading)
                            .crossFade().into(item.groupIcon);
                    item.mGroupLayout.setVisibility(View.VISIBLE);

                    item.mGroupLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //页面跳转
                            Intent intent = new Intent(mContext, GroupDisplayPageActivity.class);
                            Bundle bundle = new Bundle();//创建Bundle对象
                            bundle.putSerializable("GROUP.CLASS.NAME", groupDynamic.getGroup());
                            intent.putExtras(bundle);//装载数据
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    item.mGroupLayout.setVisibility(View.GONE);
                }

                break;
            default:

                break;
        }


        return view;
    }

    //异步访问服务器点赞
    private void notifyServerLike(GroupDynamic dynamic, final String url) {
        // Milliseconds since the epoch as a decimal string; the same string goes into both the
        // sign and the timestamp parameter.
        final String timestamp = "" + new Date().getTime();

        final String accessToken = PasswordEncryptor.encrypt(
                SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");

        final String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Map<String, String> params = new HashMap<>();
        // userId is the signed-in user and domainId the id of the post being liked or unliked.
        params.put("userId", UserManager.getInstance().getHost().getServiceId() + "");
        params.put("domainId", dynamic.getId() + "");
        final String jsonParams = PasswordEncryptor.encrypt(new Gson().toJson(params)).replaceAll("%", "-");
        // The request runs on its own thread because Android throws NetworkOnMainThreadException
        // for network calls on the main thread, and execute() blocks until the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpUtils.get().url(url)
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", timestamp)
                            .addParams("params", jsonParams).build().execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * View references for a post row, stored as the row's tag.
     */
    class ContentViewHolder {
        TextView userName, userSchool, time, content, likeCount, commentCount, groupName;
        ImageView userIcon, groupIcon, likeIcon, commentIcon, shareIcon, sex, more;
        BGANinePhotoLayout ninePhotoLayout;
        RelativeLayout mGroupLayout;
    }

    class Like {
        boolean like;
    }

    //每个Item上的popwindow弹窗

    private void showItemPop(View view, final int position) {
        // The item is read now, so a report names the post that was tapped even if the list
        // changes before a reason is picked.
        final GroupDynamic reportedItem = mGroupActivities.get(position);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int popX = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15f);
        int popY = location[1] + view.getHeight();
        PopModel unlike = new PopModel();
        unlike.setItemDesc("不感兴趣");
        PopModel disclose = new PopModel();
        disclose.setItemDesc("举报");
        List<PopModel> list = new ArrayList<>();
        list.add(unlike);
        list.add(disclose);

        PopCommon popCommon = new PopCommon(mActivity, list, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                mGroupActivities.get(position);
                switch (itemPosition) {
                    case 0://不感兴趣
                        // Removes from the shared list at the position captured when the row was
                        // bound, then redraws.
                        mGroupActivities.remove(position);
                        notifyDataSetChanged();
                        break;
                    case 1://举报
                        // Subclass only to override getView and set each reason's text color,
                        // which simple_list_item_1 does not set.
                        final ArrayAdapter<String> discloseAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView view = (TextView) super.getView(position, convertView, parent);
                                view.setTextColor(mActivity.getResources().getColor(R.color.normal_font_color));
                                return view;
                            }
                        };

                        discloseAdapter.add("泄露隐私");
                        discloseAdapter.add("人身攻击");
                        discloseAdapter.add("淫秽色情");
                        discloseAdapter.add("垃圾广告");
                        discloseAdapter.add("敏感信息");
                        discloseAdapter.add("其他");

                        ListView discloseListView = new ListView(mActivity);
                        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT in both
                        // directions.
                        discloseListView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                        // Converts 8dp to pixels, rounded: at density 2.0 this gives (int) 16.5 =
                        // 16, and at 3.0 it gives (int) 24.5 = 24.
                        int paddingTopAndBottom = (int) (8 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
                        discloseListView.setPadding(0, paddingTopAndBottom, 0, paddingTopAndBottom);
                        discloseListView.setDividerHeight(0);
                        discloseListView.setAdapter(discloseAdapter);
                        final MaterialDialog alert = new MaterialDialog(mActivity)
                                .setTitle("选择举报原因").setContentView(discloseListView).setCanceledOnTouchOutside(true);

                        alert.show();
                        discloseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parentList, View viewItem, int positionList, long idItem) {
                                SafeReport safeReport = new SafeReport();
                                safeReport.setAddTime(new Date());
                                // The reason saved is the label text of the chosen entry, and the
                                // resource is identified by the post id together with the name
                                // "tb_circle_dynamic".
                                safeReport.setReason(discloseAdapter.getItem(positionList).intern());
                                safeReport.setResourceId(reportedItem.getId() + "");
                                safeReport.setResourceName("tb_circle_dynamic");
                                ReportUtils.report(mContext, safeReport);
                                alert.dismiss();
                            }
                        });

                        break;
                }

            }

            @Override
            public void onDismiss() {

            }
        });
        popCommon.showPop(view, popX, popY);
    }

    //标题
    class TitleViewHolder {
        //标题名字
        TextView title;

    }

    /**
     * Holds the header row's views; the constructor looks them all up from the inflated layout.
     */
    class GroupViewHolder {

        RelativeLayout toMyGroup;
        ImageView toAllGroup;

        ImageView avatar; //头像
        TextView name;    //用户名
        ImageView sex;    //性别

        public GroupViewHolder(View view) {
            toMyGroup = (RelativeLayout) view.findViewById(R.id.view_my_group_fragment);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            sex = (ImageView) view.findViewById(R.id.sex);
            toAllGroup = (ImageView) view.findViewById(R.id.image_view_participate_group_fragment);
        }
    }

}
