/*
 * Binds each TopicContentBean to an item_discover_manager row: the topic's logo and titles, the
 * post text, a photo grid, an optional link preview card, a publisher line and like, comment and
 * share controls. Every bind rewires click listeners on the recycled views. Most taps only open
 * another activity with the item or its topic attached. The like tap is the one that talks to the
 * server: it flips the icon and count on the spot, then a worker thread posts a signed, encrypted
 * request. The likeStatus field carries the chosen state from the click callback to that thread.
 */
package net.calralix.wisdomcampus.discover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class DiscoverManagerAdapter extends BaseQuickAdapter<TopicContentBean,BaseViewHolder> {
    /**
     * Handed to every photo grid, so taps on pictures are handled by whoever built the adapter.
     */
    private BGANinePhotoLayout.Delegate mDelegate;
    private Activity mActivity;
    /**
     * One field shared by all rows rather than kept per item; the like callback writes it just
     * before starting the thread that reads it into the request.
     */
    private int likeStatus; //0取消点赞 1点赞

    public DiscoverManagerAdapter(@Nullable List<TopicContentBean> data, Activity activity,
                                  BGANinePhotoLayout.Delegate delegate) {
        // All rows use one layout, so every optional part is shown or hidden on each bind.
        super(R.layout.item_discover_manager, data);
        // The activity is used for Glide, colors, strings and every startActivity call, so the
        // adapter must not outlive it.
        this.mActivity = activity;
        this.mDelegate = delegate;
    }

    /**
     * 实现基类的抽象方法，用来填充item项布局的内容
     */
    @Override
    protected void convert(final BaseViewHolder helper,final TopicContentBean item) {
        // Registers the delete icon with the base adapter, so its taps go to the item-child click
        // listener the caller sets rather than being handled here.
        helper.addOnClickListener(R.id.iv_delete);
        //handle page details
        Glide.with(mActivity).load(item.getTopicId().getLogoImage()).into((ImageView)helper.getView(R.id.iv_logo));
        helper.setText(R.id.tv_name,item.getTopicId().getTitle());
        helper.setText(R.id.tv_desc,item.getTopicId().getSubTitle());
        //handle content
        if(!StringUtils.isNullOrEmpty(item.getContent())){
            helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
            ((TextView)helper.getView(R.id.tv_content)).setText(StringUtils.replaceLine(item.getContent()));
        }else {
            helper.getView(R.id.tv_content).setVisibility(View.GONE);
        }

        //handle photo
        if(item.getPictureList() != null &&  item.getPictureList().size() > 0)
        {
            // An empty list is treated like null and the grid is hidden.
            final ArrayList<String> pictures = item.getPictureList();
            helper.getView(R.id.bga_photo).setVisibility(View.VISIBLE);
            ((BGANinePhotoLayout)helper.getView(R.id.bga_photo)).setDelegate(mDelegate);
            ((BGANinePhotoLayout)helper.getView(R.id.bga_photo)).setData(pictures);
        }else {
            helper.getView(R.id.bga_photo).setVisibility(View.GONE);
        }

        //topic logo opens the topic details
        helper.getView(R.id.iv_logo).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Only the topic is passed on, not the post, so the detail screen receives
                // item.getTopicId() under this key.
                Intent intent = new Intent(mActivity,DiscoverDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverDetailActivity.GALLERY_BEAN", item.getTopicId());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });

        //handle url
        if(item.getType() == 424){
            // Only items of type 424 get a preview card; any other type hides it, and the preview
            // is fetched again on every bind.
            helper.getView(R.id.url_view).setVisibility(View.VISIBLE);
            // Captured now so the async callback can tell whether this holder has since been bound
            // to another position.
            final int position = helper.getLayoutPosition();
            TextCrawler textCrawler = new TextCrawler();
            textCrawler.makePreview(new LinkPreviewCallback() {
                @Override
                public void onPre() {

                }

                @Override
                public void onPos(final SourceContent sourceContent, boolean b) {
                    // Drops the result if the holder now shows a different row or the activity is
                    // gone; loading into a destroyed activity with Glide would fail.
                    if (helper.getLayoutPosition() != position || mActivity.isDestroyed()) {
                        return;
                    }
                    // Only the first crawled image is used; with no images the logo view keeps
                    // whatever it already showed.
                    List<String> images = sourceContent.getImages();
                    if(images != null && images.size() > 0){
                        Glide.with(mActivity).load(images.get(0)).into((ImageView)helper.getView(R.id.iv_url_logo));
                    }
                    ((TextView)helper.getView(R.id.tv_url_name)).setText(sourceContent.getTitle());
                    // The card's tap target is set only once the preview arrives; it opens the
                    // item's own URL, titled with the crawled page title.
                    helper.getView(R.id.url_view).setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            Intent intent = new Intent(mActivity, NotificationWebviewActivity.class);
                            intent.putExtra("url",item.getUrl());
                            intent.putExtra("title",sourceContent.getTitle());
                            mActivity.startActivity(intent);
                        }
                    });
                }
            }, item.getUrl());
        }else {
            helper.getView(R.id.url_view).setVisibility(View.GONE);
        }

        //user
        User user = item.getUser();
        // A post with a user shows the publisher area; iv_user_avatar gets the avatar, while
        // rc_user_avatar and tv_user_name are set to GONE here.
        if(user != null){
            helper.getView(R.id.user_view).setVisibility(View.VISIBLE);
            helper.getView(R.id.rc_user_avatar).setVisibility(View.GONE);
            helper.getView(R.id.tv_user_name).setVisibility(View.GONE);
            Glide.with(mActivity).load(user.getAvatarFilePath()).into((ImageView) helper.getView(R.id.iv_user_avatar));
            TextParser parser = new TextParser();
            // The three segments form one line, for example "由 Alice 发布", all at size 12 with only
            // the name in the primary color.
            parser.append("由 ",12, mActivity.getResources().getColor(R.color.font_color_light));
            parser.append(user.getDisplayName(),12, mActivity.getResources().getColor(R.color.colorPrimary));
            parser.append(" 发布",12, mActivity.getResources().getColor(R.color.font_color_light));
            parser.parse((TextView) helper.getView(R.id.tv_user_name));
            ((TextView)helper.getView(R.id.tv_user_time)).setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(item.getAddTime(),"yyyy-MM-dd HH:mm:ss")));
        }else{
            helper.getView(R.id.user_view).setVisibility(View.GONE);
        }


        // Items of type 423 show the tv_doc marker; all others hide it.
        if(item.getType() == 423){
            helper.getView(R.id.tv_doc).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.tv_doc).setVisibility(View.GONE);
        }
        //handle like
        if(item.isLike()){
            ((ImageView)helper.getView(R.id.iv_like)).setImageResource(R.mipmap.icon_liked2);
        }else{
            ((ImageView)helper.getView(R.id.iv_like)).setImageResource(R.mipmap.icon_like2);
        }
        ((TextView)helper.getView(R.id.tv_like)).setText("" + item.getLikeCount());
        // Tapping like flips the current state; the icon and count are set both at bind time and
        // again here.
        helper.getView(R.id.rl_like).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The body runs only through LoginCheck's callback, after the login check passes.
                LoginCheck.checkLogin(mActivity, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // Local state changes first, so the UI updates before the server answers;
                        // none of the request callbacks below revert it.
                        if (item.isLike()) {
                            likeStatus = 0;
                            item.deleteLikeCount();
                            ((ImageView) helper.getView(R.id.iv_like)).setImageResource(R.mipmap.icon_like2);
                            ((TextView) helper.getView(R.id.tv_like)).setText("" + item.getLikeCount());
                        } else {
                            likeStatus = 1;
                            item.addLikeCount();
                            ((ImageView) helper.getView(R.id.iv_like)).setImageResource(R.mipmap.icon_liked2);
                            ((TextView) helper.getView(R.id.tv_like)).setText("" + item.getLikeCount());
                        }
                        // The request is built on a new thread; OkHttpUtils then runs the call
                        // itself and reports to the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                User user = LoginCheck.getLoginedUser();
                                // Milliseconds since the epoch as a string; the same value goes
                                // into both the signature and the query.
                                final String timestamp = new Date().getTime() + "";
                                // The signature is the MD5 of the timestamp, the raw access token
                                // and a fixed salt, concatenated in that order.
                                final String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                                // Every '%' in the encrypted token becomes '-' before it is placed
                                // in the URL; the params value below gets the same treatment.
                                final String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                                TopicLike topicLike = new TopicLike();
                                topicLike.setModelId(item.getId());
                                topicLike.setUserId(user.getServiceId());
                                // Sends the likeStatus chosen above: 0 for the unlike branch, 1
                                // for the like branch.
                                topicLike.setLike(likeStatus);
                                String params = PasswordEncryptor.encrypt(new Gson().toJson(topicLike)).replaceAll("%", "-");
                                // All four values travel as query parameters of a POST that has no
                                // body.
                                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/content?" + "sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&params=" + params;
                                OkHttpUtils.post().url(url).build().execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        // The body is trimmed and parsed as a ReturnModel, which
                                        // is the object onResponse receives and casts.
                                        String repString = response.body().string().trim();
                                        return new Gson().fromJson(repString, ReturnModel.class);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Failures are only printed, so the user gets no feedback
                                        // and the count stays changed.
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        Logger.i(((ReturnModel) response).toString());
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });

        //handle comment
        ((TextView)helper.getView(R.id.tv_comment)).setText("" + item.getCommentCount());
        // Shows the comment count from the item; tapping it opens the comment screen with the
        // whole post.
        helper.getView(R.id.rl_comment).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent(mActivity,DiscoverCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", item);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });

        //handle share
        helper.getView(R.id.rl_share).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The shared text is always the app's fixed download string, type 1, whatever the
                // post contains.
                String shareContent = mActivity.getString(R.string.download_text);
                Intent intent = new Intent(mActivity, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE",1);
                intent.putExtra("ShareActivity.SHARE_CONTENT",shareContent);
                mActivity.startActivity(intent);
            }
        });

        // Tapping anywhere else on the row opens the same comment screen as the comment button.
        helper.getView(R.id.item_view).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent(mActivity,DiscoverCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", item);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
    }
}
