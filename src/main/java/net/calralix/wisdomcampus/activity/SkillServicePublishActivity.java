/*
 * Android screen that gathers a skill service listing (name, photos, description, notice, address,
 * price, unit and type) and publishes it to the server. Photos and the three text fields are
 * edited in separate activities, and their results come back through EventBus into the selected*
 * fields and the TextViews. Unit and type come from dictionary lists through option pickers.
 * Publishing runs in a fixed order: the publish click validates every field, initWallet checks
 * that the user has a wallet, compress shrinks the photos, and publish posts them as multipart
 * with encrypted query parameters.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.SkillAddPhotoEvent;
import net.calralix.wisdomcampus.model.event.SkillAddTextEvent;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.MathUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkillServicePublishActivity extends BaseActivity {
    private CustomTitlebar titlebar;
    private ImageView viewAddPhoto;
    private EditText name;
    private RelativeLayout viewDescription;
    private TextView description;
    private RelativeLayout viewNotice;
    private TextView notice;
    private RelativeLayout viewAddress;
    private TextView address;
    private EditText price;
    private RelativeLayout viewUom;
    private TextView uom;
    private RelativeLayout viewType;
    private TextView type;
    private TextView publish;
    private Context context;
    private PromptDialog promptDialog;

    /**
     * Paths of the chosen photos. The whole list is replaced by each non-empty SkillAddPhotoEvent,
     * sent to the photo activity so it opens with the current set, and compressed on publish.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * Set only by the picker callbacks, at the same moment the matching TextView text is set, so a
     * non-empty uom or type label means the field holds a selection whose id publish can read.
     */
    private DictItem selectedUom, selectedServiceType;
    /**
     * Start empty and are passed back to the text editor, so it reopens with whatever the user
     * already entered for that field.
     */
    private String selectedDesc = "", selectedNotice = "", selectedAddr = "";

    /**
     * Captured in initViews; initWallet uses its service id to look up the wallet.
     */
    private User user;
    /**
     * Loaded when the activity instance is constructed, before onCreate; the unit picker's index
     * maps straight into this list.
     */
    List<DictItem> uoms = DictItemManager.getInstance().queryUnitType();
    /**
     * Its first entry is dropped in initViews, so type picker index 0 is the dictionary's second
     * entry.
     */
    List<DictItem> serviceTypes = DictItemManager.getInstance().querySkillServiceType();

    /**
     * The EventBus registration here is paired with unregister in onDestroy. initViews must run
     * before initEvents because the listeners are attached to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promptDialog = new PromptDialog(this);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_skill_service_publish);
        initViews();
        initEvents();
    }

    private void initViews() {
        context = this;
        user = LoginCheck.getLoginedUser();
        titlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        viewAddPhoto = (ImageView) findViewById(R.id.view_add_photo);
        name = (EditText) findViewById(R.id.name);
        viewDescription = (RelativeLayout) findViewById(R.id.view_description);
        description = (TextView) findViewById(R.id.description);
        viewNotice = (RelativeLayout) findViewById(R.id.view_notice);
        notice = (TextView) findViewById(R.id.notice);
        viewAddress = (RelativeLayout) findViewById(R.id.view_address);
        address = (TextView) findViewById(R.id.address);
        price = (EditText) findViewById(R.id.price);
        viewUom = (RelativeLayout) findViewById(R.id.view_uom);
        uom = (TextView) findViewById(R.id.uom);
        viewType = (RelativeLayout) findViewById(R.id.view_type);
        type = (TextView) findViewById(R.id.type);
        publish = (TextView) findViewById(R.id.publish);
        // the first service type is not offered for selection
        if (!serviceTypes.isEmpty()) {
            // Mutates the list held by this activity. The emptiness guard keeps remove(0) from
            // throwing when the dictionary returned nothing.
            serviceTypes.remove(0);
        }
    }

    private void initEvents() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left title bar icon is handled; it goes through the same
                // unsaved-content check as the hardware back key.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finishThisPage();
                        break;
                    default:
                        break;
                }
            }
        });

        viewAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo activity reports its result as a SkillAddPhotoEvent rather than
                // through an activity result.
                Intent intent = new Intent(context, SkillServiceAddPhotoActivity.class);
                intent.putStringArrayListExtra("SkillServiceAddPhotoActivity.SKILL_ADD_PHOTO_SIZE", selectedPhotos);
                startActivity(intent);
            }
        });

        viewDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SkillServiceAddTextActivity.class);
                // Text type codes 1, 2 and 3 (description, notice, address) must match the
                // branches in onSkillAddTextEvent, which route the returned text.
                intent.putExtra("SkillServiceAddTextActivity.TEXT_TYPE", 1);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_CONTENT", selectedDesc);
                startActivity(intent);
            }
        });

        viewNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SkillServiceAddTextActivity.class);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_TYPE", 2);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_CONTENT", selectedNotice);
                startActivity(intent);
            }
        });

        viewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SkillServiceAddTextActivity.class);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_TYPE", 3);
                intent.putExtra("SkillServiceAddTextActivity.TEXT_CONTENT", selectedAddr);
                startActivity(intent);
            }
        });

        viewUom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Descriptions are added in list order, so the index the picker reports is a valid
                // index into uoms.
                List<String> data = new ArrayList<>();
                for (DictItem uom : uoms) {
                    data.add(uom.getDescription());
                }
                if (data.size() > 0) {
                    OptionPicker picker = new OptionPicker(SkillServicePublishActivity.this, data);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    // Index 0 is only highlighted; nothing is stored until the user confirms and
                    // onOptionPicked runs.
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            selectedUom = uoms.get(index);
                            uom.setText(item);
                        }
                    });
                    picker.show();
                } else {
                    // An empty unit list means the dictionary could not be loaded, so no picker is
                    // shown.
                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> data = new ArrayList<>();
                for (DictItem type : serviceTypes) {
                    data.add(type.getDescription());
                }
                if (data.size() > 0) {
                    OptionPicker picker = new OptionPicker(SkillServicePublishActivity.this, data);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // Indexes the trimmed serviceTypes list, whose removed first entry can
                            // never be picked.
                            selectedServiceType = serviceTypes.get(index);
                            type.setText(item);
                        }
                    });
                    picker.show();
                } else {
                    promptDialog.showInfo("加载类型出错");
                }
            }
        });

        // The price input is restricted by the shared length filter in MathUtils before it is ever
        // parsed.
        price.setFilters(new InputFilter[]{MathUtils.lengthFilter});

        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order. The first one that fails shows its message and
                // stops, so the user sees one problem at a time.
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    promptDialog.showInfo("请添加名称");
                    return;
                }
                if (TextUtils.isEmpty(description.getText().toString().trim())) {
                    promptDialog.showInfo("请添加描述");
                    return;
                }
                if (TextUtils.isEmpty(notice.getText().toString().trim())) {
                    promptDialog.showInfo("请添加注意事项");
                    return;
                }
                if (TextUtils.isEmpty(address.getText().toString().trim())) {
                    promptDialog.showInfo("请添加地址");
                    return;
                }
                String priceStr = price.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(priceStr)) {
                    promptDialog.showInfo("请填写服务价格");
                    return;
                }
                // Comparing with compareTo ignores scale. For example, "0.00" gives 0 and is
                // rejected, just as "0" is.
                BigDecimal priceNum = new BigDecimal(priceStr);
                if (priceNum.compareTo(BigDecimal.ZERO) <= 0) {
                    promptDialog.showInfo("服务价格不能为0");
                    return;
                }
                // The label text is tested instead of selectedUom, which is safe because both are
                // set together in the picker callback.
                if (TextUtils.isEmpty(uom.getText().toString().trim())) {
                    promptDialog.showInfo("请选择单位");
                    return;
                }
                if (TextUtils.isEmpty(type.getText().toString().trim())) {
                    promptDialog.showInfo("请选择类型");
                    return;
                }
                if (selectedPhotos.size() <= 0) {
                    promptDialog.showInfo("请添加介绍图");
                    return;
                }
                // This loading prompt stays up through the wallet check, compression and upload;
                // the error or success path of a later step replaces or dismisses it.
                promptDialog.showLoading("正在发布");
                initWallet();
            }
        });
    }

    /**
     * Closes the keyboard first. The page closes at once only when every field and the photo list
     * are empty; otherwise a confirm dialog warns that edits are lost.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(name, context);
        if (TextUtils.isEmpty(name.getText().toString().trim()) &&
                TextUtils.isEmpty(description.getText().toString().trim()) &&
                TextUtils.isEmpty(notice.getText().toString().trim()) &&
                TextUtils.isEmpty(address.getText().toString().trim()) &&
                TextUtils.isEmpty(price.getText().toString().trim()) &&
                TextUtils.isEmpty(uom.getText().toString().trim()) &&
                TextUtils.isEmpty(type.getText().toString().trim()) &&
                selectedPhotos.size() <= 0) {
            finish();
        } else {
            // Red positive button; the dialog cannot be cancelled by back or an outside touch, so
            // the user must choose.
            new CircleDialog.Builder(this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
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
        }
    }

    private void compress() {
        // The request builder is created here so compressed files can be attached in the async
        // callback before publish sends it.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> files = new ArrayList<>();
        if (selectedPhotos.size() > 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String scrPath = selectedPhotos.get(i);
                File file = new File(scrPath);
                files.add(file);
                Logger.i("origin file:" + scrPath + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }
            // Compression runs asynchronously. The request is only sent from the success consumer,
            // after every compressed file is attached.
            Luban.compress(context, files)
                    .setMaxSize(250)                // limit the final image size
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(4)                     // define the compression gear
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> fileList) throws Exception {
                            for (int i = 0; i < fileList.size(); i++) {
                                String thumbPath = fileList.get(i).getAbsolutePath();
                                // Takes the text after the last slash as the upload name. For
                                // example, "/x/y/c.jpg" at index 0 is attached as form field "0"
                                // with filename "wds_c.jpg".
                                String fileName = thumbPath.substring(thumbPath.lastIndexOf("/") + 1, thumbPath.length());
                                request.addFile(i + "", "wds_" + fileName, fileList.get(i));
                                Logger.i("compress file:" + thumbPath + " <===> size:" +
                                        PictureUtil.getDataSize(fileList.get(i).length()));
                            }
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // showError replaces the loading prompt, and nothing is sent when
                            // compression fails.
                            promptDialog.showError("图片处理失败，请稍后重试！");
                        }
                    });
        } else {
            // With no photos, the request goes out without file parts.
            publish(request);
        }
    }

    private void publish(PostFormBuilder request) {
        // The same timestamp feeds both the sign and the query parameter, so the two stay
        // consistent.
        String timestamp = System.currentTimeMillis() + "";
        // The token is encrypted and then has every "%" turned into "-" before it goes into the
        // URL query; the sign is an MD5 over the timestamp, the raw token and a fixed suffix.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // dir names the server-side upload target and is encoded the same way as the token.
        String dir = PasswordEncryptor.encrypt("upload.skuService").replaceAll("%", "-");

        String storeCode = LoginCheck.getLoginedUser().getServiceId();
        // The JSON is built by hand. Every text value goes through escapeJson, and the multi-line
        // fields also go through converntReturn. Both ids and the price are inserted unquoted as
        // numbers, and storeCode is both the store id and the adding user.
        String params = "{\"name\":\"" + StringUtils.escapeJson(name.getText().toString().trim()) +
                "\",\"storerCode\":{\"id\":\"" + storeCode +
                "\"},\"categoryFirst\":" + selectedServiceType.getId() +
                ",\"description\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(description.getText().toString().trim())) +
                "\",\"noticeItems\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(notice.getText().toString().trim())) +
                "\",\"address\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(address.getText().toString().trim())) +
                "\",\"uom\":" + selectedUom.getId() +
                ",\"saleUnitPrice\":" + price.getText().toString().trim() +
                ",\"addUser\":\"" + storeCode + "\"}";
        Logger.i("未加密params：" + params);
        // The whole JSON body is encrypted and "%" is replaced by "-", just as for the token,
        // because it travels as a URL query value.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String skuServiceUrl = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/skuService/create";
        // All authentication and the payload travel in the query string; the multipart body
        // carries only the image files.
        String createSkuServiceOrderUrl = skuServiceUrl + "?sign=" + sign
                + "&accessToken=" + accessToken + "&timestamp=" + timestamp
                + "&dir=" + dir + "&params=" + params;
        Logger.i("发布技能场服务url：" + skuServiceUrl);
        request.url(createSkuServiceOrderUrl)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        // The response body is mapped into Result by Gson using its field names.
                        String ret = response.body().string().trim();
                        Gson gson = new Gson();
                        return gson.fromJson(ret, Result.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        Result result = (Result) o;
                        // On success the page closes; otherwise an error replaces the loading
                        // prompt and the user's input stays for a retry.
                        if (result.success) {
                            Logger.i(result.success + ":" + result.data);
                            Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }

    /**
     * The back key is routed to finishThisPage without calling the superclass, so the confirm
     * dialog decides whether the page closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null or empty list is ignored, so an earlier selection survives. The first photo becomes
     * the thumbnail on the add button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkillAddPhotoEvent(SkillAddPhotoEvent event) {
        if (event.getPics() != null && event.getPics().size() > 0) {
            Logger.i("选择的图片数量：" + event.getPics());
            Glide.with(context).load(event.getPics().get(0)).into(viewAddPhoto);
            selectedPhotos = event.getPics();
        }
    }

    /**
     * Type codes match those sent by the three text launchers; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkillAddTextEvent(SkillAddTextEvent event) {
        if (event.getType() == 1) {
            selectedDesc = event.getText();
            description.setText(selectedDesc);
        } else if (event.getType() == 2) {
            selectedNotice = event.getText();
            notice.setText(selectedNotice);
        } else if (event.getType() == 3) {
            selectedAddr = event.getText();
            address.setText(selectedAddr);
        }
    }

    /**
     * Gson fills these by field name; if the response lacks success, it stays false and the error
     * path runs.
     */
    class Result {
        boolean success;
        String data;
    }

    /**
     * Acts as a gate before any upload: the service is compressed and published only when the
     * current user already has at least one wallet.
     */
    private void initWallet() {
        // The path embeds a JSON filter, and the PARAM1 marker is replaced by the user's service
        // id before the call.
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        url = url.replace("PARAM1", user.getServiceId());
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        Logger.i("请求钱包URL：" + url);
        OkHttpUtils.get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback<ArrayList<Wallet>>() {

                    @Override
                    public ArrayList<Wallet> parseNetworkResponse(Response response, int id) throws Exception {
                        String respStr = response.body().string();
                        Logger.i("请求钱包返回值" + respStr);
                        Gson gson = new Gson();
                        // A TypeToken is needed so Gson keeps the Wallet element type of the list.
                        Type listType = new TypeToken<ArrayList<Wallet>>() {
                        }.getType();
                        ArrayList<Wallet> wallets = gson.fromJson(respStr, listType);
                        return wallets;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ArrayList<Wallet> response, int id) {
                        // A null or empty wallet list means no wallet exists, so the loading
                        // prompt is dismissed and the user is asked to create one instead.
                        if (response != null && response.size() > 0) {
                            compress();
                        } else {
                            promptDialog.dismiss();
                            new CircleDialog.Builder(SkillServicePublishActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要发布服务，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the wallet password screen. This page stays
                                            // open with its entered content, so the user can
                                            // publish again afterwards.
                                            startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                        }
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = 0xFF42ABFE;
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });
    }
}
