/*
 * Shows topic posts (`TopicContentBean`) as rows of a `RecyclerView` and handles each row's
 * actions. A full bind fills the topic header, text, picture grid, optional link preview, author
 * line and counters, and installs click listeners that open detail, comment, web or share screens.
 * A like toggles state locally, posts a `TopicContentEvent`, then sends a signed request on a new
 * thread. The overflow popup offers reporting and, to the post's author, deletion. The list given
 * to the constructor or `onDataChanged` is held by reference, and a successful deletion removes
 * the bean from it in place.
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

public class DiscoverAttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, Glide loads, string and colour lookups, and starting activities.
     */
    private Context context;
    /**
     * Backing list held by reference, not copied; `getItemCount` treats null as empty.
     */
    private List<TopicContentBean> beans;
    /**
     * Host for popups and dialogs; its `isDestroyed()` check gates late link-preview results.
     */
    private FragmentActivity mActivity;
    /**
     * Handed to every row's picture grid that has pictures.
     */
    private BGANinePhotoLayout.Delegate mDelegate;

    public DiscoverAttentionAdapter(FragmentActivity mActivity, Context context, List<TopicContentBean> beans, BGANinePhotoLayout.Delegate delegate) {
        this.context = context;
        this.beans = beans;
        this.mActivity = mActivity;
        this.mDelegate = delegate;
    }

    /**
     * Swaps the list reference and redraws every row, with no per-item change detection.
     */
    public void onDataChanged(List<TopicContentBean> data) {
        this.beans = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with `parent` so the row gets that parent's layout params. `attachToRoot` is
        // false because the `RecyclerView` attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_discover_attention, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Partial bind: with a non-empty payload list, only the like icon and count are rewritten, and
     * the rest of the row and its listeners stay as last bound. With no payloads it falls through
     * to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            TopicContentBean topicContentBean = beans.get(position);
            if (topicContentBean.isLike()) {
                ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
            } else {
                ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
            }
            ((ViewHolder) holder).tvLike.setText("" + topicContentBean.getLikeCount());

        }

    }

    /**
     * Every optional part is set explicitly to `VISIBLE` or `GONE`, because recycled holders would
     * otherwise keep the previous row's state. The listeners capture this `position` and
     * `itemBean` as of this bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final TopicContentBean itemBean = beans.get(position);

        // `getTopicId()` returns the topic object itself, whose logo, title and subtitle form the
        // row header.
        Glide.with(context).load(itemBean.getTopicId().getLogoImage()).into(((ViewHolder) holder).ivLogo);
        ((ViewHolder) holder).tvName.setText(itemBean.getTopicId().getTitle());
        ((ViewHolder) holder).tvDesc.setText(itemBean.getTopicId().getSubTitle());
        //第三布分有文字则显示，没有则隐藏
        if (!StringUtils.isNullOrEmpty(itemBean.getContent())) {
            ((ViewHolder) holder).tvContent.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).tvContent.setText(StringUtils.replaceLine(itemBean.getContent()));
        } else {
            ((ViewHolder) holder).tvContent.setVisibility(View.GONE);
        }

        //第三布分图片显示
        if ((itemBean.getPictureList() != null) && (itemBean.getPictureList().size() > 0)) {
            // The grid shows only for a non-null, non-empty picture list. The delegate is set
            // before the data on each bind.
            ArrayList<String> picList = itemBean.getPictureList();
            ((ViewHolder) holder).bgaPhoto.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).bgaPhoto.setDelegate(mDelegate);
            ((ViewHolder) holder).bgaPhoto.setData(picList);
        } else {
            ((ViewHolder) holder).bgaPhoto.setVisibility(View.GONE);
        }

        //跳转
        ((ViewHolder) holder).ivLogo.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Tapping the topic logo opens the topic detail screen with the topic object
                // passed as a serializable extra.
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
                // The popup receives the bind-time position, later used to look up the reported
                // bean.
                showItemPop(v, position, itemBean);
            }
        });


        // Rows of type 424 show a link preview built from the post's url; other rows hide the
        // preview area.
        if (itemBean.getType() == 424) {
            ((ViewHolder) holder).urlView.setVisibility(View.VISIBLE);
            // A new crawler starts a fetch on every bind of such a row, including rebinds of the
            // same row.
            TextCrawler textCrawler = new TextCrawler();
            textCrawler.makePreview(new LinkPreviewCallback() {

                @Override
                public void onPos(final SourceContent sourceContent, boolean b) {
                    // The result can arrive after the holder has been recycled or the activity has
                    // closed; it is dropped then. For example, bound at position 3 but now showing
                    // position 10, `getAdapterPosition()` returns 10, which is not 3, so nothing
                    // is written.
                    if (holder.getAdapterPosition() != position || mActivity.isDestroyed()) {
                        return;
                    }
                    List<String> images = sourceContent.getImages();
                    // Only the first fetched image is loaded; with no images the logo view is not
                    // touched.
                    if ((images != null) && (images.size() > 0)) {
                        Glide.with(context).load(images.get(0)).into(((ViewHolder) holder).ivUrlLogo);
                    }
                    ((ViewHolder) holder).tvUrlName.setText(sourceContent.getTitle());
                    ((ViewHolder) holder).urlView.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            Intent intent = new Intent(context, NotificationWebviewActivity.class);
                            intent.putExtra("url", itemBean.getUrl());
                            intent.putExtra("title", sourceContent.getTitle());
                            context.startActivity(intent);
                        }
                    });
                }

                // No action is taken when the fetch starts.
                @Override
                public void onPre() {

                }
            }, itemBean.getUrl());   //开始抓取
        } else {
            ((ViewHolder) holder).urlView.setVisibility(View.GONE);
        }


        // The author block is shown only when the post carries a user; otherwise it is hidden.
        final User user = itemBean.getUser();
        if (user != null) {
            ((ViewHolder) holder).userView.setVisibility(View.VISIBLE);

            Glide.with(context).load(user.getAvatarFilePath()).into(((ViewHolder) holder).ivUserAvatar);
            TextParser textParser = new TextParser();
            // `TextParser` composes "由 name 发布" from three size-12 segments, with the name in the
            // primary colour and the rest in the light font colour.
            textParser.append("由 ", 12, context.getResources().getColor(R.color.font_color_light));
            textParser.append(user.getDisplayName(), 12, context.getResources().getColor(R.color.colorPrimary));
            textParser.append(" 发布", 12, context.getResources().getColor(R.color.font_color_light));
            textParser.parse(((ViewHolder) holder).tvUserName);
            ((ViewHolder) holder).tvUserTime.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(itemBean.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
            ((ViewHolder) holder).tvDw.setText(user.getSchoolName());
        } else {
            ((ViewHolder) holder).userView.setVisibility(View.GONE);
        }

        // Only type 423 shows the `tvDoc` label.
        if (itemBean.getType() == 423) {
            ((ViewHolder) holder).tvDoc.setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).tvDoc.setVisibility(View.GONE);
        }

        if (itemBean.isLike()) {
            ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
        } else {
            ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
        }
        ((ViewHolder) holder).tvLike.setText("" + itemBean.getLikeCount());

        //点赞事件
        ((ViewHolder) holder).rlLike.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The whole like toggle runs inside the callback given to `LoginCheck.checkLogin`.
                LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                    @Override
                    public void callBack() {
                        // The bean's counter and the row's icon and text are updated before the
                        // server is contacted. The server result never changes them.
                        if (itemBean.isLike()) {
                            //取消点赞
                            likeStatus = 0;

                            itemBean.deleteLikeCount();
                            ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_like2);
                            ((ViewHolder) holder).tvLike.setText("" + itemBean.getLikeCount());
                        } else {
                            //点赞
                            likeStatus = 1;
                            itemBean.addLikeCount();
                            ((ViewHolder) holder).ivLike.setImageResource(R.mipmap.icon_liked2);
                            ((ViewHolder) holder).tvLike.setText("" + itemBean.getLikeCount());
                        }

                        //刷新数据之前的List
                        EventBus.getDefault().post(new TopicContentEvent(1, 0, itemBean));

                        final int status = likeStatus;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // `getLoginedUser()` is read again inside the thread, and its
                                // `serviceId` becomes the liking user's id.
                                User user = LoginCheck.getLoginedUser();
                                // `sign` is the MD5 of the millisecond timestamp, the raw access
                                // token and a constant suffix. The token and the JSON params are
                                // sent encrypted, with '%' replaced by '-' so they can sit in the
                                // query string.
                                String timestamp = "" + new Date().getTime();
                                String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                                String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
                                TopicLike topicLike = new TopicLike();
                                topicLike.setModelId(itemBean.getId());
                                topicLike.setUserId(user.getServiceId());
                                topicLike.setLike(status);
                                // Every value travels in the query string of a POST with no body,
                                // unlike `deleteContent`, which sends form parameters.
                                String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/content?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&params=" + PasswordEncryptor.encrypt(new Gson().toJson(topicLike)).replaceAll("%", "-");
                                OkHttpUtils.post()
                                        .url(url)
                                        .build()
                                        .execute(new Callback() {
                                            @Override
                                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                                // The trimmed body is parsed into a `ReturnModel`.
                                                // It is only logged, and errors are only printed.
                                                String json = response.body().string().trim();
                                                return new Gson().fromJson(json, ReturnModel.class);
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int i) {
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(Object o, int i) {
                                                Logger.i(((ReturnModel) o).toString());
                                            }
                                        });
                            }
                        }).start();

                    }
                });

            }
        });

        ((ViewHolder) holder).tvComment.setText("" + itemBean.getCommentCount());

        //评论事件
        ((ViewHolder) holder).rlComment.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //跳转
                Intent intent = new Intent(context, DiscoverCommentActivity.class);
                Bundle bundle = new Bundle();
                // The bean is read from `beans` at click time using the bind-time position.
                bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", beans.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //分享事件
        ((ViewHolder) holder).rlShare.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Sharing sends the fixed download-text string resource with share type 1, not the
                // post's own content.
                String share = context.getString(R.string.download_text);

                Intent intent = new Intent(context, ShareActivity.class);
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", share);
                context.startActivity(intent);
            }
        });

        //点击事件
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //跳转
                Intent intent = new Intent(context, DiscoverCommentActivity.class);
                Bundle bundle = new Bundle();
                // Tapping anywhere else on the row opens the same comment screen as the comment
                // button.
                bundle.putSerializable("DiscoverCommentActivity.ITEM_BEAN", beans.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return beans == null ? 0 : beans.size();
    }

    /**
     * Direction of the most recent like tap on any row: 1 for like, 0 for unlike.
     */
    private int likeStatus;

    /**
     * The popup list always has "举报" at index 0. "删除" is appended at index 1 only when the
     * logged-in user's `serviceId` equals the post author's, which is the order the switch below
     * relies on.
     */
    private void showItemPop(View view, final int item, final TopicContentBean bean) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Converts 15 dp to pixels for the popup's left offset.
        int marginLeft = CustomTitlebar.dp2px(context, 15);

        // Screen y of the anchor's bottom edge; for example, an anchor at y=400 with height 48
        // gives 448.
        int marginBottom = location[1] + view.getHeight();
        PopModel popModel = new PopModel();
        popModel.setItemDesc("举报");

        final List<PopModel> data = new ArrayList<>();
        data.add(popModel);

        User user = LoginCheck.getLoginedUser();
        if ((user != null) && (bean.getUser() != null) && (user.getServiceId().equals(bean.getUser().getServiceId()))) {
            PopModel popModel2 = new PopModel();
            popModel2.setItemDesc("删除");
            data.add(popModel2);
        }

        PopCommon popCommon = new PopCommon(mActivity, data, new PopCommon.OnPopCommonListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        // The adapter overrides `getView` only to recolour each row's text with
                        // the normal font colour.
                        final ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_list_item_1) {

                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView tv = (TextView) super.getView(position, convertView, parent);
                                tv.setTextColor(mActivity.getResources().getColor(R.color.normal_font_color));
                                return tv;
                            }
                        };
                        arrayAdapter.add("泄露隐私");
                        arrayAdapter.add("人身攻击");
                        arrayAdapter.add("淫秽色情");
                        arrayAdapter.add("垃圾广告");
                        arrayAdapter.add("敏感信息");
                        arrayAdapter.add("其他");
                        final ListView listView = new ListView(mActivity);
                        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        final float scale = mActivity.getResources().getDisplayMetrics().density;
                        // Converts 8 dp to pixels, rounded to nearest: density 2.0 gives
                        // 8*2+0.5=16.5, truncated to 16; density 1.5 gives 12.5, truncated to 12.
                        int pixel = (int) (8 * scale + 0.5f);
                        listView.setPadding(0, pixel, 0, pixel);
                        listView.setDividerHeight(0);
                        listView.setAdapter(arrayAdapter);
                        final MaterialDialog alert = new MaterialDialog(mActivity)
                                .setTitle("选择举报原因")
                                .setContentView(listView)
                                .setCanceledOnTouchOutside(true);
                        alert.show();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                SafeReport safeReport = new SafeReport();
                                safeReport.setAddTime(new Date());
                                // The chosen reason text is stored with the table name and the id
                                // of the bean at the position captured when the popup was opened.
                                safeReport.setReason(((String) arrayAdapter.getItem(position)).intern());
                                safeReport.setResourceName("tb_topic_content");
                                safeReport.setResourceId("" + beans.get(item).getId());
                                ReportUtils.report(mActivity, safeReport);

                                // Each report choice closes the dialog right after handing the
                                // report to `ReportUtils`.
                                alert.dismiss();

                            }
                        });
                        break;
                    case 1:
                        // Deletion needs confirmation in a dialog that can't be dismissed by back
                        // or an outside tap; only the red positive button calls `deleteContent`.
                        new CircleDialog.Builder(mActivity)
                                .setWidth((float) 0.7)
                                .setText("删除无法撤销？")
                                .setPositive("删除", new OnMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        deleteContent(bean);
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
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }

        });

        popCommon.showPop(view, marginLeft, marginBottom);
    }

    /**
     * The whole bean is serialized to JSON, encrypted and sent as form parameters with the same
     * timestamp, signature and access-token scheme as a like. It is started from the calling
     * thread, with no new thread created.
     */
    private void deleteContent(final TopicContentBean topicContentBean) {
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String params = PasswordEncryptor.encrypt(new Gson().toJson(topicContentBean)).replaceAll("%", "-");

        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/delete";

        OkHttpUtils.post()
                .url(url)
                .addParams("params", params)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // The raw, untrimmed body is logged before parsing.
                        String json = response.body().string();
                        Logger.i(json);
                        return new Gson().fromJson(json, new TypeToken<ReturnModel>() {
                        }.getType());

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.makeToast(context, "网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        ReturnModel returnModel = (ReturnModel) o;
                        // Only HTTP-style status 200 together with `isSuccess()` counts as
                        // deleted. `remove(Object)` drops the first element equal to the bean, the
                        // list is fully redrawn, and a type-2 event tells other lists about the
                        // removal.
                        if ((returnModel.getStatus() == 200) && returnModel.isSuccess()) {

                            ToastUtils.makeToast(context, "删除成功！");

                            beans.remove(topicContentBean);
                            notifyDataSetChanged();

                            EventBus.getDefault().post(new TopicContentEvent(1, 2, topicContentBean));
                        } else {
                            ToastUtils.makeToast(context, "删除失败！");
                        }
                    }
                });
    }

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
}
