/*
 * Screen for composing and posting a discovery topic entry: text plus one kind of attachment,
 * which is up to nine photos, up to three documents, or one link. The theme choice and an added
 * link arrive as EventBus events from other screens. Photos and documents come back through
 * onActivityResult. Each path records its kind in selectedContentType and calls refreshBottomView,
 * which shows the matching preview and greys out the other attachment buttons. The title bar's
 * right action validates the input, then compress() adds the files for that kind to a multipart
 * builder, and publish() serialises the entry, encrypts the query parameters and posts the form; a
 * successful reply closes the screen.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.discover.adapter.DiscoverDocListAdapter;
import net.calralix.wisdomcampus.discover.model.TopicBean;
import net.calralix.wisdomcampus.discover.model.TopicContentBean;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.SchoolBaseUser;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.DiscoverSelectedEvent;
import net.calralix.wisdomcampus.model.event.DiscoverUrlAddEvent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;
import net.calralix.wisdomcampus.webview.tbs.DocPreviewActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverPublishActivity extends AppCompatActivity implements BGASortableNinePhotoLayout.Delegate {

    /**
     * Request codes for the permission prompt and for the three screens that return results. The
     * permission code's value 1 is the case the permission proxy class switches on, so the two
     * must change together.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 3;
    private static final int REQUEST_CODE_FILE_SELECT = 4;

    /**
     * Attachment kinds. selectedContentType is sent as the entry's type in publish(), so PIC,
     * VIDEO, DOC and URL carry the numbers 421 to 424 to the server; NONE is turned into PIC by
     * compress() before sending.
     */
    public static final int PUBLISH_TYPE_NONE = 0;
    public static final int PUBLISH_TYPE_PIC = 421;
    public static final int PUBLISH_TYPE_VIDEO = 422;
    public static final int PUBLISH_TYPE_DOC = 423;
    public static final int PUBLISH_TYPE_URL = 424;

    /**
     * Starts as PIC before any photo is chosen, so a post with no attachment goes out as a picture
     * entry with no files. It is set back to NONE whenever the last attachment is removed.
     */
    private int selectedContentType = PUBLISH_TYPE_PIC;
    private String selectUrl;
    private User user;

    private Context context;

    /**
     * Theme picked on DiscoverSelectActivity and delivered through onDiscoverSelected; publishing
     * is refused while it is null.
     */
    private TopicBean galleryBean;
    /**
     * Paths of the chosen documents. The list is shared with docListAdapter and cut to three
     * entries in onActivityResult.
     */
    private List<String> fileList = new ArrayList<>();

    private DiscoverDocListAdapter docListAdapter;

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;

    @BindView(R.id.tv_add_theme)
    TextView tvAddTheme;

    @BindView(R.id.et_content)
    EditText etContent;

    @BindView(R.id.snpl_photos)
    BGASortableNinePhotoLayout snplPhotos;

    @BindView(R.id.iv_pic)
    ImageView ivPic;

    @BindView(R.id.tv_pic)
    TextView tvPic;

    @BindView(R.id.rl_pic)
    RelativeLayout rlPic;

    @BindView(R.id.iv_url)
    ImageView ivUrl;

    @BindView(R.id.tv_url)
    TextView tvUrl;

    @BindView(R.id.rl_url)
    RelativeLayout rlUrl;

    @BindView(R.id.iv_doc)
    ImageView ivDoc;

    @BindView(R.id.tv_doc)
    TextView tvDoc;

    @BindView(R.id.rl_doc)
    RelativeLayout rlDoc;

    @BindView(R.id.rl_url_view)
    RelativeLayout rlUrlView;

    @BindView(R.id.dslv_doc)
    DisabledScrollListView dslvDoc;

    @BindView(R.id.iv_url_logo)
    ImageView ivUrlLogo;

    @BindView(R.id.tv_url_desc)
    TextView tvUrlDesc;

    @BindView(R.id.iv_url_clear)
    ImageView ivUrlClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus holds no reference to a finished
        // screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_discover_publish);
        ButterKnife.bind(this);
        // initParams must run before initEvents, because initEvents builds the document adapter
        // with context, which stays null until initParams sets it.
        initParams();
        initEvents();
    }

    private void initEvents() {
        customTitleBar.setAction(view -> {
                    switch (view.getId()) {
                        case R.id.tv_left:
                            finishThisPage();
                            break;
                        case R.id.tv_right:
                            // Publishing needs non-blank text and a chosen theme. If either is
                            // missing, a toast is shown and nothing is uploaded.
                            if (StringUtils.isNullOrEmpty(etContent.getText().toString().trim())) {
                                ToastUtils.makeToast(context, "发布内容不能为空");
                                return;
                            }
                            if (galleryBean == null) {
                                ToastUtils.makeToast(context, "必须选择一个主题");
                                return;
                            }
                            compress();
                            break;
                        default:
                            break;
                    }
                }
        );

        tvAddTheme.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, DiscoverSelectActivity.class));
            }
        });

        // Nine photo slots. With the plus tile hidden, photos are added through the picture
        // button, which goes to the same permission-gated picker as the plus-tile callback.
        snplPhotos.setMaxItemCount(9);
        snplPhotos.setEditable(true);
        snplPhotos.setPlusEnable(false);  // 不显示“+”图标
        snplPhotos.setSortable(true);
        snplPhotos.setDelegate(this);

        rlPic.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                choicePhotoWrapper();
            }
        });

        rlUrl.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, DiscoverUrlAddActivity.class));
            }
        });

        rlDoc.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Multi-select of up to three files, filtered by these extensions and by
                // withFileSize together with withIsGreater(false). The chosen paths come back to
                // onActivityResult under REQUEST_CODE_FILE_SELECT as the "paths" extra.
                String[] filterType = {".ppt", ".doc", ".docx", "xls", "xlsx", "pptx", "pdf"};
                new LFilePicker()
                        .withActivity(DiscoverPublishActivity.this)
                        .withTitle("选择文件")
                        .withRequestCode(REQUEST_CODE_FILE_SELECT)
                        .withFileFilter(filterType)
                        .withStartPath("/storage/emulated/0/")
                        .withIsGreater(false)
                        .withMutilyMode(true)
                        .withMaxNum(3)
                        .withBackgroundColor("#42abfe")
                        .withFileSize(500 * 1024)
                        .start();
            }
        });

        ivUrlClear.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Clearing the link resets the kind to NONE, so all three attachment buttons
                // become clickable again.
                selectUrl = null;
                selectedContentType = PUBLISH_TYPE_NONE;
                refreshBottomView(selectedContentType);
            }
        });

        // 绑定适配器
        docListAdapter = new DiscoverDocListAdapter(context, fileList);
        dslvDoc.setAdapter(docListAdapter);
        docListAdapter.setClickListener(new DiscoverDocListAdapter.OnDocListClickListener() {
            @Override
            public void itemViewClick(View view, int position) {
                // Opens a preview of the tapped document by passing its local path as an extra.
                Intent intent = new Intent(context, DocPreviewActivity.class);
                intent.putExtra("DocPreviewActivity.FILE_PATH", fileList.get(position));
                startActivity(intent);
            }

            @Override
            public void deleteViewClick(View view, int position) {
                // Removes the path from the shared list and hands the list back to the adapter.
                // Once the list is empty, the kind returns to NONE and the picture and link
                // buttons unlock.
                fileList.remove(position);
                docListAdapter.onDataChanged(fileList);
                if (fileList.size() <= 0) {
                    selectedContentType = PUBLISH_TYPE_NONE;
                    refreshBottomView(selectedContentType);
                }
            }
        });
    }

    private void initParams() {
        context = this;
        // Logged-in user whose service id is sent as the entry's author in publish().
        user = LoginCheck.getLoginedUser();
    }

    /**
     * Adds the attachment files for the current kind to the multipart builder, then hands the
     * builder to publish(). For pictures, publish runs only inside the subscriber, after Luban's
     * asynchronous compression finishes. Documents are added uncompressed. NONE, VIDEO and URL
     * send no files at all.
     */
    @SuppressLint("CheckResult")
    private void compress() {
        PostFormBuilder builder = OkHttpUtils.post();

        switch (selectedContentType) {
            case PUBLISH_TYPE_NONE:
                // An entry without attachments is sent with type PIC, which matches the field's
                // initial value.
                selectedContentType = PUBLISH_TYPE_PIC;
                publish(builder);
                break;
            case PUBLISH_TYPE_PIC:
                List<File> files = new ArrayList<>();
                if (snplPhotos.getData().size() > 0) {
                    // The originals are gathered into one list so Luban compresses them in a
                    // single pass; their sizes are logged for comparison with the compressed
                    // files.
                    for (int index = 0; index < snplPhotos.getData().size(); index++) {
                        String filePath = snplPhotos.getData().get(index);
                        File file = new File(filePath);
                        files.add(file);
                        Logger.i("origin file:" + filePath + " <===> size:" + PictureUtil.getDataSize(file.length()));
                    }
                    // If compression fails, only the stack trace is printed and publish() is not
                    // called.
                    Luban.compress(context, files)
                            .setMaxSize(250)                // 限制压缩大小 最大250KB
                            .setMaxHeight(1920)             // 限制高度 最大限制高度为1920
                            .setMaxWidth(1080)              // 限制宽度 最大限制宽度为1080
                            .putGear(4)                     // 设定压缩档次
                            .asListObservable()
                            .subscribe(photos -> {
                                // Each compressed file becomes a form part named by its index,
                                // with the filename "wds_" plus the last path segment. For
                                // example, /x/y/abc.jpg at index 0 gives part "0" with filename
                                // wds_abc.jpg.
                                for (int index = 0; index < photos.size(); index++) {
                                    String absolutePath = photos.get(index).getAbsolutePath();
                                    String fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1,
                                            absolutePath.length());
                                    builder.addFile("" + index, "wds_" + fileName, photos.get(index));
                                    Logger.i("compress file:" + absolutePath + " <===> size:" + PictureUtil.getDataSize(photos.get(index).length()));
                                }
                                publish(builder);
                            }, Throwable::printStackTrace);
                } else {
                    publish(builder);
                }
                break;
            case PUBLISH_TYPE_VIDEO:
                publish(builder);
                break;
            case PUBLISH_TYPE_DOC:
                // Documents use the same part naming as photos. A path that no longer exists is
                // skipped but still uses up its index, so part names can have gaps, e.g. "0" and
                // "2".
                for (int index = 0; index < fileList.size(); index++) {
                    File file = new File(fileList.get(index));
                    if (file.exists()) {
                        String absolutePath = file.getAbsolutePath();
                        String fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1,
                                absolutePath.length());
                        builder.addFile("" + index, "wds_" + fileName, file);
                    }
                }
                publish(builder);
                break;
            case PUBLISH_TYPE_URL:
                publish(builder);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the entry bean, serialises it with Gson, and sends every field in the query string;
     * the multipart body carries only the files added in compress().
     */
    private void publish(PostFormBuilder builder) {
        // 整体参数
        TopicContentBean bean = new TopicContentBean();
        // Timestamp comes from the device clock, formatted as yyyy-MM-dd HH:mm:ss.
        bean.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        SchoolBaseUser addUser = new SchoolBaseUser();
        addUser.setId(user.getServiceId());
        bean.setAddUser(addUser);
        bean.setCommentCount(0);
        bean.setContent(StringUtils.converntReturn(etContent.getText().toString().trim()));

        // Gson leaves null fields out by default, so the empty string keeps url present in the
        // JSON.
        bean.setUrl(StringUtils.isNullOrEmpty(selectUrl) ? "" : selectUrl);
        bean.setIntegral(0);
        bean.setLikeCount(0);
        bean.setTopicId(galleryBean);
        // Read after compress(), which may already have turned NONE into PIC.
        bean.setType(selectedContentType);

        Gson gson = new Gson();
        String params = gson.toJson(bean);
        Logger.i("未加密params：" + params);

        // The epoch-millisecond timestamp is both sent as a parameter and folded into the MD5 sign
        // with the raw access token and a fixed suffix. The sign and the timestamp parameter
        // therefore have to come from this same value.
        String timestamp = "" + (new Date().getTime());
        // Token, dir and params are each encrypted, then every '%' is replaced by '-' before the
        // value goes into the query string. The raw token appears only inside the sign.
        String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SECRET_PLACEHOLDER");
        String dir = PasswordEncryptor.encrypt("upload.topic").replaceAll("%", "-");
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/save" + "?sign=" + sign + "&accessToken=" + token + "&timestamp=" + timestamp + "&dir=" + dir + "&params=" + params;
        // 只记录不带查询参数的地址，避免令牌进入日志
        Logger.i("发布主题内容：" + url.substring(0, url.indexOf("?")));

        builder.url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback<ReturnModel>() {
                    // Turns the trimmed response body into a ReturnModel with Gson; onResponse
                    // then decides on its success flag.
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int i) throws Exception {
                        String json = response.body().string().trim();
                        Logger.i("发布主题内容返回值:" + json);
                        Gson gson = new Gson();
                        return gson.fromJson(json, new TypeToken<ReturnModel>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Network and parse failures show the same toast as a reply whose success
                        // flag is false. In both cases the screen stays open with its content
                        // intact.
                        e.printStackTrace();
                        ToastUtils.makeToast(context, "发布失败!");
                    }

                    @Override
                    public void onResponse(ReturnModel returnModel, int i) {
                        if (returnModel.success) {
                            // The keyboard is closed before finish(), then the success toast is
                            // shown.
                            KeyBoardUtils.closeKeybord(etContent, context);
                            finish();
                            ToastUtils.makeToast(context, "发布成功!");
                        } else {
                            ToastUtils.makeToast(context, "发布失败!");
                        }
                    }
                });
    }

    /**
     * Shared by the title bar's back action and onBackPressed. It closes at once only when nothing
     * has been entered: blank text, no photos, no theme, no link and no documents. Otherwise a
     * dialog that cannot be dismissed by touch or back asks before the edits are discarded.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etContent, context);
        if (StringUtils.isNullOrEmpty(etContent.getText().toString().trim()) && snplPhotos.getData().size() <= 0 && galleryBean == null && StringUtils.isNullOrEmpty(selectUrl) && fileList.size() <= 0) {
            finish();
        } else {
            final DiscoverPublishActivity activity = this;
            new CircleDialog.Builder(this)
                    .setWidth(0.7F)
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", view -> activity.finish())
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
        }
    }

    /**
     * Shows the preview area for the given kind and leaves only that kind's button clickable,
     * greying the other two, so one post carries one kind of attachment. NONE, and any value
     * without its own case such as PUBLISH_TYPE_VIDEO, hides every preview and enables all three
     * buttons. Callers pass the field's current value.
     */
    private void refreshBottomView(int selectedContentType) {
        // The link thumbnail is reset to the loading image on every refresh, so a thumbnail from a
        // previous link does not linger.
        ivUrlLogo.setImageResource(R.mipmap.loading);
        switch (selectedContentType) {
            case PUBLISH_TYPE_NONE:
            default:
                snplPhotos.setVisibility(View.GONE);
                rlUrlView.setVisibility(View.GONE);
                dslvDoc.setVisibility(View.GONE);
                rlPic.setClickable(true);
                ivPic.setImageResource(R.mipmap.icon_pic_blue);
                tvPic.setTextColor(getResources().getColor(R.color.colorPrimary));
                rlUrl.setClickable(true);
                ivUrl.setImageResource(R.mipmap.icon_url_blue);
                tvUrl.setTextColor(getResources().getColor(R.color.colorPrimary));
                rlDoc.setClickable(true);
                ivDoc.setImageResource(R.mipmap.icon_doc_blue);
                tvDoc.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case PUBLISH_TYPE_PIC:
                snplPhotos.setVisibility(View.VISIBLE);
                rlUrlView.setVisibility(View.GONE);
                dslvDoc.setVisibility(View.GONE);
                rlPic.setClickable(true);
                ivPic.setImageResource(R.mipmap.icon_pic_blue);
                tvPic.setTextColor(getResources().getColor(R.color.colorPrimary));
                rlUrl.setClickable(false);
                ivUrl.setImageResource(R.mipmap.icon_url_gray);
                tvUrl.setTextColor(getResources().getColor(R.color.font_color_light));
                rlDoc.setClickable(false);
                ivDoc.setImageResource(R.mipmap.icon_doc_gray);
                tvDoc.setTextColor(getResources().getColor(R.color.font_color_light));
                break;
            case PUBLISH_TYPE_DOC:
                snplPhotos.setVisibility(View.GONE);
                rlUrlView.setVisibility(View.GONE);
                dslvDoc.setVisibility(View.VISIBLE);
                rlPic.setClickable(false);
                ivPic.setImageResource(R.mipmap.icon_pic_gray);
                tvPic.setTextColor(getResources().getColor(R.color.font_color_light));
                rlUrl.setClickable(false);
                ivUrl.setImageResource(R.mipmap.icon_url_gray);
                tvUrl.setTextColor(getResources().getColor(R.color.font_color_light));
                rlDoc.setClickable(true);
                ivDoc.setImageResource(R.mipmap.icon_doc_blue);
                tvDoc.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case PUBLISH_TYPE_URL:
                snplPhotos.setVisibility(View.GONE);
                rlUrlView.setVisibility(View.VISIBLE);
                dslvDoc.setVisibility(View.GONE);
                rlPic.setClickable(false);
                ivPic.setImageResource(R.mipmap.icon_pic_gray);
                tvPic.setTextColor(getResources().getColor(R.color.font_color_light));
                rlUrl.setClickable(true);
                ivUrl.setImageResource(R.mipmap.icon_url_blue);
                tvUrl.setTextColor(getResources().getColor(R.color.colorPrimary));
                rlDoc.setClickable(false);
                ivDoc.setImageResource(R.mipmap.icon_doc_gray);
                tvDoc.setTextColor(getResources().getColor(R.color.font_color_light));
                break;
        }
    }

    /**
     * Receives the theme chosen on DiscoverSelectActivity. Events whose status is not 1 are
     * ignored, and a later selection replaces the earlier theme and its label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscoverSelected(DiscoverSelectedEvent event) {
        if (event != null && event.getStatus() == 1) {
            galleryBean = event.getBean();
            tvAddTheme.setText(galleryBean.getTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUrlAdd(DiscoverUrlAddEvent event) {
        // The kind switches to URL and the parsing message shows before the link is checked, so
        // the link preview is visible while the crawler works.
        if (event != null) {
            selectedContentType = PUBLISH_TYPE_URL;
            tvUrlDesc.setText("正在解析链接地址...");
            refreshBottomView(selectedContentType);

            String url = event.getUrl();
            if (url.startsWith("www")) {
                url = "http://" + url;
            }
            // Stored before the scheme check below, so a link that fails the check is still sent
            // with the post while the preview shows the error text.
            selectUrl = url;
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www")) {
                TextCrawler textCrawler = new TextCrawler();
                textCrawler.makePreview(new LinkPreviewCallback() {
                    @Override
                    public void onPre() {

                    }

                    @Override
                    public void onPos(SourceContent sourceContent, boolean b) {
                        // The crawler answers asynchronously. If the screen has been destroyed
                        // meanwhile, the result is dropped, since its views are gone and Glide
                        // rejects a destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }
                        List<String> list = sourceContent.getImages();
                        // Only the first image found becomes the thumbnail; without one, the
                        // loading image set by refreshBottomView stays.
                        if (list != null && list.size() > 0) {
                            Glide.with(context).load(list.get(0)).into(ivUrlLogo);
                        }
                        tvUrlDesc.setText(sourceContent.getTitle());
                    }
                }, url);
            } else {
                tvUrlDesc.setText("解析出错！");
            }
        }
    }


    @Override
    public void onBackPressed() {
        finishThisPage();
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The plus tile is hidden in initEvents, but this callback still goes through the same
        // permission check as the picture button.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removing the last photo returns the kind to NONE, so the link and document buttons
        // unlock.
        snplPhotos.removeItem(position);
        if (snplPhotos.getData().size() <= 0) {
            selectedContentType = PUBLISH_TYPE_NONE;
            refreshBottomView(selectedContentType);
        }
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current list as both the full and the selected images,
        // starting at the tapped one. The selection that comes back replaces the list in
        // onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Results other than RESULT_OK are ignored. Picker results append photos, preview results
        // replace them, and document results append to fileList. Every accepted result then
        // refreshes the bottom view for the kind just set.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                snplPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(returnIntent));
                selectedContentType = PUBLISH_TYPE_PIC;
            } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
                snplPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(returnIntent));
                selectedContentType = PUBLISH_TYPE_PIC;
            } else if (requestCode == REQUEST_CODE_FILE_SELECT) {
                selectedContentType = PUBLISH_TYPE_DOC;
                List<String> list = returnIntent.getStringArrayListExtra("paths");
                fileList.addAll(list);
                // Example: two documents already chosen plus two new ones gives four, so a toast
                // is shown and the list is cut to the first three. fileList then becomes a subList
                // view of the older list and is handed to the adapter again.
                if (fileList.size() > 3) {
                    ToastUtils.makeToast(context, "最多只能上传3个附件");
                    fileList = fileList.subList(0, 3);
                }
                docListAdapter.onDataChanged(fileList);
            }
            refreshBottomView(selectedContentType);
        }
    }

// ------------------------- 拍照或从图库中选取图片 ------------------------

    private void choicePhotoWrapper() {
        // Asks for storage and camera together under request code 1. The permission proxy class
        // routes the answer to requestCameraSuccess or requestCameraFailed.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's answer to MPermissions, which dispatches it by request code through
        // the permission proxy class.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * MPermission 回调
     */
    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Camera shots are saved under WisdomCampus/TakePhoto on external storage. The picker's
        // limit is the number of free slots: 9 maximum minus 4 photos already chosen allows 5.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, snplPhotos.getMaxItemCount() - snplPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // After the toast, it asks again only while the system would still show a rationale for
        // either permission. Otherwise, nothing more is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends event delivery to this screen. The crawler callback is not delivered through the
        // bus, which is why it checks isDestroyed itself.
        EventBus.getDefault().unregister(this);
    }
}
