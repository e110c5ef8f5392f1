/*
 * Binds a list of community posts to list rows that show the author's avatar, name and school, a
 * relative time, the community, a theme, the text, a nine-photo grid and like and comment counts.
 * getView builds or reuses a ViewHolder and then attaches per-row click handlers. The like toggle
 * changes the row and the CommunityDynamic in place, then sends a like or cancel-like request on a
 * new thread. Share and comment open other activities. The more icon opens a popup whose delete
 * entry leads, through a confirmation dialog, to deleteDynamics. The data list is shared state:
 * onDateChange swaps it, and a successful delete removes an entry and redraws the list.
 */
package net.calralix.wisdomcampus.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.thefinestartist.utils.content.ContextUtil;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommunityCommentActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.CommunityDynamic;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class CommunityMyDynamicAdapter extends BaseAdapter {

    Context context;
    /**
     * Holds the caller's list by reference, so entries the adapter removes or edits are also seen
     * by whoever passed the list in.
     */
    List<CommunityDynamic> data;
    private FragmentActivity mActivity;

    /**
     * Given to every photo grid when a row with images is bound, so photo clicks are handled
     * outside this adapter.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    /**
     * Built once in the constructor and reused by every delete for its loading, success and
     * failure messages.
     */
    private PromptDialog promptDialog;

    /**
     * The activity owns the dialogs and popups. The plain context is used for inflation, Glide,
     * toasts and starting the share activity.
     */
    public CommunityMyDynamicAdapter(FragmentActivity activity, Context context, List<CommunityDynamic> data, BGANinePhotoLayout.Delegate delegate) {
        this.context = context;
        this.data = data;
        this.mDelegate = delegate;
        this.mActivity = activity;
        promptDialog = new PromptDialog(activity);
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
        // The id is just the index, so after a delete every later row's id shifts down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled row is offered. Later binds read
        // the cached holder from the view's tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_community_dynamic2, null, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.image_view_avatar);
            viewHolder.username = (TextView) convertView.findViewById(R.id.text_view_username);
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_view_time);

            viewHolder.communityName = (TextView) convertView.findViewById(R.id.text_view_community);
            viewHolder.schoolName = (TextView) convertView.findViewById(R.id.text_view_school);
            viewHolder.view_more = (ImageView) convertView.findViewById(R.id.relative_layout_more);
            viewHolder.theme = (TextView) convertView.findViewById(R.id.text_view_theme);
            viewHolder.content = (TextView) convertView.findViewById(R.id.text_view_content);

            viewHolder.pics = (BGANinePhotoLayout) convertView.findViewById(R.id.gv_associations_huodong_grid);

            viewHolder.view_like = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_like);
            viewHolder.icon_like = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_like);
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.tv_associations_huodong_like_count);

            viewHolder.view_share = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_share);
            viewHolder.icon_share = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_share);

            viewHolder.view_comment = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_comment);
            viewHolder.icon_comment = (ImageView) convertView.findViewById(R.id.iv_associations_huodong_comment);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.tv_associations_huodong_comment_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommunityDynamic dynamic = data.get(position);
        // The loading image is shown both while the avatar loads and when it fails. The avatar is
        // drawn with GlideRoundTransform using the value 8.
        Glide.with(context).load(dynamic.getUser().getPortrait()).transform(new GlideRoundTransform(context, 8)).placeholder(R.mipmap.loading).error(R.mipmap.loading).crossFade().into(viewHolder.avatar);
        viewHolder.username.setText(dynamic.getUser().getAlias());

        // The stored time must match the given pattern to parse, and friendlyDate2 turns the
        // parsed date into display text.
        Date date = DateUtils.stringtoDate(dynamic.getTime(), "yyyy-MM-dd HH:mm:ss");
        String dateStr = DateUtils.friendlyDate2(date);
        viewHolder.time.setText(dateStr);

        viewHolder.communityName.setText(dynamic.getCommunity().getName());
        viewHolder.theme.setText(dynamic.getTheme());
        viewHolder.content.setText(dynamic.getContent());

        // The counts are turned into strings by concatenation before formatLikeNumber formats them
        // for display.
        viewHolder.likeCount.setText(StringUtils.formatLikeNumber(dynamic.getLikeCount() + ""));
        viewHolder.commentCount.setText(StringUtils.formatLikeNumber(dynamic.getCommentCount() + ""));

        viewHolder.schoolName.setText(dynamic.getUser().getSchoolName());

        // The grid is shown only for a non-null, non-empty list. Otherwise it is set to GONE, so a
        // recycled row never keeps the previous post's photos.
        if (dynamic.getImgUrls() != null && dynamic.getImgUrls().size() > 0) {
            viewHolder.pics.setVisibility(View.VISIBLE);
            viewHolder.pics.setDelegate(mDelegate);
            viewHolder.pics.setData(dynamic.getImgUrls());
        } else {
            viewHolder.pics.setVisibility(View.GONE);
        }

        // A mutable holder lets the click listener below read and flip the liked state, because a
        // captured local boolean would have to be final. Each bind makes a fresh holder, so the
        // state belongs to the current post.
        final Like like = new Like();
        User user = LoginCheck.getLoginedUser();
        if (user != null) {
            // The row counts as liked when the logged-in user's service id appears in the post's
            // likeUser string. A logged-out user always sees the row as unliked.
            like.isLike = StringUtils.containsId(dynamic.getLikeUser(), user.getServiceId());
        } else {
            like.isLike = false;
        }

        viewHolder.icon_like.setImageResource(like.isLike ? R.mipmap.like_red : R.mipmap.like);

        // The holder is copied to a final local so the anonymous listener can capture it.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.view_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at click time, because the user may have logged in or out
                // since the row was bound.
                User user = LoginCheck.getLoginedUser();
                if (user == null) {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The icon, the shown count, the model's count and likeUser all change before the
                // request starts, and nothing from the request feeds back into them. For example,
                // a liked post with 5 likes shows 4 after one tap and 5 again after a second tap.
                if (like.isLike) {
                    finalViewHolder.icon_like.setImageResource(R.mipmap.like);
                    finalViewHolder.likeCount.setText(StringUtils.formatLikeNumber((dynamic.getLikeCount() - 1) + ""));
                    dynamic.setLikeCount(dynamic.getLikeCount() - 1);
                    dynamic.setLikeUser(StringUtils.removeId(dynamic.getLikeUser(), user.getServiceId()));
                    like.isLike = false;
                    notifyServerUnLikeCount(dynamic);
                } else {
                    finalViewHolder.icon_like.setImageResource(R.mipmap.like_red);
                    finalViewHolder.likeCount.setText(StringUtils.formatLikeNumber(dynamic.getLikeCount() + 1 + ""));
                    // The user's id is appended with a ';' separator. For example, a likeUser of
                    // "a;b" becomes "a;b;c" when user c likes the post.
                    dynamic.setLikeUser(dynamic.getLikeUser() + ";" + user.getServiceId());
                    dynamic.setLikeCount(dynamic.getLikeCount() + 1);
                    like.isLike = true;
                    notifyServerLikeCount(dynamic);
                }
            }
        });

        viewHolder.view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row shares the same fixed download text with type 1, whatever the post
                // contains.
                String content = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", content);
                context.startActivity(intent);
            }
        });

        viewHolder.view_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommunityCommentActivity.class);
                Bundle bundle = new Bundle();
                // The whole post goes to the comment screen as a Serializable extra under this
                // key.
                bundle.putSerializable("CommunityDynamic.class.name", dynamic);
                intent.putExtras(bundle);
                ContextUtil.startActivity(intent);
            }
        });

        viewHolder.view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed on and later used as the index of
                // the entry to delete.
                showItemPop(v,position);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views, so a recycled row is rebound without repeating findViewById.
     */
    class ViewHolder {
        ImageView avatar;
        TextView username;
        TextView time;
        TextView communityName;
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

        TextView schoolName;

        ImageView more;
        ImageView view_more;

    }

    class Like {
        boolean isLike;
    }

    /**
     * Runs on a new thread because execute() performs a blocking network call, which Android does
     * not allow on the main thread. The query string carries a sign (MD5 of timestamp, access
     * token and a fixed salt), the encrypted token, the timestamp and the encrypted params, with
     * '%' replaced by '-' in both encrypted values. The body is closed unread, and an IOException
     * is only printed.
     */
    private void notifyServerUnLikeCount(final CommunityDynamic dynamic) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The user is read again on this thread instead of being passed in from the click
                // handler.
                User user = LoginCheck.getLoginedUser();
                String timestamp = new Date().getTime() + "";

                String basePath = "http://203.0.113.1/appServer/zhxyapp/society/SocietyDynamic/cancelLike?sign=";

                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                // With service id "u1" and post id 42 this builds {"userId":"u1","domainId":42},
                // with the id quoted and the post id left bare.
                String params = "{\"userId\":" + "\"" + user.getServiceId() + "\"" + "," + "\"domainId\"" + ":" + dynamic.getId() + "}";

                String urlPath = basePath + sign + "&accessToken=" + token + "&timestamp=" + timestamp + "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");

                try {
                    OkHttpUtils.post().url(urlPath).build().execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Builds the same signed request as notifyServerUnLikeCount, but sends it to the like
     * endpoint.
     */
    private void notifyServerLikeCount(final CommunityDynamic dynamic) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = LoginCheck.getLoginedUser();
                String timestamp = new Date().getTime() + "";

                String basePath = "http://203.0.113.1/appServer/zhxyapp/society/SocietyDynamic/like?sign=";

                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
                String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                String params = "{\"userId\":" + "\"" + user.getServiceId() + "\"" + "," + "\"domainId\"" + ":" + dynamic.getId() + "}";

                String urlPath = basePath + sign + "&accessToken=" + token + "&timestamp=" + timestamp + "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");

                try {
                    OkHttpUtils.post().url(urlPath).build().execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Swaps in a new list reference and redraws every row. The old list is no longer touched.
     */
    public void onDateChange(List<CommunityDynamic> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row in place instead of redrawing the whole list, and does nothing when the row
     * is scrolled out of view.
     */
    public void notifyDataSetChanged(ListView lv, int position) {
        int firstPosition = lv.getFirstVisiblePosition();
        int lastPosition = lv.getLastVisiblePosition();
        // 只刷新处于可见范围 firstPosition 和 lastPosition 之间的 position
        if (position >= firstPosition && position <= lastPosition) {
            // The child index is relative to the first visible row. For example, with row 10 first
            // on screen, position 12 is child 2.
            View view = lv.getChildAt(position - firstPosition);
            // Passing the existing child makes getView reuse its cached holder and update it in
            // place, so the returned view can be ignored.
            getView(position, view, lv);
        }
    }

    /**
     * 显示popWindow
     *
     * @param itemView
     */
    private void showItemPop(View itemView, final int item) {

        int xoff = 0;//控制popupwindow的显示位置
        int yoff = 0;

        //获取到显示控件在屏幕上的位置
        int[] location = new int[2];
        // location[0] receives the screen x and location[1] the screen y of the icon's top edge.
        itemView.getLocationOnScreen(location);
        //真实控件所在平行线上部 ＋ 控件高度
        int youV = location[1] + itemView.getHeight();

        // Converts 15 dp to pixels for the horizontal offset. The vertical offset is the icon's
        // bottom edge in screen coordinates.
        xoff = CustomTitlebar.dp2px(ContextUtil.getApplicationContext(), 15);
        yoff = youV;

        // The menu has only this one entry, so the click handler treats position 0 as delete.
        final List<PopModel> list = new ArrayList<>();
        PopModel item0 = new PopModel();
        item0.setItemDesc("删除");
        list.add(item0);

        PopCommon popCommon = new PopCommon(mActivity, list, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The dialog blocks both the back key and outside touches, so it closes only
                    // through one of its two buttons. Only the positive button calls
                    // deleteDynamics.
                    new CircleDialog.Builder(mActivity)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("此操作不可恢复，确定删除动态吗？")
                            .setPositive("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDynamics(item);
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    // Colours the destructive button red.
                                    params.textColor = Color.RED;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }

            @Override
            public void onDismiss() {

            }
        });

        popCommon.showPop(itemView, xoff, yoff);
    }

    /**
     * Shows the loading prompt, then sends a signed GET with sign, accessToken, timestamp and the
     * post id as ids. It reads the id from the list at the given index at send time.
     */
    private void deleteDynamics(final int position) {
        promptDialog.showLoading("删除中...");
        String timestamp = "" + System.currentTimeMillis();
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

        String getalldata = "http://203.0.113.1/appServer";
        String urlPath = getalldata + "/core/SocietyDynamic/delete";
        // Logs the URL with only the timestamp and ids, leaving out the sign and token.
        Logger.i("删除我发布的动态：" + urlPath + "?timestamp=" + timestamp + "&ids=" + data.get(position).getId());

        OkHttpUtils
                .get()
                .url(urlPath)
                .addParams("sign", sign)
                .addParams("accessToken", token)
                .addParams("timestamp", timestamp)
                .addParams("ids", "" + data.get(position).getId())
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is trimmed before use. An empty body or JSON that fails to
                        // parse gives null, and onResponse treats null as a failure.
                        String result = response.body().string().trim();
                        try {
                            if (StringUtils.isNullOrEmpty(result)) {
                                return null;
                            } else {
                                Logger.json(result);
                                Gson gson = new Gson();
                                Type type = new TypeToken<ReturnModel>() {
                                }.getType();
                                ReturnModel userModel = gson.fromJson(result, type);
                                return userModel;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("删除失败");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel userModel = (ReturnModel) response;
                        // A missing model and a model whose success flag is false are both
                        // reported as a failed delete, and the list stays as it was.
                        if (userModel == null || !userModel.success) { //请求失败
                            promptDialog.showError("删除失败");
                        } else{
                            promptDialog.showSuccess("删除成功");
                            // Removes by the index captured when the popup opened, then redraws
                            // every row so the later items move up.
                            data.remove(position);
                            CommunityMyDynamicAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
    }

}
