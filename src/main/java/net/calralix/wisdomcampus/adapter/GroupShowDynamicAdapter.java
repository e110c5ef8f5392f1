/*
 * Fills a ListView with group posts, showing the author, school, time, text, counts, avatars and a
 * nine-photo grid, and sets up click actions for each row. Tapping the avatar opens the user
 * profile. The comment icon opens the comment screen, the share icon opens the share screen, and
 * the more icon opens a popup with hide and report options. A like changes the row, the post's
 * count and its liker list at once; notifyServerLike then sends a signed, encrypted request on a
 * background thread and does not read the reply. The adapter keeps the caller's list and edits it
 * directly when a post is hidden.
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
import net.calralix.wisdomcampus.activity.GroupDynamicCommentActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.group.GroupDynamic;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class GroupShowDynamicAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * The posts shown, kept by reference. Hiding a post removes it from this list, which the
     * caller also holds.
     */
    private List<GroupDynamic> mGroupActivities;
    /**
     * Needed by the popup and the report dialog, which are built from this Activity rather than
     * from mContext.
     */
    private Activity mActivity;
    /**
     * Passed to each row's nine-photo grid so photo clicks go back to the owner of the adapter.
     */
    private BGANinePhotoLayout.Delegate delegate;
    public GroupShowDynamicAdapter(BGANinePhotoLayout.Delegate delegate,
                                   Context context, List<GroupDynamic> groupActivities,
                                   Activity activity) {
        this.mContext = context;
        this.mGroupActivities = groupActivities;
        this.delegate=delegate;
        this.mActivity = activity;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ContentViewHolder holder;
        // A new row is inflated and its views are cached in the holder only when there is no
        // convertView to reuse. Otherwise the cached holder is read from the tag.
        if (convertView == null) {
            holder = new ContentViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_content_layout, null, false);
            holder.userName = (TextView) view.findViewById(R.id.name_item_group);
            holder.userSchool = (TextView) view.findViewById(R.id.school_item_group);
            holder.time = (TextView) view.findViewById(R.id.time_item_group);
            holder.content = (TextView) view.findViewById(R.id.content_item_group);
            holder.likeCount = (TextView) view.findViewById(R.id.text_view_like_item_group);
            holder.commentCount = (TextView) view.findViewById(R.id.text_view_comment_item_group);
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
        } else {
            view = convertView;
            holder = (ContentViewHolder) view.getTag();
        }

        // Declared final so the listeners created below act on this row's post. All listeners are
        // set again on every bind, so a recycled row never keeps the handlers of an earlier post.
        final GroupDynamic group = mGroupActivities.get(position);
        holder.userName.setText(group.getUser().getAlias());
        holder.userSchool.setText(group.getUser().getSchoolName());
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.longToDate(group.getTime())));
        holder.content.setText(group.getContent());
        holder.likeCount.setText(group.getLikeCount() + "");
        holder.commentCount.setText(group.getCommentCount() + "");
        Glide.with(mContext)
                .load(group.getUser().getPortrait())
                .transform(new GlideRoundTransform(mContext, 8))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.userIcon);
        Glide.with(mContext)
                .load(group.getUser().getPortrait())
                .transform(new GlideRoundTransform(mContext, 3))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.groupIcon);
        // The grid is hidden explicitly when there are no images, so a recycled row does not show
        // another post's photos.
        if (group.getImgs() != null && group.getImgs().size() > 0) {
            holder.ninePhotoLayout.setVisibility(View.VISIBLE);
            holder.ninePhotoLayout.setDelegate(delegate);
            holder.ninePhotoLayout.setData(group.getImgs());
        } else {
            holder.ninePhotoLayout.setVisibility(View.GONE);
        }
        // The profile screen receives the author as a Serializable extra under "user_class".
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_class", group.getUser());
                intent.putExtras(bundle);
                ContextUtil.startActivity(intent);
            }
        });
        // Anonymous listeners can only capture final locals, so the like state sits in this small
        // mutable holder. The click handler flips like.like, so each tap switches between like and
        // unlike.
        final Like like = new Like();
        final User user = UserManager.getInstance().getHost();
        final ImageView finalLike = holder.likeIcon;
        final TextView finalLikeCount = holder.likeCount;
        // The post counts as liked when the current user's service id appears in its liker string,
        // as checked by StringUtils.containsId.
        like.like=StringUtils.containsId(group.getLikeUser(), user.getServiceId()) ? true : false;
        holder.likeIcon.setImageResource(like.like ? R.mipmap.like_red : R.mipmap.like);
        holder.likeCount.setTextColor(ContextUtil.getResources().getColor(like.like ? R.color.Color_Red : R.color.font_color_light));
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("click like:" + like.like);
                // The UI and the model change before the request goes out. The request runs in the
                // background and its reply is not read, so the row shows the local change either
                // way.
                if (like.like) {
                    //取消点赞
                    finalLike.setImageResource(R.mipmap.like);
                    // The shown count is computed from the model before the model is changed: a
                    // count of 5 shows 4, and the model then becomes 4.
                    finalLikeCount.setText((group.getLikeCount() - 1) + "");
                    group.setLikeCount(group.getLikeCount() - 1);
                    // StringUtils.removeId takes the user's id back out of the liker string, so
                    // containsId fails on the next bind.
                    group.setLikeUser(StringUtils.removeId(group.getLikeUser(), user.getServiceId()));
                    finalLikeCount.setTextColor(ContextUtil.getResources().getColor(R.color.font_color_light));
                    like.like = false;
                    notifyServerLike(group,"http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/cancelLike");
                } else {
                    //点赞
                    finalLikeCount.setText((group.getLikeCount() + 1) + "");
                    group.setLikeCount(group.getLikeCount() + 1);
                    // Liking appends ";" and the id. For a liker string "a;b" and user c, the
                    // result is "a;b;c".
                    group.setLikeUser(group.getLikeUser()+";"+user.getServiceId());
                    finalLike.setImageResource(R.mipmap.like_red);
                    finalLikeCount.setTextColor(ContextUtil.getResources().getColor(R.color.Color_Red));
                    like.like = true;
                    notifyServerLike(group,"http://203.0.113.10/wds-zhxy-appServer/zhxyapp/circle/CircleDynamic/like");
                }
            }
        });
        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GroupDynamicCommentActivity.class);
                Bundle bundle = new Bundle();
                // The whole post goes to the comment screen as a Serializable extra, and that
                // screen must read it with this same key.
                bundle.putSerializable("GROUP_DYNAMIC_CLASS_NAME", group);
                intent.putExtras(bundle);
                ContextUtil.startActivity(intent);
                Logger.i("click commentIcon");
            }
        });
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share always sends the app's download text with type 1, not the contents of the
                // post.
                String text = mContext.getString(R.string.download_text);
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", text);
                mContext.startActivity(intent);
            }
        });
        // A sex value of 112 shows the male icon; any other value shows the female icon.
        if (group.getUser().getSex().intValue() == 112) {
            holder.sex.setImageResource(R.mipmap.male);
        } else {
            holder.sex.setImageResource(R.mipmap.female);
        }
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound position is passed so the popup acts on this row's post.
                showItemPop(view, position);
            }
        });
        // The link to the group page is hidden in every row of this list.
        holder.mGroupLayout.setVisibility(View.GONE);
        return view;
    }

    //弹出条目菜单
    private void showItemPop(View clickView, final int item) {
        // The reported post is fetched once, when the popup opens, so the report dialog refers to
        // that post.
        final GroupDynamic reportedItem = mGroupActivities.get(item);
        //获取点击屏幕的坐标
        int xy[] = new int[2];
        clickView.getLocationOnScreen(xy);
        // The popup sits 15dp in from the left and directly below the clicked icon: the icon's top
        // on screen plus its height.
        int popOffsetX = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
        int popOffsetY = xy[1] + clickView.getHeight();
        PopModel item1 = new PopModel();
        item1.setItemDesc("不感兴趣");

        PopModel item2 = new PopModel();
        item2.setItemDesc("举报");
        List<PopModel> popList = new ArrayList<>();
        popList.add(item1);
        popList.add(item2);

        new PopCommon(mActivity, popList, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                GroupDynamic group = mGroupActivities.get(item);
                // Popup choices are matched by index in the order they were added: 0 is the "not
                // interested" item and 1 is the report item.
                switch (position) {
                    case 0:
                        // Hiding removes the post only from the local list and then redraws the
                        // rows; no request is sent.
                        mGroupActivities.remove(item);
                        GroupShowDynamicAdapter.this.notifyDataSetChanged();
                        break;
                    case 1:
                        //弹出举报选择对话框
                        final ArrayAdapter<String> reportAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView textView = (TextView) super.getView(position, convertView, parent);
                                textView.setTextColor(mActivity.getResources().getColor(R.color.normal_font_color));
                                return textView;
                            }
                        };
                        reportAdapter.add("泄露隐私");
                        reportAdapter.add("人身攻击");
                        reportAdapter.add("淫秽色情");
                        reportAdapter.add("垃圾广告");
                        reportAdapter.add("敏感信息");
                        reportAdapter.add("其他");

                        ListView listView = new ListView(mActivity);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        listView.setLayoutParams(params);
                        float scale = mActivity.getResources().getDisplayMetrics().density;
                        // Converts 8dp to pixels with rounding. At density 2.0 this is 8 × 2 + 0.5
                        // = 16.5, which is cast to 16.
                        int padding_item = (int) (8.0f * scale + 0.5f);
                        listView.setPadding(0, padding_item, 0, padding_item);
                        listView.setDividerHeight(0);

                        listView.setAdapter(reportAdapter);
                        final MaterialDialog alert = new MaterialDialog(mActivity)
                                .setTitle("选择举报原因")
                                .setContentView(listView)
                                .setCanceledOnTouchOutside(true);
                        alert.show();

                        // The listener is attached after the dialog is shown. The captured alert
                        // lets a choice close the dialog.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SafeReport model = new SafeReport();
                                model.setAddTime(new Date());
                                // The text of the chosen reason becomes the report reason. The
                                // target is identified by the post id and the resource name
                                // "tb_circle_dynamic".
                                model.setReason(reportAdapter.getItem(position).intern());
                                model.setResourceId(reportedItem.getId() + "");
                                model.setResourceName("tb_circle_dynamic");
                                // Hands the report to ReportUtils and closes the dialog right
                                // away.
                                ReportUtils.report(mContext, model);
                                alert.dismiss();
                            }
                        });

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {
            }
        })
                .showPop(clickView, popOffsetX, popOffsetY);

    }





    /**
     * Sends a like or unlike for the post to the URL given in method. The access token and the
     * JSON params (userId, domainId) are encrypted with PasswordEncryptor, and every "%" is
     * replaced by "-". The sign is an MD5 of the timestamp, the raw token and a fixed suffix.
     * OkHttp's execute blocks, so the GET runs on a new thread; only the response body is closed,
     * and an IOException is only printed.
     */
    private void notifyServerLike(GroupDynamic group,String method) {
        // A millisecond timestamp as text. It goes into the sign and is also sent as its own
        // parameter, so the two values always match.
        String timestamp=new Date().getTime()+"";
        String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");
        final String sign= Md5Code.createMd5Code(timestamp+SessionManager.getInstance().getAccessToken()+"YOUR_SIGN_SALT");
        Map<String,String> params=new HashMap<>();
        params.put("userId",UserManager.getInstance().getHost().getServiceId());
        params.put("domainId",group.getId()+"");
        final String paramsData=PasswordEncryptor.encrypt(new Gson().toJson(params)).replaceAll("%","-");

        final String url=method;
        final String finalAccessToken = accessToken;
        final String finalTimestamp = timestamp;
        final String finalParamsData = paramsData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpUtils.get().url(url)
                            .addParams("sign", sign)
                            .addParams("accessToken", finalAccessToken)
                            .addParams("timestamp", finalTimestamp)
                            .addParams("params", finalParamsData).build().execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Caches each row's child views so rebinding skips findViewById.
     */
    class ContentViewHolder {
        TextView userName;
        TextView userSchool;
        TextView time;
        TextView content;
        TextView likeCount;
        TextView commentCount;
        ImageView userIcon;
        ImageView groupIcon;
        ImageView likeIcon;
        ImageView commentIcon;
        ImageView shareIcon;
        ImageView sex;
        ImageView more;
        BGANinePhotoLayout ninePhotoLayout;
        RelativeLayout mGroupLayout;
    }

    /**
     * A mutable flag that the like click listener captures and flips.
     */
    class Like {
        boolean like;
    }
}
