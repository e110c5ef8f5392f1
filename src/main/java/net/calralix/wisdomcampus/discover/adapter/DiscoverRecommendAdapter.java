/*
 * Shows a feed of topic posts in a RecyclerView, with one item_discover_recommend row per
 * TopicContentBean in beans. Binding fills each row from its bean: topic logo and titles, text, a
 * photo grid, an optional link preview fetched asynchronously, an author line, a document marker,
 * like and comment counts, and click handlers that open the detail, comment, web and share
 * screens. A like tap changes the bean and the row at once, then sends the new state to the server
 * from a new thread. The overflow menu offers reporting, and deletion for the author, which posts
 * the bean to the server and removes it from beans on success. Both network paths sign requests
 * with an MD5 of timestamp, access token and a fixed suffix, and announce changes through EventBus
 * TopicContentEvent posts.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentActivity;
import net.calralix.wisdomcampus.discover.activity.DiscoverDetailActivity;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.discover.model.TopicLike;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.SafeReport;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.TopicContentEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.ReportUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DiscoverRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, Glide loads, resources and starting activities. mActivity serves the
     * popups, the dialogs and the destroyed check in the link preview callback.
     */
    Context context;
    /**
     * Backing list, held by reference. deleteContent removes from it directly, so a caller sharing
     * this list sees that removal.
     */
    List<TopicContentBean> beans;
    FragmentActivity mActivity;
    private BGANinePhotoLayout.Delegate mDelegate;

    /**
     * Like value sent by the most recent tap: 1 to like, 0 to unlike. It is shared by all rows and
     * read later on the request thread, not captured per tap.
     */
    int likeStatus;

    public DiscoverRecommendAdapter(FragmentActivity activity, Context context, List<TopicContentBean> beans, BGANinePhotoLayout.Delegate delegate) {
        this.context = context;
        this.beans = beans;
        this.mActivity = activity;
        this.mDelegate = delegate;
    }

    /**
     * Replaces the list reference and redraws every row; no difference between the old and new
     * lists is computed.
     */
    public void onDataChanged(List<TopicContentBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_discover_recommend, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {//payloads为空， 说明是初始化伴随的事件
            onBindViewHolder(holder, position);
        }else{
            TopicContentBean itemBean = beans.get(position);
            if(itemBean.isLike()){
                ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
            }else{
                ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
            }
            ((ViewHolder) holder).tvLike.setText(""+itemBean.getLikeCount());
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every view whose visibility depends on the bean is set both ways below. A recycled
        // holder still carries the state of the row it showed before.
        final TopicContentBean itemBean = beans.get(position);
        Glide.with(context)
                .load(itemBean.getTopicId().getLogoImage())
                .into(((ViewHolder) holder).ivLogo);
        ((ViewHolder) holder).tvName.setText(itemBean.getTopicId().getTitle());
        ((ViewHolder) holder).tvDesc.setText(itemBean.getTopicId().getSubTitle());
        // Null or empty content hides the text view entirely rather than leaving a blank line.
        // StringUtils.replaceLine is applied to the text that is shown.
        if (!StringUtils.isNullOrEmpty(itemBean.getContent())) {
            ((ViewHolder) holder).tvContent.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).tvContent.setText(StringUtils.replaceLine(itemBean.getContent()));
        } else {
            ((ViewHolder) holder).tvContent.setVisibility(View.GONE);
        }
        // The grid is shown only for a non-null, non-empty picture list. The shared delegate
        // handles taps on its photos.
        if (itemBean.getPictureList() != null && itemBean.getPictureList().size() > 0) {
            ArrayList<String> photos = itemBean.getPictureList();
            ((ViewHolder) holder).bgaPhoto.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).bgaPhoto.setDelegate(mDelegate);
            ((ViewHolder) holder).bgaPhoto.setData(photos);
        } else {
            ((ViewHolder) holder).bgaPhoto.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).ivLogo.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Opens the topic detail screen with the bean's topic object as a serializable
                // extra.
                Intent intent = new Intent(context, DiscoverDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverDetailActivity.GALLERY_BEAN", itemBean.getTopicId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        ((ViewHolder) holder).ivMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // position is the value captured at bind time, not a fresh adapter position.
                showItemPop(v, position, itemBean);
            }
        });

        if (itemBean.getType() == 424) {//链接
            ((ViewHolder) holder).urlView.setVisibility(View.VISIBLE);
            // A new crawler on each bind fetches a preview for the bean's url, and the result
            // arrives later in onPos.
            TextCrawler textCrawler = new TextCrawler();
            textCrawler.makePreview(new LinkPreviewCallback() {
                @Override
                public void onPre() {
                }

                @Override
                public void onPos(final SourceContent sourceContent, boolean b) {
                    // By the time the preview arrives, the holder may have been rebound to another
                    // row or the activity may have closed. In either case the result is dropped,
                    // so it cannot overwrite another post or load into a finished activity.
                    if (holder.getAdapterPosition() != position || mActivity.isDestroyed()) {
                        return;
                    }
                    List<String> images = sourceContent.getImages();
                    // Only the first preview image is used. With none, ivUrlLogo keeps whatever
                    // image it had before.
                    if (images != null && images.size() > 0) {
                        Glide.with(context)
                                .load(images.get(0))
                                .into(((ViewHolder) holder).ivUrlLogo);
                    }
                    ((ViewHolder) holder).tvUrlName.setText(sourceContent.getTitle());
                    ((ViewHolder) holder).urlView.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            // The web screen gets the bean's own url, and the crawled page title
                            // as its title.
                            Intent intent = new Intent(context, NotificationWebviewActivity.class);
                            intent.putExtra("url", itemBean.getUrl());
                            intent.putExtra("title", sourceContent.getTitle());
                            context.startActivity(intent);
                        }
                    });
                }
            }, itemBean.getUrl());
        } else {
            ((ViewHolder) holder).urlView.setVisibility(View.GONE);
        }

        // A post without a user hides the whole author row: avatar, name, time and school.
        User user = itemBean.getUser();
        if (user != null) {
            ((ViewHolder) holder).userView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(user.getAvatarFilePath())
                    .into(((ViewHolder) holder).ivUserAvatar);
            // Builds the text "by <name> posted", with the name in the primary color and the
            // surrounding words in the light font color, all at size 12.
            TextParser parser = new TextParser();
            parser.append("由 ", 12, context.getResources().getColor(R.color.font_color_light));
            parser.append(user.getDisplayName(), 12, context.getResources().getColor(R.color.colorPrimary));
            parser.append(" 发布", 12, context.getResources().getColor(R.color.font_color_light));
            // After this, addTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown through
            // DateUtils.friendlyDate2, and tvDw shows the author's school name.
            parser.parse(((ViewHolder) holder).tvUserName);
            ((ViewHolder) holder).tvUserTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(itemBean.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
            ((ViewHolder) holder).tvDw.setText(user.getSchoolName());
        } else {
            ((ViewHolder) holder).userView.setVisibility(View.GONE);
        }

        if(itemBean.getType() == 423){//文档
            ((ViewHolder) holder).tvDoc.setVisibility(View.VISIBLE);
        }else{
            ((ViewHolder) holder).tvDoc.setVisibility(View.GONE);
        }

        // Sets the same like icon and count as the payload path above, so a change to one should
        // be mirrored in the other.
        if(itemBean.isLike()){
            ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
        }else{
            ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
        }
        ((ViewHolder) holder).tvLike.setText(String.format("%s", itemBean.getLikeCount()));
        ((ViewHolder) holder).rlLike.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The toggle runs inside the lambda given to LoginCheck.checkLogin. The bean and
                // row change before any server reply: a liked post becomes unliked with its count
                // lowered by deleteLikeCount, and an unliked post the reverse.
                LoginCheck.checkLogin(context, () -> {
                    if(itemBean.isLike()){
                        likeStatus = 0;
                        itemBean.deleteLikeCount();
                        ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
                        ((ViewHolder) holder).tvLike.setText(String.format("%s", itemBean.getLikeCount()));
                    }else{
                        likeStatus = 1;
                        itemBean.addLikeCount();
                        ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
                        ((ViewHolder) holder).tvLike.setText(String.format("%s", itemBean.getLikeCount()));
                    }
                    // Posts the same bean object that was just changed, so receivers see its
                    // updated like state and count.
                    EventBus.getDefault().post(new TopicContentEvent(0, 0, itemBean));
                    //请求接口
                    new Thread(() -> {
                        // The user's service id is read without a null check, so this path relies
                        // on a user being logged in.
                        User loginedUser = LoginCheck.getLoginedUser();
                        // Milliseconds since the epoch. The same value is hashed into sign and
                        // sent as timestamp.
                        String timestamp = "" + (new Date().getTime());
                        // sign is the MD5 of timestamp, raw access token and a fixed suffix,
                        // joined in that order. The token is hashed unencrypted, while its
                        // encrypted form is what gets sent.
                        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "<sign-salt>");
                        // Every % in the encrypted token is replaced by -, and the same is done to
                        // the encrypted params below, before they go into the query string.
                        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                        TopicLike like = new TopicLike();
                        like.setModelId(itemBean.getId());
                        like.setUserId(loginedUser.getServiceId());
                        like.setLike(likeStatus);
                        // The like request carries all values in the query string of a POST.
                        // deleteContent sends the same kind of values as form parameters instead.
                        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/content?sign=" + sign + "&accessToken=" + accessToken +
                                "&timestamp=" + timestamp + "&params=" + PasswordEncryptor.encrypt(new Gson().toJson(like)).replaceAll("%", "-");
                        OkHttpUtils
                                .post()
                                .url(url)
                                .build()
                                .execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        String json = response.body().string();
                                        json = json.trim();
                                        // Whitespace around the body is trimmed before Gson maps
                                        // it to ReturnModel.
                                        return new Gson().fromJson(json, ReturnModel.class);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        // The reply is only logged, and the row keeps its toggled
                                        // state whatever the server answered.
                                        ReturnModel returnModel = (ReturnModel) response;
                                        Logger.i(returnModel.toString());
                                    }
                                });
                    }).start();
                });
            }
        });
        ((ViewHolder) holder).tvComment.setText(String.format("%s", itemBean.getCommentCount()));
        ((ViewHolder) holder).rlComment.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, DiscoverCommentActivity.class);
                Bundle bundle = new Bundle();
                // The comment screen receives the bean found at the bind-time position, read from
                // beans at click time.
                bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", beans.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        ((ViewHolder) holder).rlShare.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Shares the app's download_text string with share type 1, not any content from
                // this post.
                String shareContent = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", shareContent);
                context.startActivity(intent);
            }
        });
        // A tap anywhere else on the row opens the same comment screen as the comment button.
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, DiscoverCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", beans.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return beans != null ? beans.size() : 0;
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor through the matching ViewBinding
     * class, so each id must exist in item_discover_recommend.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_logo)
        ImageView ivLogo;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.iv_more)
        ImageView ivMore;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.bga_photo)
        BGANinePhotoLayout bgaPhoto;
        @BindView(R.id.tv_dw)
        TextView tvDw;
        @BindView(R.id.iv_like)
        ImageView ivLike;
        @BindView(R.id.tv_like)
        TextView tvLike;
        @BindView(R.id.rl_like)
        RelativeLayout rlLike;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.rl_comment)
        RelativeLayout rlComment;
        @BindView(R.id.rl_share)
        RelativeLayout rlShare;
        @BindView(R.id.iv_url_logo)
        ImageView ivUrlLogo;
        @BindView(R.id.tv_url_name)
        TextView tvUrlName;
        @BindView(R.id.url_view)
        RelativeLayout urlView;
        @BindView(R.id.iv_user_avatar)
        ImageView ivUserAvatar;
        @BindView(R.id.tv_user_name)
        TextView tvUserName;
        @BindView(R.id.tv_user_time)
        TextView tvUserTime;
        @BindView(R.id.user_view)
        RelativeLayout userView;
        @BindView(R.id.tv_doc)
        TextView tvDoc;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Shows an overflow menu just below the anchor view w, 15dp from the left edge. For example,
     * an anchor whose top is 400px down the screen and whose height is 60px puts the menu at y
     * 460. "Report" is always entry 0. "Delete" is added as entry 1 only when a logged-in user's
     * service id equals the author's, so case 1 below can be reached only by the author.
     */
    private void showItemPop(View w, final int itemPostition, final TopicContentBean itemBean) {
        int[] location = new int[2];
        w.getLocationOnScreen(location);
        int x = CustomTitlebar.dp2px(context, 15);
        int y = location[1] + w.getHeight();
        PopModel item1 = new PopModel();
        item1.setItemDesc("举报");
        List<PopModel> popModels = new ArrayList<>();
        popModels.add(item1);
        User loginedUser = LoginCheck.getLoginedUser();
        if (loginedUser != null && itemBean.getUser() != null && loginedUser.getServiceId().equals(itemBean.getUser().getServiceId())) {
            PopModel item2 = new PopModel();
            item2.setItemDesc("删除");
            popModels.add(item2);
        }
        new PopCommon(mActivity, popModels, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Overrides getView only to set the text color of each default list row.
                        ArrayAdapter<String> reportTypeAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1) {
                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                TextView textView = (TextView) super.getView(position, convertView, parent);
                                textView.setTextColor(mActivity.getResources().getColor(R.color.normal_font_color));
                                return textView;
                            }
                        };
                        reportTypeAdapter.add("泄露隐私");
                        reportTypeAdapter.add("人身攻击");
                        reportTypeAdapter.add("淫秽色情");
                        reportTypeAdapter.add("垃圾广告");
                        reportTypeAdapter.add("敏感信息");
                        reportTypeAdapter.add("其他");

                        ListView listView = new ListView(mActivity);
                        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Converts 8dp to pixels with rounding. At density 2.0, 8 * 2 + 0.5 =
                        // 16.5, which the cast makes 16.
                        int padding = (int) (8 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
                        listView.setPadding(0, padding, 0, padding);
                        listView.setDividerHeight(0);
                        listView.setAdapter(reportTypeAdapter);
                        final MaterialDialog dialog = new MaterialDialog(mActivity)
                                .setTitle("选择举报原因")
                                .setContentView(listView)
                                .setCanceledOnTouchOutside(true);
                        dialog.show();
                        // pot is the chosen row. The report gets that reason text, the table name
                        // tb_topic_content and the id of the bean at the menu's item position, and
                        // then the dialog closes.
                        listView.setOnItemClickListener((paren, view1, pot, id1) -> {
                            SafeReport report = new SafeReport();
                            report.setAddTime(new Date());
                            report.setReason(reportTypeAdapter.getItem(pot).intern());
                            report.setResourceName("tb_topic_content");
                            report.setResourceId("" + beans.get(itemPostition).getId());
                            ReportUtils.report(mActivity, report);
                            dialog.dismiss();
                        });
                        break;
                    case 1:
                        // Asks for confirmation in a dialog that only its buttons can close. Only
                        // the red positive button calls deleteContent.
                        new CircleDialog.Builder(mActivity)
                                .setWidth(0.7f)
                                .setText("删除无法撤销？")
                                .setPositive("删除", new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        deleteContent(itemBean);
                                    }
                                })
                                .configPositive(new ConfigButton() {
                                    @Override
                                    public void onConfig(ButtonParams params) {
                                        params.textColor = Color.RED;
                                    }
                                })
                                .setNegative("取消", null)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .show();
                        break;
                }
            }

            @Override
            public void onDismiss() {
            }
        }).showPop(w, x, y);
    }

    /**
     * Posts a delete request for bean. On a reply with status 200 and success set, it removes the
     * bean from beans, redraws the list and posts a TopicContentEvent. The whole bean is sent as
     * encrypted JSON, with the same sign and timestamp scheme as the like request but as form
     * parameters.
     */
    final void deleteContent(TopicContentBean bean) {
        String timestamp = "" + (new Date().getTime());
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "<sign-salt>");
        String params = PasswordEncryptor.encrypt(new Gson().toJson(bean)).replaceAll("%", "-");
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/delete")
                .addParams("params", params)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .build()
                .execute(new Callback<ReturnModel>() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string();
                        // The raw body is logged before parsing.
                        Logger.i(json);
                        return new Gson().fromJson(json, new TypeToken<ReturnModel>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast and leaves beans unchanged.
                        ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ReturnModel response, int id) {
                        if (response.getStatus() == 200 && response.isSuccess()) {
                            ToastUtils.makeToast(context, "删除成功！");
                            // Removal finds the bean through the List's equality lookup. A full
                            // redraw follows because the row's index is not tracked here.
                            beans.remove(bean);
                            notifyDataSetChanged();
                            // Posted with 2 as the second argument, where the like toggle posts 0.
                            EventBus.getDefault().post(new TopicContentEvent(0, 2, bean));
                        } else {
                            ToastUtils.makeToast(context, "删除失败！");
                        }
                    }
                });
    }
}
