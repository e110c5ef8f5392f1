/*
 * Screen for publishing a new campus-market item or editing an existing one. onCreate registers
 * for EventBus events, binds views, reads the intent extras, and then fills each picker: goods
 * types and units from local dictionary data, the user's shops and each shop's sub-categories from
 * server queries. The user's choices sit in the fields selectDictItem, selectLabels, selectedUom,
 * selectShop and selectedSkuType until the title bar's right button is pressed. A submit runs in a
 * fixed chain: field validation, then initWallet checks for a wallet, then compress shrinks the
 * photos, then publish posts a multipart form. On success it broadcasts an OmsSkuEvent and closes.
 */
package net.calralix.wisdomcampus.market.activity;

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
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.leefeng.promptlibrary.PromptDialog;
import me.shaohui.advancedluban.Luban;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.activity.ShopGoodsTypeActivity;
import net.calralix.wisdomcampus.market2.model.ShopSkuType;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OmsSkuEvent;
import net.calralix.wisdomcampus.model.event.ShopSkuTypeEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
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

public class PublishActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * Request code for the photo picker result. It shares the value 1 with
     * REQUEST_CODE_PERMISSION_PHOTO_PICKER, but one arrives in onActivityResult and the other in
     * onRequestPermissionsResult, so they do not collide.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 0X1;//相册选中图片
    /**
     * Both fields are set to this activity in initParams. The pickers and dialogs created inside
     * listeners use them instead of the anonymous-class this.
     */
    AppCompatActivity mActivity;
    Context mContext;
    private CustomTitlebar customTitleBar;//自定义标题栏
    private EditText titleValue;//商品标题
    private EditText priceWantValue;//期望价格值
    private EditText priceOriginalValue;//原价值
    private EditText quantityNameValue;//商品数量
    private EditText etDesc;//商品描述
    private BGASortableNinePhotoLayout snplMomentAddPhotos;//添加照片
    /**
     * initParams replaces this list with queryGoodsType minus its first entry. The type picker is
     * built from it in the same order, so a picked index is also an index into this list.
     */
    List<DictItem> dictItems = new ArrayList<>();//商品类型数据
    List<ShopModel> shopLists = new ArrayList<>();//用户的商铺
    /**
     * Null until a shop is known. initParams seeds it with the intent's shop. The synthetic entry
     * with id 1 stands for a personal item, and submit refuses to continue while this is null.
     */
    ShopModel selectShop = null;
    TextView tvShopValue;
    /**
     * The chosen goods type. Its id is sent as categoryFirst, and choosing it reloads the label
     * set.
     */
    DictItem selectDictItem = null;
    /**
     * Chosen labels, each followed by a semicolon, for example "A;B;". An empty string means no
     * label is chosen, and submit stops there.
     */
    private String selectLabels = "";
    private EditText etNotice;

    //标签调整
    TagFlowLayout flowLayout;
    RelativeLayout viewLabel;
    TagAdapter<DictItem> tagAdapter;
    /**
     * The adapter keeps this exact list. Label reloads therefore clear it and refill it in place
     * instead of assigning a new list. Positions in the tag selection set index into it.
     */
    List<DictItem> labelItems = new ArrayList<>();

    //当前登录对象
    private User host;
    //页面类型：发布，编辑
    public static final int CODE_PUBLISH = 3;
    /**
     * CODE_UPDATE makes the screen prefill from goods and post to the update endpoint.
     * CODE_PUBLISH_SHOP fixes the shop to the intent's shop. CODE_PUBLISH_PERSONAL is compared
     * with onlyPersonal, not with pageType.
     */
    public static final int CODE_UPDATE = 4;
    public static final int CODE_PUBLISH_SHOP = 5;
    public static final int CODE_PUBLISH_PERSONAL = 6;
    /**
     * Intent extra keys read in initParams.
     */
    public static final String REQUEST_CODE_PERSONAL = "PublishActivity.REQUEST_CODE_PERSONAL";
    public static final String REQUEST_CODE_TYPE = "PublishActivity.REQUEST_CODE_TYPE";
    public static final String REQUEST_CODE_GOODS = "PublishActivity.REQUEST_CODE_GOODS";
    public static final String REQUEST_CODE_SHOP = "PublishActivity.REQUEST_CODE_SHOP";
    /**
     * When it equals CODE_PUBLISH_PERSONAL (6), loadShopId forces the personal entry at index 0
     * and the shop row stops responding to clicks.
     */
    private int onlyPersonal;//是否只能发布个人商品
    /**
     * Defaults to 3, which is CODE_PUBLISH, when the intent carries no type.
     */
    private int pageType;
    private RelativeLayout viewUom;
    TextView tvUomValue;
    /**
     * Queried during construction, before onCreate. loadUom iterates it without a null check.
     */
    List<DictItem> uoms = DictItemManager.getInstance().queryUnitType();
    DictItem selectedUom = null;

    //编辑商品的时候
    private OmsSku goods;
    TextView typeNameValue;
    private RelativeLayout viewType;
    private RelativeLayout viewShop;
    /**
     * typeIndex, uomIndex and shopIndex give the starting position of their pickers. They are set
     * only by the edit prefill; a later pick does not change them.
     */
    int typeIndex = 0;
    private int uomIndex = 0;
    private int shopIndex = 0;
    private RelativeLayout viewShopType;
    TextView tvShopType;
    /**
     * Replaced wholesale each time initViewShopType runs, from a server query or from a
     * ShopSkuTypeEvent.
     */
    List<ShopSkuType> skuTypeList = new ArrayList<>();//店铺商品二级类别列表
    /**
     * Holds a placeholder whose id is 1 when there is no real shop or when the shop is personal.
     * Its id is sent as categorySecond.
     */
    ShopSkuType selectedSkuType = null;
    private ShopModel shop;

    /**
     * A single dialog serves info, loading and error prompts. The loading prompt shown at submit
     * is later dismissed or replaced by the error of whichever step fails.
     */
    PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onSkuType receive ShopSkuTypeEvent. It is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_market_publish2);
        // The order matters. Views must be bound, and pageType, goods, shop and dictItems read,
        // before initEvents runs the loaders that use them.
        initViews();
        initParams();
        initEvents();


    }

    private void initViews() {
        // Only binds widgets. No listeners or data are attached here.
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        titleValue = (EditText) findViewById(R.id.title_value);//标题

        viewType = (RelativeLayout) findViewById(R.id.view_type);//选择商品大类
        typeNameValue = (TextView) findViewById(R.id.type_name_value);

        priceWantValue = (EditText) findViewById(R.id.price_want_value);//期望价格
        priceOriginalValue = (EditText) findViewById(R.id.price_original_value);//原价
        quantityNameValue = (EditText) findViewById(R.id.quantity_name_value);//商品数量
        etDesc = (EditText) findViewById(R.id.et_desc);//商品详情
        etNotice = (EditText) findViewById(R.id.et_notice);//购买须知

        viewShop = (RelativeLayout) findViewById(R.id.view_shop);//所属商铺 ,选择商铺布局
        tvShopValue = (TextView) findViewById(R.id.tv_shop_value);//所属商铺

        snplMomentAddPhotos = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);//添加照片

        //商品标签
        viewLabel = (RelativeLayout) findViewById(R.id.view_label);
        flowLayout = (TagFlowLayout) findViewById(R.id.flow_layout);

        viewUom = (RelativeLayout) findViewById(R.id.view_uom);//计量单位选择布局
        tvUomValue = (TextView) findViewById(R.id.tv_uom_value);//计量单位Tv value

        viewShopType = (RelativeLayout) findViewById(R.id.view_shop_type);//商铺商品分类
        tvShopType = (TextView) findViewById(R.id.tv_shop_type_value);



    }

    private void initParams() {
        mContext = this;
        mActivity = this;
        promptDialog = new PromptDialog(this);

        // host's service id keys the shop query, the wallet query, and the storerCode and addUser
        // fields of publish.
        host = LoginCheck.getLoginedUser();

        dictItems = DictItemManager.getInstance().queryGoodsType();//用户选择商品类别
        // The first type is removed only when the list is non-empty. Null or empty input leaves
        // the list as is, and loadType then reports an error.
        if (dictItems != null && dictItems.size() > 0) {
            dictItems.remove(0);//去掉第一个类别
        }

        //控制参数
        onlyPersonal = getIntent().getIntExtra(REQUEST_CODE_PERSONAL, 0);//是否为个人商品
        // pageType decides most later branches, so a missing extra behaves as a plain publish.
        pageType = getIntent().getIntExtra(REQUEST_CODE_TYPE, 3);

        //编辑商品对象
        goods = (OmsSku) getIntent().getSerializableExtra(REQUEST_CODE_GOODS);

        //当前操作商铺
        shop = (ShopModel) getIntent().getSerializableExtra(REQUEST_CODE_SHOP);
        // Because of this seed, a shop passed in counts as chosen before initShop runs, which
        // affects both submit validation and finishThisPage.
        selectShop = shop;

    }

    private void initEvents() {
        //自定义标题栏设置
        customTitleBar.setAction(v -> {
            switch (v.getId()) {
                case R.id.tv_left:
                    //退出当前页面
                    finishThisPage();
                    break;
                case R.id.tv_right:
                    //验证并提交信息
                    if (StringUtils.isNullOrEmpty(titleValue
                            .getText().toString().trim())) {
                        promptDialog.showInfo("请填写商品名称");
                        break;
                    }
                    // Any underscore in the trimmed title blocks submission.
                    if (titleValue.getText().toString().trim().contains("_")) {
                        promptDialog.showInfo("商品名称不能包含特殊字符");
                        break;
                    }
                    if (selectDictItem == null) {
                        promptDialog.showInfo("请选择商品类型");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(selectLabels)) {
                        promptDialog.showInfo("请选择商品标签");
                        break;
                    }
                    String priceWant = priceWantValue.getText().toString().trim();
                    if (StringUtils.isNullOrEmpty(priceWant)) {
                        promptDialog.showInfo("请填写商品价格");
                        break;
                    }
                    // Only the sale price is parsed here. For example, "0.00" compares equal to
                    // ZERO and is rejected as zero, while "abc" throws NumberFormatException and
                    // gets the format message.
                    try {
                        if (new BigDecimal(priceWant).compareTo(BigDecimal.ZERO)<=0){
                            promptDialog.showInfo("商品价格不能为0");
                            break;
                        }
                    } catch (NumberFormatException e) {
                        promptDialog.showInfo("请填写正确的商品价格");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(priceOriginalValue.getText().toString().trim())) {
                        promptDialog.showInfo("请填写商品原价");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(quantityNameValue.getText().toString().trim())) {
                        promptDialog.showInfo("请填写商品数量");
                        break;
                    }
                    if (selectedUom == null) {
                        promptDialog.showInfo("请选择商品类型");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(etDesc.getText().toString().trim())) {
                        promptDialog.showInfo("请填写商品描述");
                        break;
                    }
                    if (StringUtils.isNullOrEmpty(etNotice.getText().toString().trim())) {
                        promptDialog.showInfo("请填写注意事项");
                        break;
                    }
                    // At least one photo is required before the shop checks run.
                    if (snplMomentAddPhotos.getData().size() <= 0) {
                        promptDialog.showInfo("添加图片能更好地展示商品");
                        break;
                    }
                    if (selectShop == null) {
                        promptDialog.showInfo("请选择所属商铺");
                        break;
                    }
                    // Shop id 1 is the personal entry, which needs no sub-category. Any other shop
                    // must have a sub-category showing in tvShopType.
                    if (selectShop.getId() != 1 && StringUtils.isNullOrEmpty(tvShopType.getText().toString())) {
                        promptDialog.showInfo("请选择所属商铺类别");
                        break;
                    }

                    // The loading prompt stays up through the wallet check, compression and
                    // upload. Each of those steps dismisses it or replaces it with an error.
                    promptDialog.showLoading("正在发布");
                    //发布前检查当前用户钱包
                    initWallet();

                    break;
                default:
                    break;
            }
        });

        // Allows at most 9 photos, with delete, a plus tile and drag sorting. This activity is the
        // delegate, so tile clicks arrive in the onClick*NinePhotoItem methods below.
        snplMomentAddPhotos.setMaxItemCount(9);
        snplMomentAddPhotos.setEditable(true);
        snplMomentAddPhotos.setPlusEnable(true);
        snplMomentAddPhotos.setSortable(true);
        snplMomentAddPhotos.setDelegate(this);

        // initLabels must run before loadType, because the edit prefill in loadType calls
        // setSelectedList on tagAdapter. initShopType(shop) with a null shop just hides the
        // sub-category row.
        initLabels();//初始化商品标签
        loadText();//载入文本数据
        loadType();//载入商品类型
        loadUom();//计量单位
        initShop();//查询并初始化商铺数据
        initShopType(shop);//初始化店铺商品二级分类


        // setFilters replaces any filters already on the field, leaving MathUtils.lengthFilter as
        // the only one.
        priceWantValue.setFilters(new InputFilter[]{MathUtils.lengthFilter});//输入长度过滤器

        priceOriginalValue.setFilters(new InputFilter[]{MathUtils.lengthFilter});

    }

    /**
     * *************初始化商铺的商品分类(二级分类)***************
     */
    final void initShopType(ShopModel shop) {
        //初始化商铺类别
        if (shop == null || shop.getId() == 1) {
            //非商铺
            ShopSkuType shopSkuType = new ShopSkuType();
            // With no shop, or with the personal entry, no query is made. A placeholder id of 1
            // becomes the chosen sub-category and the row is hidden.
            shopSkuType.setId(1);
            selectedSkuType = shopSkuType;
            viewShopType.setVisibility(View.GONE);
            return;
        }

        // Clearing the text means a sub-category left over from a previously chosen shop cannot
        // pass the submit check while the new list loads.
        tvShopType.setText("");
        viewShopType.setVisibility(View.VISIBLE);

        String url = "http://203.0.113.10/zhxyomsserver/core/ShopSkuType/list/" +
                "SelfDefinedSearch/{\"and_=_shopId\":PARAM1}/orderBy/{\"sequence\":\"asc\"}";
        // Inserts the shop id as an unquoted number. For example, id 12 gives {"and_=_shopId":12}.
        url = url.replaceAll("PARAM1", shop.getId() + "");

        // Signing scheme shared by every request here: the timestamp is epoch milliseconds, sign
        // is the MD5 of timestamp + raw access token + a fixed suffix, and the token itself is
        // sent encrypted with every '%' turned into '-'.
        String timestamp = new Date().getTime() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        String encryptedToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

        Logger.i("查询以保存的列表:" + url + "&sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", encryptedToken)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Turns the JSON body into a List<ShopSkuType>. A missing body yields
                        // null, which onResponse ignores.
                        if (response.body() != null) {
                            String str = response.body().string().trim();
                            Logger.json(str);
                            return new Gson().fromJson(str, new TypeToken<List<ShopSkuType>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged. The row stays visible with empty text, so
                        // submit remains blocked until a sub-category is picked.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        List<ShopSkuType> typeList = (List<ShopSkuType>) response;

                        // A null result leaves the previous list and listener in place.
                        if (typeList != null) {
                            initViewShopType(typeList);
                        }

                    }
                });
    }

    private void initViewShopType(List<ShopSkuType> typeList) {

        //加载类型到选项
        this.skuTypeList = typeList;
        // Picker labels come from typeList, skipping any entry whose description is null or empty.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            String description = typeList.get(i).getDescription();
            if (!StringUtils.isNullOrEmpty(description)) {
                list.add(description);
            }
        }

        //编辑页面：设置当前值
        if (pageType == CODE_UPDATE) {
            // When editing, goods' own second-level category becomes the selection only if its id
            // appears in the fetched list. Otherwise the previous selection and the cleared text
            // remain.
            ShopSkuType shopSkuType = goods.getCategorySecond();
            for (int i = 0; i < this.skuTypeList.size(); i++) {
                if (shopSkuType.getId() == this.skuTypeList.get(i).getId()) {
                    selectedSkuType = shopSkuType;
                    tvShopType.setText(shopSkuType.getDescription());
                    break;
                }
            }
        }

        //事件绑定
        viewShopType.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (list.size() > 0) {
                    OptionPicker picker = new OptionPicker(mActivity, list);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(typeIndex);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);//设置字体大小
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            // The picked index is used directly against skuTypeList.
                            selectedSkuType = skuTypeList.get(index);
                            tvShopType.setText(item);
                        }
                    });
                    picker.show();
                } else {
                    // With no sub-categories, the user is offered ShopGoodsTypeActivity for
                    // selectShop. onSkuType refreshes this row when a ShopSkuTypeEvent with status
                    // 0 arrives.
                    new CircleDialog.Builder(mActivity)
                            .setWidth(0.7f)
                            .setText("还没有商品类别，现在添加？")
                            .setPositive("去添加", v -> {

                                Intent intent = new Intent(mContext, ShopGoodsTypeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ShopGoodsTypeActivity.ShopGoodsTypeActivity", selectShop);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = Color.parseColor("#42ABFE");//positive按钮字体颜色
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            }
        });

    }
    /**********************类别选择结束************************/


    /**************商品类型选择**************/
    private void loadType() {
        // Builds the type picker from dictItems. For an edit, it also preselects goods'
        // first-level category and that type's labels. With no types, it shows an error and binds
        // no click listener, so no type can be chosen.
        List<String> list = new ArrayList<>();
        if (dictItems != null && dictItems.size() > 0) {
            for (int i = 0; i < dictItems.size(); i++) {
                list.add(dictItems.get(i).getDescription());

                if (pageType == CODE_UPDATE) {
                    // Compares ids with ==. For example, if goods' categoryFirst is 5 and
                    // dictItems[2] has id 5, then typeIndex becomes 2 and that item becomes the
                    // selection.
                    if (goods.getCategoryFirst() == dictItems.get(i).getId()) {
                        typeIndex = i;
                        selectDictItem = dictItems.get(i);
                        typeNameValue.setText(dictItems.get(i).getDescription());

                        //查询对应标签：
                        if (labelItems != null) {
                            labelItems.clear();
                        }
                        // Labels depend on the type, so they are reloaded for the matched type and
                        // kept in labelItems for the tag view.
                        List<DictItem> labels = DictItemManager.getInstance().queryLabelByGoodsType(selectDictItem.getId());
                        labelItems.addAll(labels);//对应类型的商品标签以供用户选择
                        if (labelItems.size() > 0) {

                            Set<Integer> set = new HashSet<>();
                            for (int j = 0; j < labels.size(); j++) {
                                // Preselects each label whose description occurs as a substring of
                                // goods' stored labels. For example, stored "A;B;" with labels [A,
                                // C, B] selects positions {0, 2} and builds selectLabels "A;B;".
                                if (goods.getLabels().contains(labels.get(j).getDescription())) {
                                    set.add(j);
                                    selectLabels += labels.get(j).getDescription() + ";";
                                }
                            }
                            tagAdapter.setSelectedList(set);
                            // The adapter is told its data changed because labelItems was refilled
                            // in place.
                            tagAdapter.notifyDataChanged();
                            viewLabel.setVisibility(View.VISIBLE);
                        } else {
                            viewLabel.setVisibility(View.GONE);
                        }

                    }
                }

            }

            viewType.setOnClickListener(v -> {
                if (list.size() > 0) {
                    OptionPicker picker = new OptionPicker(mActivity, list);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(typeIndex);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);//设置字体大小
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            typeNameValue.setText(item);

                            // Choosing a type resets selectLabels and the tag selection, then
                            // reloads labelItems for the new type. Labels picked for the old type
                            // never carry over.
                            selectDictItem = dictItems.get(index);
                            Logger.i("user select type=" + selectDictItem.getDescription());

                            if (labelItems != null) {
                                labelItems.clear();
                            }
                            selectLabels = "";
                            labelItems.addAll(DictItemManager.getInstance().queryLabelByGoodsType(selectDictItem.getId()));

                            if (labelItems.size() > 0) {
                                tagAdapter.setSelectedList(new HashSet<>());
                                viewLabel.setVisibility(View.VISIBLE);
                            } else {
                                // Types without labels hide the label row. In that case
                                // selectLabels stays empty and submit stops at the label check.
                                viewLabel.setVisibility(View.GONE);
                            }
                        }
                    });
                    picker.show();
                }

            });
        } else {
            promptDialog.showError("网络错误");
        }
    }

    /*****************商品类型选择End***************/

    private void loadUom() {
        // Every unit's description is added in order, so a picked index also indexes uoms. The
        // edit prefill has no break, so if several ids matched, the last one would win.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < uoms.size(); i++) {
            list.add(uoms.get(i).getDescription());

            if (pageType == CODE_UPDATE) {
                if (goods.getUom() == uoms.get(i).getId()) {
                    uomIndex = i;
                    selectedUom = uoms.get(i);
                    tvUomValue.setText(uoms.get(i).getDescription());
                }
            }

        }

        viewUom.setOnClickListener(v -> {
            if (list.size() > 0) {
                OptionPicker picker = new OptionPicker(mActivity, list);
                picker.setCanceledOnTouchOutside(false);
                picker.setDividerRatio(1.0f);
                picker.setSelectedIndex(uomIndex);
                picker.setCycleDisable(true);
                picker.setTextSize(16);//设置字体大小
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // The picked index is used directly against uoms.
                        selectedUom = uoms.get(index);
                        tvUomValue.setText(item);
                    }
                });
                picker.show();
            } else {
                // Shown only when the unit dictionary came back empty.
                Toast.makeText(mContext, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**************初始化文本内容：编辑商品***************/
    private void loadText() {
        // Only edits prefill the text fields. The right button becomes a save label, and prices
        // and the total are written through toString.
        if (pageType == CODE_UPDATE) {
            customTitleBar.setTvRight("保存");

            titleValue.setText(goods.getName());
            priceWantValue.setText(String.format("%s", goods.getSaleUnitPrice().toString()));
            priceOriginalValue.setText(String.format("%s", goods.getTagUnitPrice().toString()));
            quantityNameValue.setText(String.format("%s", goods.getTotal() + ""));
            etDesc.setText(StringUtils.replaceLine(goods.getDescription()));
            etNotice.setText(StringUtils.replaceLine(goods.getNoticeItems()));

            // Photos are loaded after the text because they may need downloads.
            initPhotoViews();

        }
    }

    private void initPhotoViews() {
        // A one-element list reused for each addMoreData call. It is cleared before each add, so
        // every call carries exactly one path.
        ArrayList<String> downloadImgPath = new ArrayList<>();
        Logger.i("待下载图片数量==>" + goods.getPicList().size());
        if (goods.getPicList().size() > 0) {
            for (String path : goods.getPicList()) {
                Logger.i("待下载图片路径==>" + path);
                // Paths under local storage are added directly.
                if (path.startsWith("/storage/emulated/0")) {
                    downloadImgPath.clear();
                    downloadImgPath.add(path);
                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                } else if (path.startsWith("http")) {
                    // Remote paths are downloaded into WisdomCampus/Download, named by the MD5 of
                    // the URL plus ".png", and appended when each finishes. Downloads can complete
                    // in any order, so the photo order follows completion order, not picList
                    // order.
                    OkHttpUtils.get()
                            .url(path)
                            .build()
                            .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomCampus/Download",
                                    Md5Code.createMd5Code(path) + ".png") {//文件名Md5code
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Logger.i("download error");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(File response, int id) {
                                    Logger.i("download:" + response.getAbsolutePath());
                                    downloadImgPath.clear();
                                    downloadImgPath.add(response.getAbsolutePath());
                                    snplMomentAddPhotos.addMoreData(downloadImgPath);
                                }
                            });
                } else {
                    // Any other path shows a toast and is skipped. This happens once per bad path.
                    Toast.makeText(mContext, "加载图片出错！", Toast.LENGTH_SHORT).show();
                    Logger.i("图片路径不对，不下载！==>" + path);
                }

            }
        }
    }
    /**********************END**************************/


    /******************商品标签相关处理*********************/
    private void initLabels() {
        // Inflates item_market_tag for each label and shows its description.
        tagAdapter = new TagAdapter<DictItem>(labelItems) {
            @Override
            public View getView(FlowLayout parent, int position, DictItem item) {
                TextView tv = (TextView) LayoutInflater
                        .from(mContext).inflate(R.layout.item_market_tag,
                                parent, false);
                tv.setText(item.getDescription());
                return tv;
            }
        };
        flowLayout.setAdapter(tagAdapter);

        // Rebuilds selectLabels from scratch on every selection change. For example, positions {0,
        // 2} over [A, B, C] give "A;C;", in the set's iteration order.
        flowLayout.setOnSelectListener(selectPosSet -> {
            //每次清空
            selectLabels = "";
            //拼接选中的标签
            Iterator<Integer> it = selectPosSet.iterator();
            while (it.hasNext()) {
                selectLabels += labelItems.get(it.next()).getDescription() + ";";
            }
            Logger.i("user selected labels:" + selectLabels);
        });
    }

    /*********************END***********************/

    /***********************店铺选择***************************/

    private void initShop() {

        // In shop mode, the intent's shop is required and used as is. No shop picker listener is
        // bound, so the shop cannot be changed.
        if (pageType == CODE_PUBLISH_SHOP){
            //在店铺中的商品
            selectShop = shop;
            tvShopValue.setText(selectShop.getName());

            initShopType(selectShop);
        } else {
            //在市场中
            //查询当前登录用户的店铺
            String url = "http://203.0.113.10/zhxyomsserver/core/Shop/list/" +
                    "SelfDefinedSearch/{\"and_=_possessorId\":\"PARAM1\",\"and_=_applyStatus\":327}/orderBy/{\"addTime\":\"asc\"}";
            url = url.replace("PARAM1", host.getServiceId());

            String timestamp = new Date().getTime() + "";
            String accessToken = SessionManager.getInstance().getAccessToken();
            String sign = Md5Code.createMd5Code(timestamp + accessToken + "SIGN_SALT_PLACEHOLDER");
            String encryptedToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
            Logger.i("查询当前登录用户所有店铺 url：" + url + "?sign=" + sign + "&timestamp=" + timestamp);
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("sign", sign)
                    .addParams("accessToken", encryptedToken)
                    .addParams("timestamp", timestamp)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id)
                                throws Exception {

                            Gson gson = new Gson();
                            if (response.body() != null) {
                                String str = response.body().string().trim();
                                Logger.i(str);
                                return gson.fromJson(str, new TypeToken<List<ShopModel>>() {
                                }.getType());
                            } else {
                                return null;
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            List<ShopModel> shop = (List<ShopModel>) response;

                            // A synthetic personal entry with id 1 is always placed first. The
                            // id-1 checks and the onlyPersonal default to index 0 rely on that
                            // position.
                            ShopModel shopModel = new ShopModel();
                            shopModel.setId(1);
                            shopModel.setName("个人商品");
                            shopLists.add(shopModel);
                            // A null result still leaves the personal entry, so the shop row
                            // always has at least one option after a successful call.
                            if (shop != null) {
                                shopLists.addAll(shop);
                            }

                            // loadShopId reads shopLists, so it runs only once the list is
                            // complete.
                            loadShopId();
                        }
                    });
        }
    }

    private void loadShopId() {
        // Builds shop names for the picker. For an edit, it stops at goods' shop, selects it and
        // loads that shop's sub-categories.
        List<String> list = new ArrayList<>();
        if (shopLists != null && shopLists.size() > 0) {
            for (int i = 0; i < shopLists.size(); i++) {
                list.add(shopLists.get(i).getName());

                if (pageType == CODE_UPDATE) {
                    if (goods.getShopId().getId() == shopLists.get(i).getId()) {
                        shopIndex = i;
                        selectShop = shopLists.get(i);
                        tvShopValue.setText(selectShop.getName());

                        //初始化商品类别选择,当且仅当在编辑商品时有效
                        initShopType(selectShop);
                        break;
                    }
                }

            }

            // Personal-only mode overrides any earlier choice with the entry at index 0.
            if (onlyPersonal == CODE_PUBLISH_PERSONAL) {
                //设置默认为个人商品
                selectShop = shopLists.get(0);
                tvShopValue.setText(selectShop.getName());
            }

            viewShop.setOnClickListener(v -> {
                // Edits and personal-only mode ignore taps, so the shop stays as set above.
                if (pageType == CODE_UPDATE) {
                    return;
                }
                if (onlyPersonal == CODE_PUBLISH_PERSONAL) {
                    return;
                }
                //发布时选择
                if (list.size() > 0) {
                    OptionPicker picker = new OptionPicker(mActivity, list);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0f);
                    picker.setSelectedIndex(shopIndex);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);//设置字体大小
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            tvShopValue.setText(item);
                            selectShop = shopLists.get(index);

                            //初始化所选店铺的商品类别
                            initShopType(selectShop);

                            Logger.i("user select shop =" + selectShop.getName());
                        }
                    });
                    picker.show();
                }
            });
        } else {
            // Shown when shopLists is null or empty.
            promptDialog.showError("网络错误");
        }
    }

    /****************************店铺选择 END********************************/

    /**
     * 发布时先判断是否有钱包
     */
    private void initWallet() {
        // Looks up the current user's wallets. A non-empty list continues to compress. An empty
        // list dismisses the loading prompt and offers MyWalletPasswordActivity, so nothing is
        // published until a wallet exists.
        String url = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
        url = url.replace("PARAM1", host.getServiceId());

        String timestamp = new Date().getTime() + "";
        // This variable holds the encrypted token for the query. sign is still computed from the
        // raw token.
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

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
                    public Object parseNetworkResponse(Response response, int id)
                            throws Exception {

                        if (response.body() != null) {
                            String str = response.body().string();
                            Logger.i("请求钱包返回值" + str);
                            return new Gson().fromJson(str, new TypeToken<ArrayList<Wallet>>() {
                            }.getType());
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure stops the submit chain here with an error prompt.
                        promptDialog.showError("网络错误，请稍后重试！");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ArrayList<Wallet> wallets = (ArrayList<Wallet>) response;
                        if (wallets != null && wallets.size() > 0) {
                            compress();
                        } else {
                            promptDialog.dismiss();

                            new CircleDialog.Builder(mActivity)
                                    .setWidth(0.7f)
                                    .setText("要发布商品，需要先初始化钱包")
                                    .setPositive("初始化", v -> {
                                        //跳到初始化界面
                                        startActivity(new Intent(mContext, MyWalletPasswordActivity.class));
                                    })
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textColor = Color.parseColor("#42ABFE");//positive按钮字体颜色
                                        }
                                    })
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .show();
                        }
                    }
                });
    }

    /*************************图片压缩********************************/
    //鲁班压缩
    @SuppressLint("CheckResult")
    final void compress() {
        // Collects the laid-out photo paths, compresses them to at most 250 KB and 1920x1080, and
        // adds each result to the form. Then it calls publish. The subscription returned by
        // subscribe is not kept, which is what the CheckResult suppression covers.
        final PostFormBuilder postFormBuilder = OkHttpUtils
                .post();

        List<File> fileList = new ArrayList<>();
        if (snplMomentAddPhotos.getData().size() > 0) {
            for (int i = 0; i < snplMomentAddPhotos.getData().size(); i++) {
                String path = snplMomentAddPhotos.getData().get(i);
                File file = new File(path);
                fileList.add(file);

                Logger.i("origin file:" + path + " <===> size:" + PictureUtil.getDataSize(file.length()));
            }

            Luban.compress(mContext, fileList)
                    .setMaxSize(250)               // limit the final image size（unit：Kb）
                    .setMaxHeight(1920)            // limit image height
                    .setMaxWidth(1080)             // limit image width
                    .putGear(4)       // use CUSTOM GEAR compression mode
                    .asListObservable()
                    .subscribe(files -> {
                        for (int i = 0; i < files.size(); i++) {
                            String currentPath = files.get(i).getAbsolutePath();
                            // Takes the file name after the last '/'. For example, "/a/b/abc.jpg"
                            // gives "abc.jpg", which is posted under field "0" as "wds_abc.jpg"
                            // when it is the first file.
                            String currentName = currentPath.substring(currentPath.lastIndexOf("/") + 1, currentPath.length());

                            postFormBuilder.addFile("" + i, "wds_" + currentName, files.get(i));

                            Logger.i("compress file:" + currentPath + " <===> size:" + PictureUtil.getDataSize(files.get(i).length()));
                        }
                        // publish runs only after every compressed file has been added to the
                        // form.
                        publish(postFormBuilder);
                    }, throwable -> {
                        throwable.printStackTrace();
                        // A compression failure replaces the loading prompt and does not publish.
                        promptDialog.showError("图片处理失败，请重试！");
                    });

        } else {
            //不压缩
            publish(postFormBuilder);
        }

    }
    /*************************图片压缩 END********************************/

    /**
     * 发布商品
     */
    private void publish(PostFormBuilder postFormBuilder) {

        // Builds the item JSON from the selection fields and the form text. Edits post to the
        // update endpoint with the sku id and omit shopId and addUser. Creates post to the create
        // endpoint with both.
        String params;
        String url;
        JsonObject json = new JsonObject();
        if (pageType == CODE_UPDATE) {
            url = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/sku/updateV3";
            json.addProperty("sku", String.valueOf(goods.getSku()));
        } else {
            url = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/sku/create";
        }
        json.addProperty("name", titleValue.getText().toString().trim());
        JsonObject storerCode = new JsonObject();
        storerCode.addProperty("id", host.getServiceId());
        json.add("storerCode", storerCode);
        json.addProperty("categoryFirst", selectDictItem.getId());
        JsonObject categorySecond = new JsonObject();
        // For personal items, or when no shop exists, this is the placeholder id 1 set in
        // initShopType.
        categorySecond.addProperty("id", selectedSkuType.getId());//二级分类从子类别获取
        json.add("categorySecond", categorySecond);
        json.addProperty("description", StringUtils.converntReturn(etDesc.getText().toString().trim()));
        json.addProperty("noticeItems", StringUtils.converntReturn(etNotice.getText().toString().trim()));
        json.addProperty("uom", selectedUom.getId());//单位
        // Prices and total are sent as BigDecimal numbers parsed from the trimmed text.
        json.addProperty("saleUnitPrice", new BigDecimal(priceWantValue.getText().toString().trim()));
        json.addProperty("tagUnitPrice", new BigDecimal(priceOriginalValue.getText().toString().trim()));
        // Removes every literal "null" substring. For example, "nullA;" becomes "A;".
        json.addProperty("labels", selectLabels.replaceAll("null", ""));
        json.addProperty("total", new BigDecimal(quantityNameValue.getText().toString().trim()));
        if (pageType != CODE_UPDATE) {
            JsonObject shopId = new JsonObject();
            shopId.addProperty("id", selectShop.getId());
            json.add("shopId", shopId);
            json.addProperty("addUser", host.getServiceId());
        }
        params = json.toString();


        String timestamp = new Date().getTime() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
        // dir and params are encrypted like the token, with '%' turned into '-', so the query
        // string carries no percent signs from them.
        String dir = PasswordEncryptor.encrypt("upload.sku").replaceAll("%", "-");

        Logger.i("未加密params：" + params);
        String paramsCode = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        // All request data, including the item JSON, travels in the query string. Only the photos
        // go in the multipart body.
        url += "?sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp +
                "&dir=" + dir + "&params=" + paramsCode;

        // The logged URL has the encrypted token masked.
        Logger.i("发布校园市场url：" + url.replace(accessToken, "***"));

        postFormBuilder
                .url(url)
                .addHeader("Content-Type", "multipart/form-data")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        if (response.body() != null) {
                            String str = response.body().string().trim();
                            Logger.i("发布商品返回值:" + str);
                            return new Gson().fromJson(str, new TypeToken<ReturnModel<OmsSku>>() {
                            }.getType());
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        promptDialog.showError("网络错误，请稍后重试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ReturnModel<OmsSku> result = (ReturnModel<OmsSku>) response;
                        // On success the loading prompt closes and an OmsSkuEvent is posted with
                        // type 1 for a create or 2 for an update, carrying the returned item. Then
                        // the page finishes.
                        if (result.success) {
                            promptDialog.dismiss();

                            String promptText = "发布成功！";
                            int eventType = 1;
                            if (pageType == CODE_UPDATE) {
                                promptText = "修改成功！";
                                eventType = 2;
                            }
                            //发送消息
                            EventBus.getDefault().post(new OmsSkuEvent(eventType, result.getData()));

                            Toast.makeText(PublishActivity.this, promptText, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            promptDialog.showError("发布失败，请稍后重试");
                        }
                    }
                });

    }


    /***********删除用户编辑的内容********/
    private void finishThisPage() {
        // Closes the keyboard. If every field and selection is still empty, it leaves at once.
        // Otherwise it asks for confirmation first. A shop seeded from the intent counts as a
        // selection, so that case always asks.
        KeyBoardUtils.closeKeybord(quantityNameValue, mContext);
        if (StringUtils.isNullOrEmpty(titleValue.getText().toString().trim())
                && selectDictItem == null
                && StringUtils.isNullOrEmpty(priceWantValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(priceOriginalValue.getText().toString().trim())
                && StringUtils.isNullOrEmpty(quantityNameValue.getText().toString().trim())
                && selectedUom == null
                && StringUtils.isNullOrEmpty(etDesc.getText().toString().trim())
                && StringUtils.isNullOrEmpty(etNotice.getText().toString().trim())
                && selectShop == null
                && snplMomentAddPhotos.getData().size() <= 0) {
            finish();
        } else {
            // The activity is captured for the positive-button lambda.
            AppCompatActivity activity = this;
            new CircleDialog.Builder(mActivity)
                    .setWidth(0.7f)
                    .setText("已编辑的内容不会保存，确定返回吗？")
                    .setPositive("确定", v -> {
                        activity.finish();
                    })
                    .configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = Color.RED;//positive按钮字体颜色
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through finishThisPage, and super.onKeyDown is not called for it, so the
            // default back handling there does not run.
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /*************校园市场图片处理**********/

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Adding photos first requests storage and camera permissions. The picker opens only from
        // requestCameraSuccess.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        snplMomentAddPhotos.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        //查看大图
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, snplMomentAddPhotos.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;//查看大图请求码

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked photos are appended only on RESULT_OK. A preview result replaces the whole list
        // whatever its result code is, which is how deselections in the preview take effect.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            snplMomentAddPhotos.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            snplMomentAddPhotos.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }

    }
    /*************校园市场图片处理 END**********/

    // 请求权限 --START
    private void choicePhotoWrapper() {
        // Both permissions are asked for together under code 1.
        MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions receives the results. Its proxy for this class routes code 1 to
        // requestCameraSuccess or requestCameraFailed.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;

    @PermissionGrant(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraSuccess() {
        // The picker is limited to the remaining capacity. For example, 9 maximum minus 3 shown
        // allows 6 more. Camera shots are saved under WisdomCampus/TakePhoto.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto"), snplMomentAddPhotos.getMaxItemCount() - snplMomentAddPhotos.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @PermissionDenied(REQUEST_CODE_PERMISSION_PHOTO_PICKER)
    public void requestCameraFailed() {
        Toast.makeText(this, "图片选择需要以下权限:\n1.访问设备上的照片\n2.拍照", Toast.LENGTH_SHORT).show();
        // Asks again only while the system still reports that a rationale should be shown. Once
        // the user has refused permanently, only the toast appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            MPermissions.requestPermissions(this, REQUEST_CODE_PERMISSION_PHOTO_PICKER, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        }
    }
    //请求权限--END

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that events no longer reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkuType(ShopSkuTypeEvent event) {
        // Delivered on the main thread. A null event or any status other than 0 is ignored; status
        // 0 reloads the sub-category row from the event's list.
        if (event == null) {
            return;
        }

        if (event.getStatus() == 0) {
            initViewShopType(event.getTypeList());
        }
    }
}
