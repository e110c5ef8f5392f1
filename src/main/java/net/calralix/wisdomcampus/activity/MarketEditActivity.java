/*
 * Edits an existing market listing that arrives as a serialized MarketGoods extra. The form is
 * filled from that object, and its pictures are shown either from local paths or from files
 * downloaded into external storage. The publish action runs in three steps. It validates the form,
 * compresses the photos with Luban and attaches them to a multipart request, then sends the edited
 * fields as encrypted, signed query parameters. On success a fresh MarketGoods is returned to the
 * caller under the requested key and code. The switches, the chosen dictionary item and picPath
 * hold the state shared between the prefill, the listeners and the upload.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.suke.widget.SwitchButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.PictureUtil;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

public class MarketEditActivity extends BaseActivity
        implements BGASortableNinePhotoLayout.Delegate {

    /**
     * Used as an activity-result code. It shares the value 1 with the permission code below, which
     * is harmless because the two travel through separate callbacks.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Must equal the code handled in the permission proxy and in the annotations on
     * requestCameraSuccess and requestCameraFailed.
     */
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    /**
     * Intent extra names under which the caller passes the bundle key and the result code that the
     * edited goods are sent back with.
     */
    public static final String RESULT_KEY = "MarketEditActivity_key";
    public static final String RESULT_CODE = "MarketEditActivity_code";

    private CustomTitlebar mCustomTitleBar;
    private BGASortableNinePhotoLayout mSnplMomentAddPhotos;
    private EditText mContent, mTitleValue, mPriceWantValue, mPriceOriginalValue, mConnection, quantity;
    private Context mContext;

    private RelativeLayout mViewType, mViewPercent;
    private TextView mTypeNameValue, mPercentNameValue;
    private SwitchButton mSwitchCarriage, mSwitchSell, mSwitchBargain;

    /**
     * Goods-type choices from the local dictionary. The type picker's indexes map straight into
     * this list.
     */
    final List<DictItem> dictItems = new ArrayList<>();
    /**
     * Selected goods type. It is set by initSelectorItems when typeId matches, or by the picker.
     * publish reads its id, so one of the two must have set it before saving.
     */
    private DictItem dictItem;
    /**
     * The logged-in user, attached to the goods object returned on success.
     */
    private User host;

    private int typeId;             //商品类型
    private int carriageValue;      //是否包邮
    private int bargainValue;       //是否可讲价
    private int sellStatus=1;         //出售状态

    private String resultKey;       //结果集key
    private int resultCode;          //结果集code

    private MarketGoods market;        //商品实体类

    String picPath = "";           //存放商品原有图片路径

    private PromptDialog promptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are bound first, then the intent extras are read, then both are
        // used to fill and wire the form.
        setContentView(R.layout.activity_market_edit);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = findViewById(R.id.custom_title_bar);
        mSnplMomentAddPhotos = findViewById(R.id.snpl_moment_add_photos);
        mContent = findViewById(R.id.content);
        mTitleValue = findViewById(R.id.title_value);
        mViewType = findViewById(R.id.view_type);
        mTypeNameValue = findViewById(R.id.type_name_value);
        mViewPercent = findViewById(R.id.view_percent);
        mPercentNameValue = findViewById(R.id.percent_name_value);
        mPriceWantValue = findViewById(R.id.price_want_value);
        mPriceOriginalValue = findViewById(R.id.price_original_value);
        mSwitchCarriage = findViewById(R.id.switch_carriage);
        mSwitchBargain = findViewById(R.id.switch_bargain);
        mSwitchSell = findViewById(R.id.switch_sell);
        mConnection = findViewById(R.id.connection);
        quantity = findViewById(R.id.quantity_name_value);
    }


    private void initParams() {
        mContext = MarketEditActivity.this;
        promptDialog = new PromptDialog(this);
        host = UserManager.getInstance().getHost();
        resultKey = getIntent().getStringExtra(RESULT_KEY);
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        typeId = getIntent().getIntExtra("typeId", 0);
        // This may be null when the extra is missing. initEvents then closes the page.
        market = (MarketGoods) getIntent().getSerializableExtra("market");
    }

    private void initEvents() {

        mCustomTitleBar.setTilte("校园市场");

        // The left action goes through the discard check. The right action publishes only after
        // every check below passes, and the first failing check shows a prompt and stops.
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:      //左边   返回
                        finishThisPage();
                        break;
                    case R.id.tv_right:     //右边   发布
                        if (StringUtils.isNullOrEmpty(mTitleValue.getText().toString().trim())) {
                            promptDialog.showInfo("请添加名称");
                            return;
                        } else if (mTitleValue.getText().toString().trim().contains("_")) {
                            promptDialog.showInfo("商品名称不能包含特殊字符");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mContent.getText().toString().trim())) {
                            promptDialog.showInfo("请添加内容");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mPriceWantValue.getText().toString().trim())) {
                            promptDialog.showInfo("请添加价格");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mPriceOriginalValue.getText().toString().trim())) {
                            promptDialog.showInfo("请添加价格");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(quantity.getText().toString().trim())) {
                            promptDialog.showInfo("请添加数量");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mTypeNameValue.getText().toString().trim())) {
                            promptDialog.showInfo("请选择类型");
                            return;
                        }
                        if (StringUtils.isNullOrEmpty(mPercentNameValue.getText().toString().trim())) {
                            promptDialog.showInfo("请选择成色");
                            return;
                        }
                        // At least one photo is required, so compress always has files to send.
                        if (mSnplMomentAddPhotos.getData().size() <= 0) {
                            promptDialog.showInfo("请添加商品图片");
                            return;
                        }
                        compress();
                        break;
                }
            }
        });

        // The title bar listener is set before this check, but nothing else is filled when market
        // is null.
        if (market == null) {
            Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Runs before the listeners so the type label and dictItem already reflect typeId when the
        // form appears.
        initSelectorItems();
        mContent.setText(market.getContent());
        mTitleValue.setText(market.getTitle());
        mPercentNameValue.setText(market.getPercentNew());
        // Numeric fields are turned into text by string concatenation; publish later copies them
        // back unquoted into the JSON.
        mPriceWantValue.setText(market.getFee() + "");
        mPriceOriginalValue.setText(market.getOriginalPrice() + "");
        mConnection.setText(market.getConnection());
        quantity.setText(market.getTotal() + "");

        // Any carriage value other than 1 is treated as 0.
        if (market.getCarriage() == 1) {
            carriageValue = 1;
            mSwitchCarriage.setChecked(true);
        } else {
            carriageValue = 0;
            mSwitchCarriage.setChecked(false);
        }

        if (market.getBargain() == 1) {
            bargainValue = 1;
            mSwitchBargain.setChecked(true);
        } else {
            bargainValue = 0;
            mSwitchBargain.setChecked(false);
        }

        // Sell status is inverted: 0 means the switch is on and 1 means it is off, matching the
        // listener below.
        if (market.getSellStatus() == 0) {
            mSwitchSell.setChecked(true);
            sellStatus = 0;
        } else {
            mSwitchSell.setChecked(false);
            sellStatus = 1;
        }


        // 设置拖拽排序控件的代理
        mSnplMomentAddPhotos.setMaxItemCount(9);
        // The delegate sends add, delete and tap events on the photo grid back to this activity;
        // the grid holds at most 9 items.
        mSnplMomentAddPhotos.setEditable(true);
        mSnplMomentAddPhotos.setPlusEnable(true);
        mSnplMomentAddPhotos.setSortable(true);
        mSnplMomentAddPhotos.setDelegate(this);

        // Called after the grid is configured, so both downloaded and local images land in a ready
        // grid.
        initPhotoViews();

        // The three switch listeners keep the int flags in step with the UI. publish and the
        // result object read the flags, not the switches.
        mSwitchCarriage.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    carriageValue = 1;
                } else {
                    carriageValue = 0;
                }
            }
        });

        mSwitchBargain.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    bargainValue = 1;
                } else {
                    bargainValue = 0;
                }
            }
        });

        mSwitchSell.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    sellStatus = 0;
                } else {
                    sellStatus = 1;
                }
            }
        });

        mViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<String> strings = new ArrayList<>();
                // The list is empty when initSelectorItems found no goods types, so no picker can
                // be shown.
                if (dictItems == null || dictItems.size() <= 0) {
                    Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    for (DictItem dictItem : dictItems) {
                        strings.add(dictItem.getDescription());
                    }
                }
                if (strings.size() > 0) {
                    OptionPicker picker = new OptionPicker(MarketEditActivity.this, strings);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTypeNameValue.setText(item);
                            // The picker's index is safe to use here because the labels were added
                            // in the same order as dictItems.
                            dictItem = dictItems.get(index);
                            Logger.i("user select =" + dictItem.getDescription());
                        }
                    });
                    picker.show();
                }
            }
        });

        mViewPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                List<String> strings = new ArrayList<>();
                // Builds 7 condition labels from 10 down to 4. Index 0 (i = 10) gets its own
                // wording; for example, i = 7 gives "7成新".
                for (int i = 10; i >= 4; i--) {
                    if (i == 10) {
                        strings.add("全新");
                    } else {
                        strings.add(i + "成新");
                    }
                }
                if (strings.size() > 0) {
                    OptionPicker picker = new OptionPicker(MarketEditActivity.this, strings);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // Only the label is kept; publish sends this text as percentNew.
                            mPercentNameValue.setText(item);
                            Logger.i("mPercentNameValue=" + item);
                        }
                    });
                    picker.show();
                } else {
                    Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Closes at once only when the checked text fields are all empty and the grid has no photos;
     * otherwise the user must confirm.
     */
    private void finishThisPage() {
        if (StringUtils.isNullOrEmpty(mContent.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(mTitleValue.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(mPriceWantValue.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(mPriceOriginalValue.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(mTypeNameValue.getText().toString().trim()) &&
                StringUtils.isNullOrEmpty(mPercentNameValue.getText().toString().trim()) &&
                mSnplMomentAddPhotos.getData().size() <= 0) {


            finish();

        } else {
            // The confirm button finishes the activity and the cancel button only dismisses the
            // dialog. The dialog cannot be dismissed by back or by an outside touch.
            new CircleDialog.Builder(MarketEditActivity.this)
                    .setWidth(0.7f)
                    .setTitle("提示")
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

    /**
     * 加载商品已有图片
     */
    private void initPhotoViews() {
        //去网络加载图片
        final ArrayList<String> downloadImgPath = new ArrayList<>();

        // Must run after market is confirmed non-null; a null pics list is not checked here.
        Logger.i("待下载图片数量==>" + market.getPics().size());

        if (market.getPics().size() > 0) {
            for (String pic : market.getPics()) {

                // Every original path is added, including ones skipped below. For example, pics
                // ["a", "b"] give "a;b;". Later edits to the grid do not change this string.
                picPath += pic + ";";         //添加到路径集中

                Logger.i("待下载图片路径==>" + pic);

                //判断是否是本地路径
                if (pic.startsWith("/storage/emulated/0")) {
                    // The same single-element list is cleared and refilled for each image, so each
                    // addMoreData call carries just one path.
                    downloadImgPath.clear();
                    downloadImgPath.add(pic);
                    mSnplMomentAddPhotos.addMoreData(downloadImgPath);
                    continue;
                }
                //不是http开头的路径不下载
                if (!pic.startsWith("http")) {
                    // A path that is neither under that storage prefix nor http-based gets a toast
                    // and stays out of the grid.
                    Toast.makeText(mContext, "加载图片出错！", Toast.LENGTH_SHORT).show();
                    Logger.i("图片路径不对，不下载！==>" + pic);
                    continue;
                }
                //下载图片
                OkHttpUtils.get()
                        .url(pic)
                        .build()
                        .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/WisdomCampus/Download",
                                Md5Code.createMd5Code(pic) + ".png") {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // On failure the image is only logged and never shown in the grid.
                                Logger.i("download error");
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(File file, int id) {
                                Logger.i("download:" + file.getAbsolutePath());

                                downloadImgPath.clear();
                                downloadImgPath.add(file.getAbsolutePath());
                                mSnplMomentAddPhotos.addMoreData(downloadImgPath);
                            }
                        });
            }
        }
    }

    private void compress() {
        // The loading prompt stays until publish or the compression error handler replaces it with
        // a success or error prompt.
        promptDialog.showLoading("正在保存");
        final PostFormBuilder request = OkHttpUtils.post();
        final List<File> files = new ArrayList<>();
        if (mSnplMomentAddPhotos.getData().size() > 0) {

            // Each grid entry is a local file path, since downloads were saved to disk before
            // being added.
            for (int i = 0; i < mSnplMomentAddPhotos.getData().size(); i++) {
                String path = mSnplMomentAddPhotos.getData().get(i);
                File file = new File(path);
                files.add(file);
                Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }

            //压缩图片
            Luban.compress(mContext, files)
                    .setMaxSize(250)                // set the maximum size of result bitmap
                    .setMaxHeight(1920)             // max height
                    .setMaxWidth(1080)              // max width
                    .putGear(4)
                    .asListObservable()
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> outPaths) throws Exception {
                            for (int i = 0; i < outPaths.size(); i++) {
                                String path = outPaths.get(i).getAbsolutePath();
                                // Keeps the text after the last slash. For example, ".../abc.jpg"
                                // at i = 0 becomes form part "0" with file name "wds_abc.jpg".
                                String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                                request.addFile(i + "", "wds_" + filename, outPaths.get(i));

                                Logger.i("compress file:" + path + " <===> size:" + PictureUtil.getDataSize(outPaths.get(i).length()));

                            }
                            // Publishing starts only after every file has been attached to the
                            // shared builder.
                            publish(request);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // If compression fails nothing is sent, and the loading prompt becomes
                            // an error prompt.
                            promptDialog.showError("图片太大！");
                        }
                    });
        } else {
            // Reached only when the grid is empty; the request then goes out with no file parts.
            publish(request);
        }
    }

    /**
     * 转义JSON字符串中的反斜杠和双引号
     */
    private void publish(final PostFormBuilder request) {

        // The millisecond timestamp is both sent as a query value and mixed into the signature, so
        // the two must stay the same string.
        String time = new Date().getTime() + "";
        // After encryption every '%' is swapped for '-'. The same rule applies to dir and params
        // below.
        String tokenCode = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        // The signature is the MD5 of timestamp, access token and a fixed salt, joined in that
        // order.
        String sign = Md5Code.createMd5Code(time + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        String dir = PasswordEncryptor.encrypt("upload.market").replaceAll("%", "-");

        // The JSON is built by hand. Text fields are escaped and content also goes through
        // converntReturn. fee, originalPrice and total are inserted unquoted, so they must be
        // valid numbers. type needs a non-null dictItem.
        String str = "{\"id\":" + market.getId() + ",\"title\":\"" + StringUtils.escapeJson(mTitleValue.getText().toString().trim()) +
                "\",\"content\":\"" + StringUtils.converntReturn(StringUtils.escapeJson(mContent.getText().toString().trim())) +
                "\",\"fee\":" + mPriceWantValue.getText().toString().trim() +
                ",\"originalPrice\":" + mPriceOriginalValue.getText().toString().trim() +
                ",\"bargain\":" + bargainValue +
                ",\"connection\":\"" + StringUtils.escapeJson(mConnection.getText().toString().trim()) +
                "\",\"type\":" + dictItem.getId() +
                ",\"carriage\":" + carriageValue +
                ",\"percentNew\":\"" + mPercentNameValue.getText().toString().trim() +
                "\",\"sellStatus\":" + sellStatus +
                ",\"total\":" + quantity.getText().toString().trim() +
                ",\"picPaths\":\"" + picPath + "\"}";


        Logger.i("未加密params：" + str);

        // The whole JSON is encrypted into a single query value.
        String params = PasswordEncryptor.encrypt(str).replaceAll("%", "-");

        // The query carries sign, accessToken, timestamp, dir and params; the files go in the
        // multipart body.
        String url = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/market/goods/update?sign=" + sign + "&accessToken=" + tokenCode
                + "&timestamp=" + time + "&dir=" + dir + "&params=" + params;

        // Only the part before '?' is logged, so the token and parameters stay out of the log.
        Logger.i("修改商品信息 url：" + url.substring(0, url.indexOf("?")));

        request
                .url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is parsed into a ReturnMsg, and onResponse reads its success
                        // flag.
                        String jString = response.body().string().trim();
                        return new Gson().fromJson(jString, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Success builds a new MarketGoods from the current form. pics holds the
                        // local grid paths, and content uses converntReturn without JSON escaping.
                        // fee, original price and total are parsed from the text fields.
                        if (((ReturnMsg) response).success) {
                            promptDialog.showSuccess("发布成功");

                            MarketGoods goods = new MarketGoods();
                            goods.setContent(StringUtils.converntReturn(mContent.getText().toString().trim()));
                            goods.setAddTime(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                            goods.setUser(host);
                            goods.setBargain(bargainValue);
                            goods.setCarriage(carriageValue);
                            goods.setConnection(mConnection.getText().toString().trim());
                            goods.setFee(Float.valueOf(mPriceWantValue.getText().toString().trim()));
                            goods.setOriginalPrice(Float.valueOf(mPriceOriginalValue.getText().toString().trim()));
                            goods.setPics(mSnplMomentAddPhotos.getData());
                            goods.setPercentNew(mPercentNameValue.getText().toString().trim());
                            goods.setTotal(Integer.valueOf(quantity.getText().toString().trim()));

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The object goes under the key the caller sent in RESULT_KEY, and the
                            // result code comes from RESULT_CODE, not from RESULT_OK.
                            bundle.putSerializable(resultKey, goods);
                            intent.putExtras(bundle);
                            MarketEditActivity.this.setResult(resultCode, intent);

                            finish();
                        } else {
                            // The request reached the server but the reply reported failure, so
                            // the page stays open.
                            promptDialog.showError("服务器开小差了，请稍后重试！");
                        }
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the discard check. super is not called, so the default back handling
        // does not close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Adding a photo first requests storage and camera permissions; the picker opens only from
        // the grant callback.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mSnplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens a preview with the current list as both the full and the selected set, starting at
        // the tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(MarketEditActivity.this, mSnplMomentAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen-photos result is added only when the user confirmed. A preview result replaces
        // the grid's whole list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mSnplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mSnplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }


    private void choicePhotoWrapper() {
        // The outcome reaches requestCameraSuccess or requestCameraFailed through the permission
        // proxy.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions routes the result by request code to the proxy's grant or denied method.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker may return only the remaining slots; for example, 3 photos out of 9 allow 6
        // more. Camera shots are stored under WisdomCampus/TakePhoto.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this,
                new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"),
                mSnplMomentAddPhotos.getMaxItemCount() - mSnplMomentAddPhotos.getItemCount(), null,
                false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
    }


    private void initSelectorItems() {
        // Reads the goods-type list from the local dictionary. An empty or null result leaves
        // dictItems empty and dictItem unset.
        final List<DictItem> items = DictItemManager.getInstance().queryGoodsType();
        if (items == null || items.size() <= 0) {
            return;
        }
        dictItems.clear();
        dictItems.addAll(items);

        for (DictItem dictItem : dictItems) {
            // If several entries share typeId, the last match decides dictItem and the label.
            if (dictItem.getId() == typeId) {
                this.dictItem = dictItem;
                mTypeNameValue.setText(dictItem.getDescription());
            }
        }
    }
}
