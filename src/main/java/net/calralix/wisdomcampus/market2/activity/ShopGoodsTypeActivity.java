/*
 * Lets a shop owner manage the goods categories of one shop: it loads the shop's categories into a
 * drag-and-drop flow layout, adds new ones after local checks, deletes tapped ones and uploads the
 * display order. Every server call builds the same GET query: a millisecond timestamp, an MD5 sign
 * over timestamp, raw token and a fixed salt, the encrypted access token and, where needed,
 * encrypted JSON params. typeList and the layout's items are kept in step. Adding appends to both,
 * deleting drops the chip from the layout first and from typeList only on server success, and
 * saveState rebuilds typeList from the layout. A successful order upload is broadcast on EventBus
 * so other screens can refresh.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heaven7.android.dragflowlayout.ClickToDeleteItemListenerImpl;
import com.heaven7.android.dragflowlayout.DragAdapter;
import com.heaven7.android.dragflowlayout.DragFlowLayout;
import com.heaven7.android.dragflowlayout.IViewObserver;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.market2.model.ShopSkuType;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.ShopSkuTypeEvent;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ShopGoodsTypeActivity extends BaseActivity {

    /**
     * Intent extra key for the ShopModel this screen edits; the starting intent must carry it,
     * because loading, adding and the list URL all read the shop's id.
     */
    public static final String SHOP_MODEL = "ShopGoodsTypeActivity.ShopGoodsTypeActivity";

    private Context context;
    /**
     * Loading dialog shown during add, delete and order uploads; each of their callbacks dismisses
     * it whether the call succeeds or fails.
     */
    private PromptDialog promptDialog;
    private ShopModel shopModel;
    /**
     * Logged-in user whose service id is stamped on each new category as its adding user.
     */
    private User user;
    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.btn_add)
    Button btnAdd;
    @BindView(R.id.et_new)
    EditText etNew;
    @BindView(R.id.drag_flowLayout)
    DragFlowLayout dragFlowLayout;

    /**
     * Local categories in display order; loadGoodsType and saveState replace it wholesale, and a
     * successful add appends to it. Its size gives the next sequence number and the insert index.
     */
    private List<ShopSkuType> typeList = new ArrayList<>();
    /**
     * Six chip background colours; one is picked at random each time a chip is bound.
     */
    private int[] labelColors = {R.color.shop_label_1, R.color.shop_label_2, R.color.shop_label_3, R.color.shop_label_4, R.color.shop_label_5, R.color.shop_label_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_goods_type);
        // Views must be bound before initEvents registers listeners on them.
        ButterKnife.bind(this);
        // initParams must run first, because loadGoodsType inside initEvents reads shopModel's id.
        initParams();
        initEvents();
    }

    private void initParams() {
        this.context = this;
        shopModel = (ShopModel) getIntent().getSerializableExtra(SHOP_MODEL);
        user = LoginCheck.getLoginedUser();
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.tv_left:
                        finish();
                        break;
                    case R.id.tv_right:
                        // The code treats drag state 1 as not editing: tapping the right title
                        // button then starts drag mode and relabels it Done. Otherwise it ends
                        // drag mode, relabels it Edit and uploads the new order.
                        if (dragFlowLayout.getDragState() == 1) {
                            dragFlowLayout.beginDrag();
                            customTitleBar.setTvRight("完成");
                        } else {
                            dragFlowLayout.finishDrag();
                            customTitleBar.setTvRight("编辑");
                            saveState();
                        }
                        break;
                }
            }

        });

        // Starts the asynchronous fetch; only its response fills typeList and the layout.
        loadGoodsType();

        btnAdd.setOnClickListener(new OnMultiClickListener() {
                                      @Override
                                      public void onMultiClick(View v) {
                                          // Input is trimmed, and blank text is ignored without
                                          // any message.
                                          String text = etNew.getText().toString().trim();
                                          if (StringUtils.isNullOrEmpty(text)) {
                                              return;
                                          }
                                          //判断是否为中文
                                          int maxLength = 10;
                                          // Any character in the common CJK range lowers the limit
                                          // from 10 to 5. So "水果店" (length 3) passes, while an
                                          // all-Latin "abcdefghijk" (length 11) is rejected.
                                          boolean isChinese = Pattern.matches(".*[\\u4e00-\\u9fa5]+.*$", text);
                                          if (isChinese) {
                                              maxLength = 5;
                                          }
                                          if (text.length() > maxLength) {
                                              ToastUtils.makeToast(context, "分类最多5个汉字");
                                              return;
                                          }

                                          // Names must be unique by exact, case-sensitive match
                                          // against the current list.
                                          for (int i = 0; i < typeList.size(); i++) {
                                              if (typeList.get(i).getDescription().equals(text)) {
                                                  ToastUtils.makeToast(context, "分类名称不能重复");
                                                  return;
                                              }
                                          }
                                          ShopSkuType shopSkuType = new ShopSkuType();
                                          shopSkuType.setActive(1);
                                          shopSkuType.setDescription(text);
                                          // New items go last: with three existing categories the
                                          // new sequence is 4.
                                          shopSkuType.setSequence(typeList.size() + 1);
                                          shopSkuType.setShopId(shopModel.getId());
                                          shopSkuType.setAddUser(user.getServiceId());

                                          // The chip is not shown yet; it appears only after the
                                          // server confirms the add in saveUserType.
                                          saveUserType(shopSkuType);
                                      }
                                  }
        );

        // Tapping a chip's close icon removes the chip from the layout first. onDeleteSuccess then
        // asks the server, and the delete callbacks put the chip back on error or refusal.
        dragFlowLayout.setOnItemClickListener(new ClickToDeleteItemListenerImpl(R.id.iv_close) {
            @Override
            protected void onDeleteSuccess(DragFlowLayout dragLayout, View child, Object item) {
                promptDialog.showLoading("删除中...");
                removeUserType((ShopSkuType) item);
            }
        });
        dragFlowLayout.setDragAdapter(new DragAdapter<ShopSkuType>() {

            @Override
            @NonNull
            public ShopSkuType getData(View child) {
                // Each chip view carries its ShopSkuType as its tag, set in onBindData, which is
                // how the layout maps views back to data.
                return (ShopSkuType) child.getTag();
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.item_drag_goods_type;
            }

            @Override
            public void onBindData(View child, int position, ShopSkuType shopSkuType) {
                child.setTag(shopSkuType);
                TextView textView = ((TextView) child.findViewById(R.id.tv_text));
                textView.setText(shopSkuType.getDescription());
                // 渐变
                GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
                // nextInt(7) yields 0 to 6 and the modulo folds 6 onto 0, so the index always
                // stays within the six colours.
                gradientDrawable.setColor(getResources().getColor(labelColors[new Random().nextInt(7) % 6]));
                // The close icon is hidden for the item at position 1 and for items that report
                // not draggable, so those cannot be deleted by tapping.
                child.findViewById(R.id.iv_close).setVisibility(position == 1 || !shopSkuType.isDraggable() ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Asks the layout to prepare ten item views ahead of use.
        dragFlowLayout.prepareItemsByCount(10);
        dragFlowLayout.setOnDragStateChangeListener(new DragFlowLayout.OnDragStateChangeListener() {
            @Override
            public void onDragStateChange(DragFlowLayout dragLayout, int dragState) {
                System.out.println("on drag state change : dragState = " + dragState);
                // Keeps the title button label in step with drag changes the layout makes itself,
                // reading state 1 the same way as the title handler.
                if (dragState == 1) {
                    customTitleBar.setTvRight("编辑");
                } else {
                    customTitleBar.setTvRight("完成");
                }
            }
        });
        dragFlowLayout.addViewObserver(new IViewObserver() {
            @Override
            public void onRemoveView(View v, int position) {
            }

            @Override
            public void onAddView(View v, int position) {
            }
        });
    }

    /**
     * Deletes one category on the server by sending its JSON as encrypted params. The chip is
     * already gone from the layout, so an error or a refusal re-adds it at typeList.size() - 1,
     * while typeList still counts it. typeList loses the item only when the server reports
     * success.
     */
    private void removeUserType(final ShopSkuType type) {
        String timestamp = "" + new Date().getTime();
        String token = SessionManager.getInstance().getAccessToken();
        // The token is sent encrypted with every '%' turned into '-', while the sign covers the
        // raw token, so both must come from the same token value.
        String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
        // The sign is the MD5 of timestamp, token and salt concatenated in that order, so the
        // timestamp sent must be this same string.
        String sign = Md5Code.createMd5Code(timestamp + token + "YOUR_SIGN_SALT");
        String params = new Gson().toJson(type);
        Logger.i("未加密params" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("查询以保存的列表:http://203.0.113.10/zhxyomsserver/zhxyoms/shop/delete/shopSkuType&sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/delete/shopSkuType")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            // Parsed as a plain ReturnModel; an empty body yields null, which
                            // onResponse reports only with a toast.
                            return gson.fromJson(result, ReturnModel.class);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.dismissImmediately();
                        dragFlowLayout.getDragItemManager().addItem(typeList.size() - 1, type);
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismissImmediately();
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null) {
                            if (returnModel.success) {
                                typeList.remove(type);
                                ToastUtils.makeToast(context, "删除成功");
                            } else {
                                dragFlowLayout.getDragItemManager().addItem(typeList.size() - 1, type);
                                // A server refusal shows the server's message in a dialog that
                                // only its button can close.
                                new CircleDialog.Builder(ShopGoodsTypeActivity.this)
                                        .setWidth(0.7f)
                                        .setTitle("无法删除")
                                        .setText(returnModel.getMsg())
                                        .setPositive("知道了", null)
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textColor = (0xFF42ABFE);
                                            }
                                        })
                                        .setCancelable(false)//点击对话框以外的地方对话框不消失
                                        .setCanceledOnTouchOutside(false)
                                        .show();
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Uploads a new category. On success it appends the object the server returns, not the local
     * one, to typeList and the layout, clears the input and calls saveState, so the whole order is
     * uploaded again.
     */
    private void saveUserType(ShopSkuType shopSkuType) {
        promptDialog.showLoading("上传中...");
        String timestamp = "" + new Date().getTime();
        String token = SessionManager.getInstance().getAccessToken();
        String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + token + "YOUR_SIGN_SALT");
        String params = new Gson().toJson(shopSkuType);
        Logger.i("未加密params" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("查询以保存的列表:http://203.0.113.10/zhxyomsserver/zhxyoms/shop/add/shopSkuType&sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/add/shopSkuType")//新增分类拼接Url
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            // The TypeToken keeps the generic argument, so Gson builds getData()
                            // as a ShopSkuType and the cast in onResponse holds.
                            Type type = new TypeToken<ReturnModel<ShopSkuType>>() {
                            }.getType();
                            return gson.fromJson(result, type);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismissImmediately();
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success && returnModel.getData() != null) {
                            ShopSkuType skuType = (ShopSkuType) returnModel.getData();
                            typeList.add(skuType);
                            // Inserting at typeList.size() - 1 right after the add places the chip
                            // last, matching its position in typeList.
                            dragFlowLayout.getDragItemManager().addItem(typeList.size() - 1, skuType);
                            etNew.setText("");
                            saveState();
                        } else {
                            ToastUtils.makeToast(context, "保存失败");
                        }
                    }

                });
    }

    //保存sequence顺序
    private void saveState() {
        promptDialog.showLoading("上传中...");
        // The layout's item list is the source of truth for order. typeList is replaced by it and
        // sequences are renumbered 1 to n, so a chip dragged from third place to the front gets
        // sequence 1.
        List<ShopSkuType> items = dragFlowLayout.getDragItemManager().getItems();
        typeList = items;
        for (int i = 0; i < typeList.size(); i++) {
            typeList.get(i).setSequence(i + 1);
        }
        String timestamp = "" + new Date().getTime();
        String token = SessionManager.getInstance().getAccessToken();
        String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + token + "YOUR_SIGN_SALT");
        // The whole list is sent each time, not only the items that moved.
        String params = new Gson().toJson(typeList);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        Logger.i("查询以保存的列表:http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/shopSkuType&sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);

        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/shopSkuType")
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public ReturnModel parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            return gson.fromJson(result, ReturnModel.class);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        promptDialog.dismissImmediately();
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        promptDialog.dismissImmediately();
                        ReturnModel returnModel = (ReturnModel) response;
                        if (returnModel != null && returnModel.success) {
                            // Other screens learn the new order through this event, which carries
                            // code 0 and the renumbered list.
                            EventBus.getDefault().post(new ShopSkuTypeEvent(0, typeList));
                        } else {
                            ToastUtils.makeToast(context, "保存失败");
                        }
                    }

                });
    }

    /**
     * Fetches the shop's categories sorted by ascending sequence; the filter and the sort are JSON
     * written into the URL path itself.
     */
    private void loadGoodsType() {
        String url = "http://203.0.113.10/zhxyomsserver/core/ShopSkuType/list/SelfDefinedSearch/{\"and_=_shopId\":PARAM1}/orderBy/{\"sequence\":\"asc\"}";
        // PARAM1 becomes the shop id, so shop 42 gives {"and_=_shopId":42} in the path.
        url = url.replaceAll("PARAM1", shopModel.getId() + "");
        String timestamp = "" + new Date().getTime();
        String token = SessionManager.getInstance().getAccessToken();
        String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + token + "YOUR_SIGN_SALT");
        Logger.i("查询以保存的列表:" + url + "&sign=" + sign + "&timestamp=" + timestamp);

        OkHttpUtils
                .get()
                .url(url)
                .addParams("sign", sign)
                .addParams("timestamp", timestamp)
                .addParams("accessToken", accessToken)
                .build()
                .execute(new Callback() {
                    @Override
                    public List<ShopSkuType> parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.json(result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            Type type = new TypeToken<List<ShopSkuType>>() {
                            }.getType();
                            return gson.fromJson(result, type);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        List<ShopSkuType> responseList = (List<ShopSkuType>) response;
                        // A null or empty result leaves typeList and the layout unchanged, so a
                        // shop without categories shows an empty layout.
                        if (responseList != null && responseList.size() > 0) {
                            typeList = responseList;
                            dragFlowLayout.getDragItemManager().addItems(responseList);
                        }
                    }
                });
    }

}
