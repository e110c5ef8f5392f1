/*
 * Shows topic content entries as cards in a RecyclerView: text, a photo grid, an optional link
 * preview, the poster's name, time and school, and like, comment and share buttons.
 * onBindViewHolder builds each row from one TopicContentBean in datas, but a bind that carries
 * payloads only redraws the like icon and count. Tapping like changes the bean's like state at
 * once and posts a TopicContentEvent on EventBus. It then sends a signed, encrypted request from a
 * background thread. Tapping the card or the comment button opens DiscoverCommentActivity with the
 * bean, and share opens ShareActivity.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.activity.DiscoverCommentActivity;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.discover.model.TopicLike;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.TopicContentEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DiscoverDetailAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Backing list, read by position in every bind and in the click handlers. Replacing it goes
     * through onDataChanged so the rows are redrawn.
     */
    private List<TopicContentBean> datas;

    /**
     * Value sent to the server as the like flag: the click handler sets 1 when liking and 0 when
     * unliking, and the request thread reads it afterwards. There is one field for the whole
     * adapter, not one per row.
     */
    private int likeStatus = 0;

    /**
     * Handed to every photo grid, so picture taps are handled by whoever created the adapter.
     */
    private BGANinePhotoLayout.Delegate mDelegate;

    public DiscoverDetailAdapter(Context context, List<TopicContentBean> datas, BGANinePhotoLayout.Delegate mDelegate) {
        this.context = context;
        this.datas = datas;
        this.mDelegate = mDelegate;
    }

    /**
     * Keeps the new list by reference and redraws every row.
     */
    public void onDataChanged(List<TopicContentBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row gets its layout params.
        View rootView= LayoutInflater.from(context).inflate(R.layout.item_discover_detail,parent,false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position, List<Object> payloads) {
        // Empty payloads mean a full rebind. Any payload, whatever it contains, is treated as a
        // like-only update, which skips the image loads and the link preview.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }else{
            TopicContentBean itemBean=datas.get(position);
            if (itemBean.isLike()){
                ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
            }else{
                ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
            }
            ((ViewHolder) holder).tvLike.setText(""+itemBean.getLikeCount());
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        // onCreateViewHolder only ever creates this ViewHolder type, and only rows of that type
        // are bound.
        if (holder instanceof ViewHolder){
            final TopicContentBean itemBean = datas.get(position);
            // Null or empty content hides the text view, so it takes no space in the card.
            if (!StringUtils.isNullOrEmpty(itemBean.getContent())) {
                ((ViewHolder) holder).tvContent.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvContent.setText(StringUtils.replaceLine(itemBean.getContent()));
            } else {
                ((ViewHolder) holder).tvContent.setVisibility(View.GONE);
            }

            // The grid shows only when there is at least one picture; a null list and an empty
            // list both hide it.
            if (itemBean.getPictureList() != null && itemBean.getPictureList().size() > 0) {
                ((ViewHolder)holder).bgaPhoto.setVisibility(View.VISIBLE);
                final ArrayList<String> gridPhotos = itemBean.getPictureList();
                ((ViewHolder)holder).bgaPhoto.setDelegate(mDelegate);
                ((ViewHolder)holder).bgaPhoto.setData(gridPhotos);
            } else {
                ((ViewHolder)holder).bgaPhoto.setVisibility(View.GONE);
            }
            // Items of type 424 get a link preview card. TextCrawler fetches the preview for
            // itemBean.getUrl() asynchronously and onPos fills it in later.
            if (itemBean.getType()== 424){
                ((ViewHolder)holder).urlView.setVisibility(View.VISIBLE);
                TextCrawler textCrawler=new TextCrawler();
                textCrawler.makePreview(new LinkPreviewCallback() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onPos(final SourceContent sourceContent, boolean b) {
                        // The preview may arrive after this holder was recycled for another row,
                        // or after the screen closed. The position check keeps a late result off
                        // the wrong row, and the cast assumes context is an Activity.
                        if (context == null || holder.getAdapterPosition() != position || ((Activity) context).isDestroyed()){
                            return;
                        }
                        List<String> images=sourceContent.getImages();
                        if (images!=null){
                            // Only the first image found on the page becomes the logo. With no
                            // images the logo view is left untouched.
                            if (images.size()>0)
                            Glide.with(context).load(images.get(0)).into(((ViewHolder)holder).ivUrlLogo);
                        }
                        ((ViewHolder)holder).tvUrlName.setText(sourceContent.getTitle());
                        ((ViewHolder)holder).urlView.setOnClickListener(new OnMultiClickListener() {
                            @Override
                            public void onMultiClick(View view) {
                                // Opens the link in the in-app web view, titled with the page
                                // title from the preview.
                                Intent webIntent=new Intent(context, NotificationWebviewActivity.class);
                                webIntent.putExtra("url",itemBean.getUrl());
                                webIntent.putExtra("title",sourceContent.getTitle());
                                context.startActivity(webIntent);
                            }
                        });
                    }
                },itemBean.getUrl());
            }else{
                ((ViewHolder)holder).urlView.setVisibility(View.GONE);
            }
            // A null user hides the whole poster block.
            User user=itemBean.getUser();
            if (user!=null){
                ((ViewHolder)holder).userView.setVisibility(View.VISIBLE);
                Glide.with(context).load(user.getAvatarFilePath()).into(((ViewHolder)holder).ivUserAvatar);

                // Builds the poster line from three styled pieces, each at size 12: a
                // light-colored prefix and suffix around the display name, which is in the primary
                // color.
                TextParser textParser=new TextParser();
                textParser.append("由 ",12,context.getResources().getColor(R.color.font_color_light));
                textParser.append(user.getDisplayName(),12,context.getResources().getColor(R.color.colorPrimary));
                textParser.append(" 发布",12,context.getResources().getColor(R.color.font_color_light));
                textParser.parse(((ViewHolder)holder).tvUserName);
                ((ViewHolder)holder).tvUserTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(itemBean.getAddTime(),"yyyy-MM-dd HH:mm:ss")));
                ((ViewHolder)holder).tvDw.setText(user.getSchoolName());
            }else{
                ((ViewHolder)holder).userView.setVisibility(View.GONE);
            }
            // Type 423 items show tvDoc; every other type hides it.
            if (itemBean.getType() == 423){
                ((ViewHolder)holder).tvDoc.setVisibility(View.VISIBLE);
            }else{
                ((ViewHolder)holder).tvDoc.setVisibility(View.GONE);
            }
            // Same icon and count drawing as the payload path above, so a full bind and a
            // like-only update show the same thing.
            if (itemBean.isLike()){
                ((ViewHolder)holder).ivLike.setImageResource(R.mipmap.icon_liked2);
            }else{
                ((ViewHolder)holder).ivLike.setImageResource(R.mipmap.icon_like2);
            }
            ((ViewHolder)holder).tvLike.setText(""+itemBean.getLikeCount());

            ((ViewHolder)holder).rlLike.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // The toggle runs inside the LoginCheck callback rather than directly on the
                    // tap.
                    LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                        @Override
                        public void callBack() {
                            // The bean and the row are changed before the request is sent. The
                            // count moves through deleteLikeCount or addLikeCount and is then
                            // redrawn from the bean.
                            if (itemBean.isLike()){
                                likeStatus = 0;
                                itemBean.deleteLikeCount();
                                ((ViewHolder)holder).ivLike.setImageResource(R.mipmap.icon_like2);
                                ((ViewHolder)holder).tvLike.setText(""+itemBean.getLikeCount());
                            } else {
                                likeStatus = 1;
                                itemBean.addLikeCount();
                                ((ViewHolder)holder).ivLike.setImageResource(R.mipmap.icon_liked2);
                                ((ViewHolder)holder).tvLike.setText(""+itemBean.getLikeCount());
                            }
                            // Publishes the same bean object, so subscribers see the updated like
                            // state and count.
                            EventBus.getDefault().post(new TopicContentEvent(2,0,itemBean));
                            // Signing, encryption and the request setup all run off the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    User getUser=LoginCheck.getLoginedUser();
                                    // The millisecond timestamp is sent as the timestamp parameter
                                    // and also starts the signed string.
                                    String netTime=""+new Date().getTime();
                                    // The signature input is the timestamp, then the access token,
                                    // then a fixed salt, hashed with MD5. Changing the order
                                    // changes the signature.
                                    String beforeSign=netTime+ SessionManager.getInstance().getAccessToken()+"YOUR_SIGN_SALT";
                                    String sign= Md5Code.createMd5Code(beforeSign);

                                    // Every '%' in the encrypted token is replaced with '-' before
                                    // it goes into the query string; the params value gets the
                                    // same treatment below.
                                    String accessToken= PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%","-");

                                    // Request payload: the content id, the logged-in user's
                                    // service id and likeStatus. It is serialized to JSON and then
                                    // encrypted.
                                    TopicLike upLike=new TopicLike();
                                    upLike.setModelId(itemBean.getId());
                                    upLike.setUserId(getUser.getServiceId());
                                    upLike.setLike(likeStatus);
                                    String requestText=new Gson().toJson(upLike);
                                    String encryptReq = PasswordEncryptor.encrypt(requestText).replaceAll("%","-");
                                    // Every value travels as a query parameter of a POST with no
                                    // body.
                                    String url = "http://203.0.113.1/wds-zhxy-appServer/zhxyapp/topic/like/content" +"?sign="+ sign + "&accessToken=" + accessToken + "&timestamp=" + netTime + "&params="+encryptReq;

                                    OkHttpUtils.post()
                                            .url(url)
                                            .build()
                                            .execute(new Callback<ReturnModel>() {
                                                @Override
                                                public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                                                    // The raw body is trimmed before Gson parses it into
                                                    // ReturnModel.
                                                    String responseText=response.body().string().trim();
                                                    return new Gson().fromJson(responseText,ReturnModel.class);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    // Failures are only printed; the like state already
                                                    // shown on screen is not changed.
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onResponse(ReturnModel response, int id) {
                                                    Logger.i(response.toString());
                                                }
                                            });
                                }
                            }).start();
                        }
                    });
                }
            });

            ((ViewHolder)holder).tvComment.setText(""+itemBean.getCommentCount());
            ((ViewHolder)holder).rlComment.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(context, DiscoverCommentActivity.class);
                    Bundle bundle = new Bundle();
                    // The bean is read from datas at tap time by the bound position, and the cast
                    // requires it to be Serializable to travel in the Intent.
                    bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", (Serializable) datas.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder)holder).rlShare.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    // The shared text is a single string resource, the same for every item.
                    String shareText = context.getString(R.string.download_text);

                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                    intent.putExtra("ShareActivity.SHARE_CONTENT", shareText);
                    context.startActivity(intent);
                }
            });

            // Tapping elsewhere on the card opens the same comment screen as the comment button.
            holder.itemView.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    Intent intent = new Intent(context, DiscoverCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", (Serializable) datas.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas!=null ? datas.size():0;
    }

    class ViewHolder extends  RecyclerView.ViewHolder{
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
            // ButterKnife.bind fills the annotated fields from the row view by id.
            ButterKnife.bind(this, view);
        }
    }

}
