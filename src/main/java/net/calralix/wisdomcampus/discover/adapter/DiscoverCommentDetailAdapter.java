/*
 * Feeds the replies under one topic comment into a list view, building each row from a recycled or
 * newly inflated layout. getView fills in the avatar, name, relative time, reply text and pictures
 * from the reply object. It also attaches handlers that open a user's profile, open a reply dialog
 * in the host activity or toggle a like. A like tap updates the reply object and the row at once,
 * then posts the new state from a background thread; if that request fails, the count change is
 * undone and the list redrawn. onDataChanged swaps the backing list and refreshes every row.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentDetailActivity;
import net.calralix.wisdomcampus.discover.fragment.CommentDialogFragment;
import net.calralix.wisdomcampus.discover.model.TopicCommentReplyBean;
import net.calralix.wisdomcampus.discover.model.TopicLike;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 话题评论详情的adapter
 */

public class DiscoverCommentDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing rows; onDataChanged replaces the list as a whole. getCount and getView read it
     * directly, so it must not be null.
     */
    private List<TopicCommentReplyBean> beans;
    /**
     * Handed to every row's picture grid, so taps on pictures are handled by the caller.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    /**
     * Author of the comment being detailed; getView compares each reply's target against it, so it
     * must be non-null whenever a reply has a target user.
     */
    private User commentUser;
    /**
     * Cast to DiscoverCommentDetailActivity when a row is tapped, and its fragment manager hosts
     * the reply dialog, so it must be that activity type.
     */
    private AppCompatActivity activity;

    public DiscoverCommentDetailAdapter(Context context, List<TopicCommentReplyBean> beans,
                                        BGANinePhotoLayout.Delegate delegate, User commentUser,
                                        AppCompatActivity activity) {
        this.context = context;
        this.beans = beans;
        this.mDelegate = delegate;
        this.commentUser = commentUser;
        this.activity = activity;
    }

    /**
     * Swaps the list reference instead of copying its items, then redraws all rows.
     */
    public void onDataChanged(List<TopicCommentReplyBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across data changes.
        return position;
    }

    /**
     * Like state requested by the most recent tap in any row: 1 for liked, 0 for unliked. Each tap
     * copies it into a final local before the background request reads it.
     */
    private int likeStatus;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A fresh row is inflated and its holder stored in the view tag; a recycled row reuses its
        // stored holder. Every view below is therefore reset on each call, including visibility
        // and listeners, so no state from a previously shown reply remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_discover_comment_detail,
                    viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every reply is expected to carry a local add user, since the avatar, name, profile and
        // reply handlers all read it without a null check.
        final TopicCommentReplyBean bean = beans.get(position);
        //加载头像
        Glide.with(context).load(bean.getLocalAddUser().getAvatarFilePath()).into(viewHolder.ivLogo);
        //点击头像进入用户资料
        viewHolder.ivLogo.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The profile screen opens only from LoginCheck's callback, so the intent is built
                // only after the login check passes; the clicked user travels as a serializable
                // extra.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_class", bean.getLocalAddUser());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        });
        viewHolder.tvName.setText(bean.getLocalAddUser().getAlias());
        //加载时间
        viewHolder.tvTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(bean.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
        //加载评论内容
        String text = bean.getComment();
        // Null or empty text hides the comment view; otherwise a styled sequence of segments is
        // built in a TextParser and rendered into tvComment.
        if (!StringUtils.isNullOrEmpty(text)) {
            viewHolder.tvComment.setVisibility(View.VISIBLE);
            TextParser parser = new TextParser();
            //回复的内容
            if (bean.getLocalReplyUser() != null && !commentUser.getServiceId().equals(bean.getLocalReplyUser().getServiceId())) {
                // The "回复 name：" prefix is added only when the reply targets someone other than
                // the comment author; replies aimed at the author show the bare text. Tapping the
                // name opens that target user's profile.
                parser.append("回复", 12, context.getResources().getColor(R.color.normal_font_color));
                parser.append(" " + bean.getLocalReplyUser().getDisplayName() + "：",
                        12,
                        context.getResources().getColor(R.color.colorPrimary),
                        new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                    @Override
                                    public void callBack() {
                                        Intent intent = new Intent(context, UserProfileActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("user_class", bean.getLocalReplyUser());
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        });
            }
            // The body always comes after any prefix and uses size 14, against 12 for the prefix.
            parser.append(text, 14, context.getResources().getColor(R.color.normal_font_color));
            parser.parse(viewHolder.tvComment, true);
        } else {
            viewHolder.tvComment.setVisibility(View.GONE);
        }
        //加载图片
        if (bean.getPicList() != null && bean.getPicList().size() > 0) {
            //加载图片
            viewHolder.bgaPhoto.setVisibility(View.VISIBLE);
            // The grid is shown only when the picture list is non-null and has at least one entry;
            // otherwise it is hidden.
            viewHolder.bgaPhoto.setDelegate(mDelegate);
            viewHolder.bgaPhoto.setData(bean.getPicList());
        } else {
            viewHolder.bgaPhoto.setVisibility(View.GONE);
        }
        //加载评论功能
        viewHolder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Tapping the row body records the reply's author in the activity as the next
                // reply target, then opens the comment dialog with a "回复@name" hint.
                CommentDialogFragment cdf = new CommentDialogFragment();
                ((DiscoverCommentDetailActivity) activity).setReplyUser(bean.getLocalAddUser());
                cdf.setContext(context, "回复@" + bean.getLocalAddUser().getDisplayName());
                cdf.show(activity.getSupportFragmentManager(), "DiscoverCommentDetailActivity");
            }
        });
        //点赞情况
        if (bean.isLike()) {
            // The icon and count are read from the reply object, which the like handler changes in
            // place, so any later redraw shows the updated values.
            viewHolder.ivLike.setImageResource(R.mipmap.icon_liked2);
        } else {
            viewHolder.ivLike.setImageResource(R.mipmap.icon_like2);
        }
        viewHolder.tvLike.setText(bean.getLikeCount() + "");
        //点赞功能
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.rlLike.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The action depends on the reply's current state: a liked reply calls
                        // deleteLikeCount and requests status 0, an unliked one calls addLikeCount
                        // and requests status 1. The row's icon and count change before the server
                        // answers.
                        if (bean.isLike()) {
                            likeStatus = 0;
                            //点赞了，要变为取消点赞
                            bean.deleteLikeCount();
                            finalViewHolder.ivLike.setImageResource(R.mipmap.icon_like2);
                            finalViewHolder.tvLike.setText(bean.getLikeCount() + "");
                        } else {
                            likeStatus = 1;
                            //没有点赞
                            bean.addLikeCount();
                            finalViewHolder.ivLike.setImageResource(R.mipmap.icon_liked2);
                            finalViewHolder.tvLike.setText(bean.getLikeCount() + "");
                        }
                        // Captured so the request and its error handler use this tap's state, even
                        // if another tap changes likeStatus in the meantime.
                        final int currentStatus = likeStatus;
                        //点赞服务
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                User user = LoginCheck.getLoginedUser();
                                // Timestamp in milliseconds as text; the signature is the MD5 of
                                // the timestamp, the access token and a fixed suffix, and the same
                                // timestamp is sent in the query alongside it.
                                String timestamp = new Date().getTime() + "";
                                String sign = timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER";
                                sign = Md5Code.createMd5Code(sign);
                                // Percent signs in the encrypted token become hyphens before it
                                // goes into the query string; the encrypted params get the same
                                // replacement.
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                                // The payload holds the reply id, the logged-in user's service id
                                // and the 0/1 status; it is serialized to JSON and encrypted into
                                // the params query value.
                                TopicLike topicLike = new TopicLike();
                                topicLike.setModelId(bean.getId());
                                topicLike.setUserId(user.getServiceId());
                                topicLike.setLike(currentStatus);
                                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/reply?sign=" + sign + "&accessToken=" + accessToken
                                        + "&timestamp=" + timestamp + "&params=" + PasswordEncryptor.encrypt(new Gson().toJson(topicLike)).replaceAll("%", "-");
                                // Posted without a body; all data travels in the query string.
                                OkHttpUtils.post().url(url).build().execute(new Callback<ReturnModel>() {
                                    @Override
                                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                                        // The response body is read as a string, trimmed and
                                        // mapped onto ReturnModel by Gson.
                                        String responseStr = response.body().string().trim();
                                        return new Gson().fromJson(responseStr, ReturnModel.class);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        e.printStackTrace();
                                        // On failure the count change is undone in the opposite
                                        // direction from the one requested, then the whole list is
                                        // redrawn so the row shows the restored count.
                                        if (currentStatus == 1) {
                                            bean.deleteLikeCount();
                                        } else {
                                            bean.addLikeCount();
                                        }
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onResponse(ReturnModel response, int id) {
                                        // Success only logs the result; the row keeps the state it
                                        // already shows.
                                        Logger.i(response.toString());
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
        return view;
    }

    /**
     * Holds one row's views; ButterKnife fills it through the generated binding, and each inflated
     * row keeps its own instance in the view tag.
     */
    static class ViewHolder {
        @BindView(R.id.iv_logo)
        ImageView ivLogo;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.bga_photo)
        BGANinePhotoLayout bgaPhoto;
        @BindView(R.id.item_view)
        LinearLayout itemView;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.iv_like)
        ImageView ivLike;
        @BindView(R.id.rl_like)
        RelativeLayout rlLike;

        ViewHolder(View view) {
            // Binding throws if any annotated id is missing from the row layout.
            ButterKnife.bind(this, view);
        }
    }
}
