/*
 * Feeds a ListView with topic comment rows. getView inflates or reuses a row and binds it through
 * ViewHolder: avatar, name, relative time, text, photo grid, like state, up to two reply lines and
 * a reply total. Tapping the like area first passes a login check. It then flips the like count on
 * the bean and the row at once, and posts the change from a new thread with signed, encrypted
 * query parameters, undoing the count if the request fails. onDataChanged swaps the whole list,
 * while notifyDataSetChanged(ListView, int) rebinds one visible row in place.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentDetailActivity;
import net.calralix.wisdomcampus.discover.model.TopicCommentBean;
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

public class DiscoverCommentAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load images, read colors and start activities from every click
     * handler.
     */
    private Context context;
    /**
     * May be null, in which case getCount reports 0; replaced wholesale by onDataChanged.
     */
    private List<TopicCommentBean> commentList;
    /**
     * Given to every photo grid that shows pictures, so taps on comment photos are handled by
     * whoever built the adapter.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    private TextParser textParser;

    /**
     * Set to 1 when a tap adds a like and to 0 when it removes one; each tap copies it into a
     * final local before the request thread reads it.
     */
    private int likeStatus;

    public DiscoverCommentAdapter(Context context, List<TopicCommentBean> commentList, BGANinePhotoLayout.Delegate mDelegate) {
        this.context = context;
        this.commentList = commentList;
        this.mDelegate = mDelegate;
        textParser = new TextParser();
    }

    @Override
    public int getCount() {
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        final ViewHolder holder;
        // No recycled row: inflate with attachToRoot false, since the ListView adds the view
        // itself, and keep the holder in the tag so later reuse skips the lookups.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_discover_comment, parent, false);
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            // A recycled row still shows an earlier comment, which is why the visibility of each
            // optional part is set on both branches below.
            holder = (ViewHolder) itemView.getTag();
        }

        final TopicCommentBean bean = commentList.get(position);

        // 头像
        Glide.with(context).load(bean.getLocalUser().getAvatarFilePath()).into(holder.ivLogo);
        // 头像点击，跳个人信息
        holder.ivLogo.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        final Bundle bundle = new Bundle();
                        // The profile screen receives the serialized user under the key
                        // "user_class".
                        bundle.putSerializable("user_class", bean.getLocalUser());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        });
        // 姓名
        holder.tvName.setText(bean.getLocalUser().getDisplayName());
        // 时间
        Date date = DateUtils.stringtoDate(bean.getAddTime(), "yyyy-MM-dd HH:mm:ss");
        // The add time string is parsed with the given pattern and the resulting Date is turned
        // into relative text by friendlyDate2.
        holder.tvTime.setText(DateUtils.friendlyDate2(date));

        final String curComment = bean.getComment();

        //评论文字
        if (StringUtils.isNullOrEmpty(curComment)) {
            // Null or empty text hides the view so no blank gap is left in the row.
            holder.tvComment.setVisibility(View.GONE);
        } else {
            holder.tvComment.setVisibility(View.VISIBLE);
            holder.tvComment.setText(curComment);
        }

        //评论图片
        if (bean.getPicList() == null || bean.getPicList().size() <= 0) {
            // A null or empty picture list hides the grid; otherwise the delegate and data are set
            // on each bind, because the grid may belong to a recycled row.
            holder.bgaPhoto.setVisibility(View.GONE);
        } else {
            holder.bgaPhoto.setVisibility(View.VISIBLE);
            holder.bgaPhoto.setDelegate(mDelegate);
            holder.bgaPhoto.setData(bean.getPicList());
        }

        //点赞
        if (bean.isLike()) {
            holder.ivLike.setImageResource(R.mipmap.icon_liked2);
        } else {
            holder.ivLike.setImageResource(R.mipmap.icon_like2);
        }
        // Concatenating with an empty string turns the count into text, for example 5 becomes "5";
        // passing an int to setText would instead be taken as a string resource id.
        holder.tvLike.setText("" + bean.getLikeCount());

        holder.rlLike.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The change is applied before the server answers. The bean is the same
                        // object held in commentList, so later binds of this position show the new
                        // state.
                        if (bean.isLike()) {
                            likeStatus = 0;
                            bean.deleteLikeCount();
                            holder.ivLike.setImageResource(R.mipmap.icon_like2);

                            holder.tvLike.setText("" + bean.getLikeCount());
                        } else {
                            likeStatus = 1;
                            bean.addLikeCount();
                            holder.ivLike.setImageResource(R.mipmap.icon_liked2);

                            holder.tvLike.setText("" + bean.getLikeCount());

                        }
                        // A final copy lets the thread and its callbacks keep this tap's value
                        // even if another tap changes likeStatus meanwhile.
                        final int status = likeStatus;
                        // Signing, encryption and the request are started on a new thread rather
                        // than on the click thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                User user = LoginCheck.getLoginedUser();

                                long timestamp = new Date().getTime();
                                String timestamp_str = "" + timestamp;
                                // The sign is the MD5 of the millisecond timestamp as a string,
                                // the raw access token and a fixed suffix, in that order; the same
                                // timestamp is also sent as its own parameter.
                                String sign = Md5Code.createMd5Code(timestamp_str + SessionManager.getInstance().getAccessToken() + "SIGN_KEY_PLACEHOLDER");
                                //令牌
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                                // Every % in the encrypted token becomes -, the same rewrite
                                // applied to params below, before the value is placed in the query
                                // string.
                                accessToken = accessToken.replaceAll("%", "-");
                                // The payload carries the comment id, the user's service id and
                                // the status 1 or 0, and is sent as JSON encrypted into params.
                                TopicLike topicLike = new TopicLike();
                                topicLike.setModelId(bean.getId());
                                topicLike.setUserId(user.getServiceId());
                                topicLike.setLike(status);

                                // All values travel in the query string of a POST that sets no
                                // body.
                                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/comment" +
                                        "?sign=" + sign +
                                        "&accessToken=" + accessToken +
                                        "&timestamp=" + timestamp +
                                        "&params=" + PasswordEncryptor.encrypt(new Gson().toJson(topicLike)).replaceAll("%", "-");

                                OkHttpUtils
                                        .post()
                                        .url(url)
                                        .build()
                                        .execute(new Callback() {
                                            @Override
                                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                                // The body is read, trimmed and parsed into a
                                                // ReturnModel, which is the object later handed to
                                                // onResponse.
                                                String jsonString = response.body().string().trim();
                                                final ReturnModel returnModel = new Gson().fromJson(jsonString, ReturnModel.class);
                                                return returnModel;
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                e.printStackTrace();
                                                // Undo on failure: a failed like (status 1) calls
                                                // deleteLikeCount and a failed unlike calls
                                                // addLikeCount, then the whole list is refreshed so
                                                // the row redraws from the bean.
                                                if (status == 1) {
                                                    bean.deleteLikeCount();
                                                } else {
                                                    bean.addLikeCount();
                                                }
                                                DiscoverCommentAdapter.this.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onResponse(Object response, int id) {
                                                final ReturnModel returnModel = (ReturnModel) response;
                                                // On success the reply is only logged; the state set
                                                // at tap time stays as it is.
                                                Logger.i(returnModel.toString());

                                            }
                                        });
                            }
                        }).start();
                    }
                });
            }
        });

        // 回复
        final List<TopicCommentReplyBean> replyList = bean.getReplies();
        // A null or empty reply list hides the whole reply block, including the total line.
        if (replyList == null || replyList.size() <= 0) {
            holder.llReply.setVisibility(View.GONE);
        } else {
            holder.llReply.setVisibility(View.VISIBLE);
            final int reCount = replyList.size();
            // Text is built for every reply, but only indexes 0 and 1 are shown, in tvReply1 and
            // tvReply2; the rest appear only through the total in tvReply3.
            for (int i = 0; i < reCount; i++) {
                final TopicCommentReplyBean reply = replyList.get(i);
                // A null or empty reply comment becomes "", so the author prefix still renders
                // with no text after it.
                String replyComment = "";
                if (!StringUtils.isNullOrEmpty(reply.getComment())) {
                    replyComment = reply.getComment();
                }

                // A fresh parser for each reply keeps one line's spans from carrying into the
                // next.
                textParser = new TextParser();

                // The author alias plus a full-width colon, size 12, in the primary color, opens
                // that user's profile after the login check.
                textParser.append(reply.getLocalAddUser().getAlias() + "：", 12, context.getResources().getColor(R.color.colorPrimary), new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                Intent intent = new Intent(context, UserProfileActivity.class);
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("user_class", reply.getLocalAddUser());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                    }
                });

                // Only a reply aimed at another user gets "回复 alias" inserted, so a line reads
                // like "A：回复 B text" rather than "A：text".
                if (reply.getLocalReplyUser() != null) {
                    textParser.append("回复", 12, context.getResources().getColor(R.color.normal_font_color));
                    textParser.append(" " + reply.getLocalReplyUser().getAlias() + " ", 12, context.getResources().getColor(R.color.colorPrimary), new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                                @Override
                                public void callBack() {
                                    Intent intent = new Intent(context, UserProfileActivity.class);
                                    final Bundle bundle = new Bundle();
                                    bundle.putSerializable("user_class", reply.getLocalReplyUser());
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    });
                }

                textParser.append(replyComment, 12, context.getResources().getColor(R.color.normal_font_color));

                // The picture link is added only when the reply has pictures; the preview opens at
                // index 0 with a save folder under external storage.
                if (reply.getPicList() != null && reply.getPicList().size() > 0) {
                    textParser.append(" [查看图片] ", 12, context.getResources().getColor(R.color.colorPrimary), new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            File saveDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/Download");
                            context.startActivity(BGAPhotoPreviewActivity.newIntent(context, saveDir, reply.getPicList(), 0));
                        }
                    });
                }

                // The first reply fills tvReply1; with exactly one reply, tvReply2 is hidden so a
                // recycled row does not keep an old second line.
                if (i == 0) {
                    textParser.parse(holder.tvReply1, true);
                    holder.tvReply1.setVisibility(View.VISIBLE);
                    if (reCount == 1) {
                        holder.tvReply2.setVisibility(View.GONE);
                    }
                } else if (i == 1) {
                    textParser.parse(holder.tvReply2, true);
                    holder.tvReply2.setVisibility(View.VISIBLE);
                }
            }
            // The total line uses getReplyTotal rather than the list size and appears only above
            // two, for example a total of 5 shows 共有5条回复>>.
            if (bean.getReplyTotal() > 2) {
                textParser = new TextParser();
                textParser.append("共有" + bean.getReplyTotal() + "条回复>>", 12, context.getResources().getColor(R.color.colorPrimary));
                textParser.parse(holder.tvReply3);
                holder.tvReply3.setVisibility(View.VISIBLE);
            } else {
                holder.tvReply3.setVisibility(View.GONE);
            }
        }

        // 点击，转到评论详情
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, DiscoverCommentDetailActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverCommentDetailActivity.COMMENT_BEAN", bean);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return itemView;
    }

    /**
     * Rebinds one row without refreshing the whole list. The child index is the position minus the
     * first visible position, for example position 7 with first visible 5 gives child 2. If the
     * row is off screen, getChildAt returns null and getView inflates a new view that nothing
     * attaches.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        //得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        listView.getLastVisiblePosition();
        //得到要更新的item的view
        View view = listView.getChildAt(position - visiblePosition);
        //调用adapter更新界面
        getView(position, view, listView);
    }

    /**
     * Accepts a new list, which may be null, and redraws every visible row from it.
     */
    public void onDataChanged(List<TopicCommentBean> commentList) {
        this.commentList = commentList;
        this.notifyDataSetChanged();
    }

    static
    class ViewHolder {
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
        @BindView(R.id.tv_reply1)
        TextView tvReply1;
        @BindView(R.id.tv_reply2)
        TextView tvReply2;
        @BindView(R.id.tv_reply3)
        TextView tvReply3;
        @BindView(R.id.ll_reply)
        LinearLayout llReply;
        @BindView(R.id.item_view)
        LinearLayout itemView;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.iv_like)
        ImageView ivLike;
        @BindView(R.id.rl_like)
        RelativeLayout rlLike;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
