/*
 * Lets the logged-in user fill in and publish a campus market listing with up to nine photos.
 * Submitting validates the form and then runs a chain of steps: initWallet checks that the user
 * has a wallet, compress shrinks the photos with Luban and attaches them to one multipart builder,
 * and publish sends the signed, encrypted goods JSON in the URL with the photos in the body. On
 * success a MarketGoods built from the form goes back to the caller under the key and result code
 * from the launching intent. Adding photos first asks for storage and camera permission through
 * MPermissions, and leaving with input asks for confirmation.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.suke.widget.SwitchButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发布校园市场商品
 */
public class MarketPublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * The preview code is matched in onActivityResult so that the preview's result replaces the
     * grid's list rather than adding to it.
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Shares the value 1 with the permission request code without a clash, because activity
     * results and permission results come back through separate callbacks.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * Must stay equal to the case value 1 that the permission proxy switches on, or grants and
     * denials will not reach requestCameraSuccess or requestCameraFailed.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    /**
     * Sent as 0 or 1 in the goods JSON and in MarketGoods; the switch listeners keep both values
     * in step, and each stays 0 until its switch is turned on.
     */
    private int carriageValue;
    private int bargainValue;
    /**
     * Names of the intent extras the launching page sets: the bundle key under which the new goods
     * are returned and the result code passed to setResult.
     */
    public static final String RESULT_KEY = "LostPublishActivity_key";
    public static final String RESULT_CODE = "LostPublishActivity_code";
    /**
     * Read from the launching intent in initParams; a missing code defaults to 0.
     */
    private String resultKey;
    private int resultCode;

    private Context mContext;
    private CustomTitlebar customTitleBar;
    private BGASortableNinePhotoLayout snplMomentAddPhotos;
    private EditText content;
    private EditText priceWantValue;
    private EditText priceOriginalValue;
    private SwitchButton switchCarriage;
    private SwitchButton switchBargain;
    private EditText connection;
    private EditText mTitle;
    private RelativeLayout mViewType;
    private TextView mTypeNameValue;
    private RelativeLayout mViewPercent;
    private TextView mPercentNameValue;
    private EditText quantityNameValue;

    List<DictItem> dictItems = new ArrayList<>();//商品种类字典
    DictItem dictItem;//发布时选中的商品种类

    /**
     * Its service id filters the wallet query and fills addUser in the goods JSON; a local String
     * in publish shadows this field.
     */
    private User host;

    /**
     * Shared by every step of the publish chain: showLoading at submit, then showError or dismiss
     * at whichever step ends it.
     */
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views that initEvents then wires.
        this.setContentView(R.layout.activity_market_publish);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        snplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        content = (EditText) findViewById(R.id.content);
        priceWantValue = (EditText) findViewById(R.id.price_want_value);
        priceOriginalValue = (EditText) findViewById(R.id.price_original_value);
        switchCarriage = (SwitchButton) findViewById(R.id.switch_carriage);
        switchBargain = (SwitchButton) findViewById(R.id.switch_bargain);
        connection = (EditText) findViewById(R.id.connection);
        mTitle = (EditText) findViewById(R.id.title_value);
        mViewType = (RelativeLayout) findViewById(R.id.view_type);
        mTypeNameValue = (TextView) findViewById(R.id.type_name_value);
        mViewPercent = (RelativeLayout) findViewById(R.id.view_percent);
        mPercentNameValue = (TextView) findViewById(R.id.percent_name_value);
        quantityNameValue = (EditText) findViewById(R.id.quantity_name_value);
    }

    private void initParams() {
        mContext = this;
        this.promptDialog = new PromptDialog(this);
        host = LoginCheck.getLoginedUser();
        resultKey = getIntent().getStringExtra(RESULT_KEY);
        resultCode = getIntent().getIntExtra(RESULT_CODE,0);
        // The caller passes the goods-type list under this extra. The first entry is removed, so
        // both the type picker and the index lookup in onOptionPicked work on the trimmed list,
        // where picker index i is dictItems.get(i).
        dictItems = (List<DictItem>) getIntent().getSerializableExtra("dicItem");
        Logger.i("original size"+dictItems.size());
        dictItems.remove(0);
        Logger.i("after remove size"+dictItems.size());
    }

    private void initEvents() {
        customTitleBar.setTilte("校园市场");
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finishThisPage();
                        break;
                    case R.id.tv_right:
                        // Checks run in this order and stop at the first empty or invalid field,
                        // showing its message and leaving the form as it is; the contact field and
                        // the two switches are not checked.
                        if (StringUtils.isNullOrEmpty(content.getText().toString().trim())) {
                            promptDialog.showInfo("请填写商品描述");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mTitle.getText().toString().trim())) {
                            promptDialog.showInfo("请填写商品名称");
                            return;
                        }

                        // Titles containing an underscore are refused; this check lets every other
                        // character through.
                        if (mTitle.getText().toString().trim().contains("_")){
                            promptDialog.showInfo("商品名称不能包含特殊字符");
                            return;
                        }

                        if (StringUtils.isNullOrEmpty(priceWantValue.getText().toString().trim())) {
                            promptDialog.showInfo("请填写商品价格");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(priceOriginalValue.getText().toString().trim())) {
                            promptDialog.showInfo("请填写商品原价");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mTypeNameValue.getText().toString().trim())) {
                            promptDialog.showInfo("请选择商品类型");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mPercentNameValue.getText().toString().trim())) {
                            promptDialog.showInfo("请选择商品成色");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(quantityNameValue.getText().toString().trim())) {
                            promptDialog.showInfo("请填写商品数量");
                            return;
                        }

                        // At least one photo is required before the chain starts.
                        if (snplMomentAddPhotos.getData().size() <= 0) {
                            promptDialog.showInfo("添加图片能更好地展示商品");
                            return;
                        }
                        // The loading prompt stays up until a later step in initWallet, compress
                        // or publish replaces it with an error or dismisses it.
                        promptDialog.showLoading("正在发布");
                        initWallet();
                        break;

                }
            }
        });

        // The grid holds at most nine photos, can be sorted and edited, and shows a plus tile; its
        // taps come back through the Delegate methods at the end of this class.
        snplMomentAddPhotos.setMaxItemCount(9);
        snplMomentAddPhotos.setEditable(true);
        snplMomentAddPhotos.setPlusEnable(true);
        snplMomentAddPhotos.setSortable(true);
        snplMomentAddPhotos.setDelegate(this);

        // The switch state is mirrored into an int because the JSON and MarketGoods take 0 or 1.
        switchCarriage.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    carriageValue = 1;
                } else {
                    carriageValue = 0;
                }
            }
        });

        switchBargain.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    bargainValue = 1;
                } else {
                    bargainValue = 0;
                }
            }
        });

        mViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Descriptions are added in dictItems order, so the index the picker reports maps
                // straight back to dictItems.get(index).
                List<String> item = new ArrayList<>();
                if (dictItems!=null && dictItems.size()>0){
                    for (DictItem i:dictItems
                         ) {
                        item.add(i.getDescription());
                    }
                    if (item.size() > 0) {
                        OptionPicker picker = new OptionPicker(MarketPublishActivity.this, item);
                        picker.setCanceledOnTouchOutside(false);
                        picker.setDividerRatio(1.0f);
                        picker.setSelectedIndex(0);
                        picker.setCycleDisable(true);
                        picker.setTextSize(16);
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                // The submit check treats this non-empty label as proof that a
                                // type was chosen, and dictItem is set together with it, so
                                // publish can read dictItem.getId().
                                mTypeNameValue.setText(item);
                                dictItem = dictItems.get(index);
                                Logger.i("user select ="+ dictItem.getDescription());
                            }
                        });
                        picker.show();
                    }
                } else {
                    // A null or empty type list shows a network error instead of the picker.
                    promptDialog.showError("网络错误");
                }
            }
        });

        mViewPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> item = new ArrayList<>();
                // Counts down from 10 to 4, giving seven choices: 10 becomes the brand-new label,
                // and 9 through 4 become "9成新" down to "4成新".
                for (int i = 10; i >= 4; i--) {
                    if (i == 10) {
                        item.add("全新");
                    } else {
                        item.add(i + "成新");
                    }
                }
                if (item.size() > 0) {
                    OptionPicker picker = new OptionPicker(MarketPublishActivity.this, item);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // Only the label text is kept; publish sends it as percentNew exactly
                            // as shown.
                            mPercentNameValue.setText(item);
                            Logger.i("mPercentNameValue=" + item);

                        }
                    });
                    picker.show();
                } else {
                    promptDialog.showError("网络错误");
                }

            }
        });

    }

    private void initWallet() {


        // Lists the user's wallets through a search filter whose userId condition is the host's
        // service id; the JSON fragment sits in the URL path.
        String service = "http://203.0.113.10/zhxyomsserver";
        String baseUrl = service + "/core/Wallet/list";
        String url = "/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}".replace("PARAM1", host.getServiceId());
        url = baseUrl + url;

        // Signed the same way as in publish: sign is the MD5 of the timestamp, the raw access
        // token and a fixed suffix joined in that order, so for timestamp T and token K the signed
        // text is T + K + suffix. The token sent as a parameter is the encrypted form with each
        // '%' turned into '-'.
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        sign = Md5Code.createMd5Code(sign);

        Logger.i("请求钱包URL：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String str = response.body().string();
                        Logger.i("请求钱包返回值" + str);
                        Gson gson = new Gson();
                        ArrayList<Wallet> wallet = gson.fromJson(str, new TypeToken<ArrayList<Wallet>>() {
                        }.getType());

                        return wallet;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading prompt is replaced with an error and the form stays filled,
                        // so the user can submit again.
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList wallet = (ArrayList) response;

                        // No wallet (null or an empty list) stops the chain. The loading prompt is
                        // dismissed and a non-cancellable dialog offers to open
                        // MyWalletPasswordActivity. This page stays open underneath, so after
                        // setting up a wallet the user submits again from the start.
                        if (wallet == null || wallet.size() <= 0) {
                            promptDialog.dismiss();
                            new CircleDialog.Builder(MarketPublishActivity.this)
                                    .setWidth(0.7f)
                                    .setTitle("提示")
                                    .setText("要发布商品，需要先初始化钱包")
                                    .setPositive("初始化", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(mContext,MyWalletPasswordActivity.class));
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
                        } else {
                            // A wallet exists, so the chain continues with photo compression and
                            // upload.
                            compress();
                        }

                    }
                });


    }

    /**
     *  压缩
     */
    private void compress(){
        // The builder is final because the compression callback adds files to it and then passes
        // it to publish. It carries only file parts, while the goods data travels in the URL.
        final PostFormBuilder request = OkHttpUtils.post();
        List<File> list = new ArrayList<>();
        if (snplMomentAddPhotos.getData().size()>0){
            // Each File points at the grid's original path; its size is logged for comparison with
            // the compressed output.
            for (int i = 0; i < snplMomentAddPhotos.getData().size(); i++) {
                String imgPath = snplMomentAddPhotos.getData().get(i);
                File file = new File(imgPath);
                list.add(file);
                Logger.i("origin file:"+imgPath+" <===> size:"+ PictureUtil.getDataSize(file.length()));
            }

            // All files are compressed together. One list of results goes to the first consumer,
            // or one error goes to the second.
            Luban.compress(mContext, list).setMaxSize(250)                // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)             // limit image height
                    .setMaxWidth(1080)              // limit image width
                    .putGear(Luban.CUSTOM_GEAR)      // use CUSTOM GEAR compression mode
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) throws Exception {
                            for (int i = 0; i < files.size(); i++) {
                                String cpPath = files.get(i).getAbsolutePath();
                                // Each compressed file becomes a form part named by its index,
                                // with the file name after the last '/' prefixed by "wds_". For a
                                // compressed file /x/y/abc.jpg at index 0, the part is named "0"
                                // and the file "wds_abc.jpg".
                                String newName = cpPath.substring(cpPath.lastIndexOf("/") + 1, cpPath.length());
                                request.addFile(""+i,"wds_"+newName, files.get(i));
                                Logger.i("compress file:"+cpPath+" <===> size:"+PictureUtil.getDataSize(files.get(i).length()));
                            }
                            // publish runs once, after every compressed file has been attached.
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A compression failure ends the chain here with an error, and nothing
                            // is uploaded.
                            promptDialog.showError("发布失败，请稍后重试");
                        }
                    });
        }else {
            // Without photos the builder goes to publish with no file parts.
            publish(request);
        }
    }


    private void publish(PostFormBuilder request){
        // This local String shadows the host field, which is why the user is reached further down
        // through this.host and MarketPublishActivity.this.host.
        String host = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/goods/create";
        String timestamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT";
        sign = Md5Code.createMd5Code(sign);
        // The upload directory name is encrypted and has '%' replaced in the same way as the token
        // and the params.
        String dir = PasswordEncryptor.encrypt("upload.market").replaceAll("%", "-");
        Gson paramsGson = new Gson();
        JsonObject goodsJson = new JsonObject();
        // Parsing the price, original price and quantity as BigDecimal throws
        // NumberFormatException on text such as "1.2.3". That exception is caught below and ends
        // the chain with an error before any request is sent.
        try {
            goodsJson.addProperty("title", this.mTitle.getText().toString().trim());
            goodsJson.addProperty("content", StringUtils.converntReturn(this.content.getText().toString().trim()));
            goodsJson.addProperty("fee", new BigDecimal(this.priceWantValue.getText().toString().trim()));
            goodsJson.addProperty("originalPrice", new BigDecimal(this.priceOriginalValue.getText().toString().trim()));
            goodsJson.addProperty("bargain", this.bargainValue);
            goodsJson.addProperty("connection", this.connection.getText().toString().trim());
            // toJsonTree writes the selected type's id in whatever JSON form its type takes.
            goodsJson.add("type", paramsGson.toJsonTree(this.dictItem.getId()));
            goodsJson.addProperty("carriage", this.carriageValue);
            goodsJson.addProperty("percentNew", this.mPercentNameValue.getText().toString().trim());
            // This code sends every new listing with sellStatus 0.
            goodsJson.addProperty("sellStatus", 0);
            goodsJson.addProperty("total", new BigDecimal(this.quantityNameValue.getText().toString().trim()));
        } catch (NumberFormatException e) {
            promptDialog.showError("发布失败，请稍后重试");
            return;
        }
        // The seller is sent as a nested object, giving JSON such as {..., "addUser": {"id":
        // <service id>}}.
        JsonObject addUserJson = new JsonObject();
        addUserJson.addProperty("id", this.host.getServiceId());
        goodsJson.add("addUser", addUserJson);
        String params = paramsGson.toJson(goodsJson);

        Logger.i("未加密params：" + params);
        // The whole goods JSON is encrypted, has each '%' replaced with '-', and is sent as the
        // params query value.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        String s = host
                + "?sign=" + sign
                + "&accessToken=" + accessToken
                + "&timestamp=" + timestamp
                + "&dir=" + dir
                + "&params=" + params;
        // The logged URL leaves out the accessToken parameter.
        Logger.i("发布跳蚤市场url：" + host
                + "?sign=" + sign
                + "&timestamp=" + timestamp
                + "&dir=" + dir
                + "&params=" + params);

        // The URL carries the signed parameters, and the multipart body carries the photos added
        // in compress.
        request
                .url(s)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String str = response.body().string().trim();
                        // The trimmed body is parsed as a ReturnMsg, and onResponse reads only its
                        // success flag.
                        ReturnMsg returnMsg = gson.fromJson(str, ReturnMsg.class);
                        return returnMsg;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试");
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) response;
                        // The returned MarketGoods is built from the form fields, not from the
                        // server reply. Both times are the device's current time as "yyyy-MM-dd
                        // HH:mm:ss", and pics holds the grid's original local paths, not the
                        // compressed files.
                        if (returnMsg.success) {
                            MarketGoods goods = new MarketGoods();
                            goods.setTitle(mTitle.getText().toString().trim());
                            goods.setContent(content.getText().toString().trim());
                            goods.setEditTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            goods.setUser(MarketPublishActivity.this.host);
                            goods.setBargain(bargainValue);
                            goods.setCarriage(carriageValue);
                            goods.setConnection(connection.getText().toString().trim());
                            goods.setFee(Float.valueOf(priceWantValue.getText().toString().trim()));
                            goods.setOriginalPrice(Float.valueOf(priceOriginalValue.getText().toString().trim()));
                            goods.setPics(snplMomentAddPhotos.getData());
                            goods.setPercentNew(mPercentNameValue.getText().toString().trim());
                            goods.setTotal(Integer.valueOf(quantityNameValue.getText().toString().trim()));
                            goods.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The goods go back under the key and with the result code that the
                            // caller passed in the launching intent, so the caller must supply
                            // both to find them.
                            bundle.putSerializable(resultKey,goods);
                            intent.putExtras(bundle);
                            setResult(resultCode,intent);

                            finish();
                            promptDialog.dismiss();
                            Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // A reply with success false leaves the form filled so it can be sent
                            // again.
                            promptDialog.showError("发布失败，请稍后重试");
                        }


                    }
                });


    }

    private void finishThisPage() {
        // Closes the soft keyboard through quantityNameValue before deciding whether to leave.
        KeyBoardUtils.closeKeybord(quantityNameValue, mContext);
        // Closes at once only when every checked field is empty and the grid has no photos; the
        // contact field and the switches are not part of this check. Any other case shows a
        // confirmation whose positive button finishes the page and whose cancel button has no
        // listener.
        if (StringUtils.isNullOrEmpty(content.getText().toString().trim())
                && StringUtils.isNullOrEmpty(mTitle.getText().toString().trim())
                && StringUtils.isNullOrEmpty(priceWantValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(priceOriginalValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(mTypeNameValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(mPercentNameValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(quantityNameValue.getText().toString().trim())
                && snplMomentAddPhotos.getData().size() <= 0) {
            finish();
        } else {
            new CircleDialog.Builder(MarketPublishActivity.this)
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
                            params.textColor = 0xFFFF0000;
                        }
                    })
                    .setNegative("取消", null)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is handed to finishThisPage and super is not called for it, so the page closes
            // only through that method's empty check or its dialog.
            case KeyEvent.KEYCODE_BACK:
                finishThisPage();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview on all current photos, each marked as selected, starting at the tapped
        // one; its result replaces the grid's list in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplMomentAddPhotos.getMaxItemCount(), models, models, position, false),
                REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Adding a photo first asks for storage and camera permission, and the picker opens only
        // after the grant callback runs.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Deletion acts on the grid directly, since no other field keeps photo paths.
        snplMomentAddPhotos.removeItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is appended only with RESULT_OK, while a preview result replaces the
        // whole list, so photos unselected in the preview leave the grid.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    private void choicePhotoWrapper() {
        // The answer comes back through onRequestPermissionsResult, which MPermissions routes
        // through the generated proxy to requestCameraSuccess or requestCameraFailed.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This forwarding is what lets the annotated grant and denial methods below run.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // Photos taken with the camera go to WisdomCampus/TakePhoto on external storage, and only
        // the free slots can be filled: with 9 allowed and 3 already in the grid, at most 6 more
        // can be picked.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), snplMomentAddPhotos.getMaxItemCount() - snplMomentAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        // A denial only shows a toast listing the two permissions needed, and the grid stays as it
        // was.
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
    }

}
