/*
 * Shows one order passed in through the intent, fills its contact, item and delivery views, and
 * wires buttons that delete, cancel, pay for or confirm it against the order server. Every server
 * call is signed the same way: an MD5 over the timestamp, the raw access token and a fixed secret,
 * plus the encrypted token and encrypted JSON params with each '%' turned into '-'. refreshStatus
 * picks which action buttons show from the order's status id and the viewer role, and is re-run
 * whenever the status changes locally. Changes are broadcast as OrderEvent on the default
 * EventBus, which this activity also listens to, together with PayResultEvent, between onCreate
 * and onDestroy. initViews must run before initEvents, because initEvents writes into the views it
 * looks up.
 */
package net.calralix.wisdomcampus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.OrderEvent;
import net.calralix.wisdomcampus.model.event.PayResultEvent;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.order.activity.RefundActivity;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 */
public class MyOrderDetailActivity extends BaseActivity {


    /**
     * Intent extra keys. ORDER_INFO holds the Serializable Order to show, and USER_TYPE holds the
     * int viewer role, which is read with a default of 0.
     */
    static public final String ORDER_INFO = "MyOrderDetailActivity.ORDER_INFO";
    static public final String USER_TYPE = "MyOrderDetailActivity.USER_TYPE";

    /**
     * Values expected under USER_TYPE. refreshStatus compares against the literal 2, which equals
     * USER_PURCHASER, and confirmOrder picks its endpoint and the resulting status from these two
     * values.
     */
    public static final int USER_SELLER = 1;
    public static final int USER_PURCHASER = 2;

    /**
     * Request code for CALL_PHONE. It must stay 1 to match the only case the permission proxy
     * dispatches.
     */
    private static final int PERMISSION_CODE = 1;

    /**
     * Set to this in initEvents. Listeners and network callbacks use it for toasts and intents.
     */
    private Context context;

    private Order order;

    /**
     * Stays 0 when the extra is absent. That value matches neither role, so all buttons stay
     * visible and confirmOrder gets no endpoint.
     */
    private int userType; //用户类型

    /**
     * True from onCreate until onDestroy. onOrderEvent acts only while it is set.
     */
    private boolean isShow = false;

    private CustomTitlebar customTitleBar;
    private TextView orderStatus;
    private ImageView avatar;
    private TextView name;
    private ImageView sex;
    private TextView call;
    private TextView sendMsg;
    private TextView title;
    private TextView price;
    private TextView oum;
    private TextView num;
    private TextView allNum;
    private TextView amount;
    private TextView delete;
    private TextView invoice;
    private TextView cancel;
    private TextView pay;
    private TextView confirm;
    private TextView refund;
    private LinearLayout viewBtns;
    private TextView time;
    private TextView orderId;
    private LinearLayout viewName;
    private TextView tvName;
    private LinearLayout viewPhone;
    private TextView tvPhone;
    private LinearLayout viewAddress;
    private TextView tvAddress;
    private LinearLayout viewDelivery1;
    private TextView tvDeliveryType;
    private LinearLayout viewDelivery2;
    private TextView tvContactInfo;
    private LinearLayout viewExpried;
    private TextView tvexpried;

    /**
     * Registers with EventBus first, so events posted while this screen is open reach
     * onPayResultEvent and onOrderEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isShow = true;
        setContentView(R.layout.activity_my_order_detail);
        initViews();
        initEvents();
    }

    /**
     * Pairs with the register call in onCreate. Without it, the bus would keep a reference to the
     * destroyed activity and keep delivering events to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the order and role from the intent, binds every field and attaches all click
     * listeners. When the order is null, it shows a toast and finishes, but it still attaches the
     * call, message and refund listeners.
     */
    private void initEvents() {
        // Created first because the pay flow and onPayResultEvent show their loading, success and
        // error states through this dialog.
        promptDialog = new PromptDialog(this);

        // Null when the extra is missing, which sends control to the else branch that finishes the
        // activity.
        order = (Order) getIntent().getSerializableExtra(ORDER_INFO);
        userType = getIntent().getIntExtra(USER_TYPE, 0);
        context = this;

        // Only the left title-bar icon is handled, and it closes the screen.
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    MyOrderDetailActivity.this.finish();
                }
            }
        });

        if (order != null) {
            //联系人信息
            if (order.getUser()!= null) {
                // Loads the counterpart's avatar through GlideCircleTransform so it is drawn as a
                // circle.
                Glide.with(context).load(order.getUser().getAvatarFilePath()).
                        transform(new GlideCircleTransform(context)).into(avatar);
                // Tapping the avatar goes through LoginCheck.checkLogin, whose callback opens
                // UserProfileActivity with the order's user under the key user_class.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginCheck.checkLogin(context, new LoginCheck.LoginForCallBack() {
                            @Override
                            public void callBack() {
                                Intent intent = new Intent(context, UserProfileActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user_class", order.getUser());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                    }
                });

                String alias = order.getUser().getAlias();
                // Aliases longer than six characters are cut to five characters plus "...". For
                // example, "abcdefgh" becomes "abcde...", while a six-character alias is shown
                // whole.
                if (alias.length() > 6) alias = alias.substring(0, 5) + "...";
                name.setText(alias);
                // Sex code 112 shows the male icon, and any other value shows the female one.
                if (order.getUser().getSex() == 112) {
                    sex.setImageResource(R.mipmap.male);
                } else {
                    sex.setImageResource(R.mipmap.female);
                }
            }

            time.setText(order.getAddTime());

            //订单信息
            String description = order.getDescription();
            // The description is expected as five '_'-separated parts: title, quantity, unit
            // price, unit dictionary id, and a fifth part that goes unused. For example,
            // "Pen_2_3.5_17_x" shows title Pen, price 3.5, "X 2" and the text of dictionary item
            // 17. Any other part count leaves these four views untouched, and the fourth part must
            // parse with Integer.valueOf.
            String[] infos = description.split("_");
            if (infos.length == 5) {
                title.setText(infos[0]);
                price.setText(infos[2]);
                DictItem itemOum = DictItemManager.getInstance().queryById(Integer.valueOf(infos[3]));
                // A missing dictionary item shows an empty unit rather than null text.
                oum.setText(itemOum != null ? itemOum.getDescription() : "");
                num.setText("X " + infos[1]);
            }
            // Renders the total item count, so qty 3 gives "共3件商品".
            allNum.setText("共" + order.getQty() + "件商品");
            // Concatenating with an empty string converts the price to text before setText.
            amount.setText("" + order.getPrices());

            //设置订单状态及可用按钮
            refreshStatus();

            // Delete asks for confirmation first. Only the red "删除" button sends the request.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CircleDialog.Builder(MyOrderDetailActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示").setText("确定删除订单吗？")
                            .setPositive("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // These signature steps are shared by every request here. sign
                                    // is the MD5 of the millisecond timestamp, the raw access
                                    // token and a fixed secret, joined with no separator. The
                                    // accessToken parameter carries the encrypted token with each
                                    // '%' replaced by '-'. The same timestamp value is also sent,
                                    // so it must be the one used in the hash.
                                    long timestamp = new Date().getTime();
                                    //根据ts_accessToken_secretKey仅作的MD5密码
                                    String encryptAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                                    String encryptedAccessToken = encryptAccessToken.replaceAll("%", "-");
                                    String mdalParam = "" + timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
                                    String sign = Md5Code.createMd5Code(mdalParam);

                                    // The order key is wrapped as {"orderKey":"..."} JSON, logged
                                    // in plain form, then encrypted and given the same '%' to '-'
                                    // substitution as the token.
                                    String encryptParams = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                                    Logger.i("删除订单params："+encryptParams);

                                    encryptParams = PasswordEncryptor.encrypt(encryptParams);
                                    String paramsString = encryptParams.replaceAll("%", "-");

                                    Logger.i("删除订单sign："+sign);
                                    Logger.i("删除订单timestamp："+timestamp);

                                    String url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/delete";
                                    Logger.i("删除订单url："+url);
                                    // All four values go as query parameters of a GET request.
                                    OkHttpUtils.get().url(url)
                                            .addParams("sign", sign)
                                            .addParams("accessToken", encryptedAccessToken)
                                            .addParams("timestamp", "" + timestamp)
                                            .addParams("params", paramsString)
                                            .build()
                                            .execute(new com.zhy.http.okhttp.callback.Callback<ReturnMsg>() {
                                                @Override
                                                public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                                    // The body is read once into a string, logged, and
                                                    // mapped to ReturnMsg with Gson.
                                                    String responseJson = response.body().string();
                                                    Logger.i(responseJson);
                                                    Gson gson = new Gson();
                                                    return gson.fromJson(responseJson, ReturnMsg.class);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    // A network failure only shows a toast, and the
                                                    // order and screen are left as they were.
                                                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onResponse(ReturnMsg response, int id) {
                                                    // On success the order gets status id 286, the
                                                    // change is broadcast, and this screen closes. A
                                                    // response with success false does nothing visible.
                                                    if (response.success) {
                                                        order.setStatus(286);
                                                        EventBus.getDefault().post(new OrderEvent(userType, order));
                                                        finish();
                                                    }
                                                }
                                            });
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
            });


            // Opens SkillServiceAddCommentActivity with the whole order as the extra.
            // refreshStatus shows this button for purchaser orders at status 242 or 243 whose
            // comment status is "0".
            invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SkillServiceAddCommentActivity.class);
                    intent.putExtra("SkillServiceAddCommentActivity.ORDER_KEY",order);
                    context.startActivity(intent);
                }
            });

            // Cancel follows the same confirm-dialog, sign and encrypt steps as delete, but
            // against the cancel endpoint.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CircleDialog.Builder(MyOrderDetailActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示").setText("确定取消订单吗？")
                            .setPositive("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    long timestamp = new Date().getTime();
                                    //根据ts_accessToken_secretKey仅作的MD5密码
                                    String encryptAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                                    String encryptedAccessToken = encryptAccessToken.replaceAll("%", "-");
                                    String mdalParam = "" + timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
                                    String sign = Md5Code.createMd5Code(mdalParam);

                                    String encryptParams = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                                    Logger.i("取消订单params："+encryptParams);

                                    encryptParams = PasswordEncryptor.encrypt(encryptParams);
                                    String paramsString = encryptParams.replaceAll("%", "-");
                                    OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/skuService/cancel")
                                            .addParams("sign", sign)
                                            .addParams("accessToken", encryptedAccessToken)
                                            .addParams("timestamp", "" + timestamp)
                                            .addParams("params",paramsString)
                                            .build()
                                            .execute(new com.zhy.http.okhttp.callback.Callback<ReturnMsg>() {
                                        @Override
                                        public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                            String responseJson = response.body().string();
                                            Logger.i(responseJson);
                                            Gson gson = new Gson();
                                            return gson.fromJson(responseJson, ReturnMsg.class);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onResponse(ReturnMsg response, int id) {
                                            // On success the buttons are switched by hand, showing
                                            // delete and hiding cancel and pay. The order is set
                                            // to 285 and broadcast, and unlike delete, the screen
                                            // stays open.
                                            if (response.success) {
                                                delete.setVisibility(View.VISIBLE);
                                                cancel.setVisibility(View.GONE);
                                                pay.setVisibility(View.GONE);

                                                order.setStatus(285);
                                                EventBus.getDefault().post(new OrderEvent(userType, order));
                                            }
                                        }
                                    });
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
            });

            // Payment first fetches the user's wallets. The loading dialog stays up until the
            // wallet request answers or fails.
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptDialog.showLoading("进入支付环境");
                    User user = LoginCheck.getLoginedUser();
                    // Without a logged-in user, the loading dialog is replaced by an error and no
                    // request is sent.
                    if (user == null) {
                        promptDialog.showError("没有登录");
                        return;
                    }

                    String walletUrlFmt = "http://203.0.113.10/zhxyomsserver/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}";
                    // PARAM1 in the search filter is replaced by the user's serviceId. For
                    // example, serviceId u1 gives {"and_=_userId":"u1"} inside the path.
                    String walletUrl = walletUrlFmt.replace("PARAM1", user.getServiceId());

                    // Uses the same signature scheme as the other calls, but this request sends no
                    // params value.
                    long timestamp = new Date().getTime();
                    //根据ts_accessToken_secretKey仅作的MD5密码
                    String aToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
                    String accessToken = aToken.replaceAll("%", "-");
                    String mdalParam = "" + timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
                    String sign = Md5Code.createMd5Code(mdalParam);
                    Logger.i("请求钱包URL：" + walletUrl + "?sign=" + sign + "&timestamp=" + timestamp);

                    //加载数据
                    OkHttpUtils.get().url(walletUrl)
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", "" + timestamp)
                            .build()
                            .execute(new com.zhy.http.okhttp.callback.Callback<List<Wallet>>() {
                                @Override
                                public List<Wallet> parseNetworkResponse(Response response, int id) throws Exception {
                                    String responseString = response.body().string();
                                    Logger.i("请求钱包返回值" + responseString);
                                    Gson gson = new Gson();
                                    // A TypeToken is needed because Gson cannot recover the
                                    // List<Wallet> element type from a plain class.
                                    List<Wallet> data = gson.fromJson(responseString, new TypeToken<ArrayList<Wallet>>() {
                                    }.getType());
                                    return data;
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // On failure the user stays on this screen and the prompt
                                    // dialog switches to an error.
                                    promptDialog.showError("网络错误，请稍后重试！");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(List<Wallet> response, int id) {
                                    List<Wallet> walletList = response;
                                    promptDialog.dismiss();
                                    // With at least one wallet, the first one is handed to
                                    // PayComponentActivity along with the amount as text, the
                                    // order key and pay scene 3. The outcome comes back later
                                    // through onPayResultEvent, which filters on that same scene
                                    // 3.
                                    if (walletList != null && walletList.size() > 0) {
                                        Intent intent = new Intent(context, PayComponentActivity.class);
                                        intent.putExtra("PayComponentActivity.PAY_AMOUNT", "" + order.getPrices());
                                        intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", order.getOrderKey());
                                        intent.putExtra("PayComponentActivity.PAY_SCENES", 3);
                                        intent.putExtra("PayComponentActivity.WALLET", (Serializable) walletList.get(0));
                                        context.startActivity(intent);
                                    } else {
                                        // With a null or empty wallet list, the user is only
                                        // offered wallet setup in MyWalletPasswordActivity. This
                                        // dialog has no negative button.
                                        new CircleDialog.Builder(MyOrderDetailActivity.this)
                                                .setWidth(0.7f)
                                                .setTitle("提示").setText("要支付订单，需要先初始化钱包")
                                                .setPositive("初始化", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                                    }
                                                })
                                                .configPositive(new ConfigButton() {
                                                    @Override
                                                    public void onConfig(ButtonParams params) {
                                                        params.textColor = 0xff42abfe;
                                                    }
                                                })
                                                .setCancelable(false)
                                                .setCanceledOnTouchOutside(false)
                                                .show();
                                    }
                                }
                            });
                }
            });

            // Confirm asks first, because completing the order pays the seller, and then delegates
            // to confirmOrder.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CircleDialog.Builder(MyOrderDetailActivity.this)
                            .setWidth(0.7f)
                            .setTitle("提示").setText("点击完成后会付款给卖方，确认完成？")
                            .setPositive("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmOrder();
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
            });

            time.setText(order.getAddTime());
            // The order key is what the screen shows as the order id.
            orderId.setText(order.getOrderKey());

            //实物
            if (order.getType() == 235) {
                // Type 235 orders show consignee name, phone, expected date and address. Whether
                // the two delivery rows appear depends on the status check below.
                tvName.setText(order.getConsigneeName());
                tvPhone.setText(order.getConsigneePhone());
                tvexpried.setText(order.getExpectionDate());
                tvAddress.setText(order.getConsigneeAddress());
                // Status ids compare numerically, so every id from 241 up, 285 included, shows the
                // carrier name and tracking number. Lower ids hide both delivery rows.
                if (order.getStatus() >= 241) {
                    DictItem dictItem = DictItemManager.getInstance().queryById(order.getCarriageCompany());
                    String carriageCompany = "未知";
                    // A carrier id with no dictionary entry keeps the text "未知".
                    if (dictItem != null) carriageCompany = dictItem.getDescription();
                    tvDeliveryType.setText(carriageCompany);
                    tvContactInfo.setText(order.getCarriageNumber());
                } else {
                    viewDelivery1.setVisibility(View.GONE);
                    viewDelivery2.setVisibility(View.GONE);
                }
            } else {
                // Orders of any other type hide all consignee, delivery and expected-date rows.
                viewName.setVisibility(View.GONE);
                viewPhone.setVisibility(View.GONE);
                viewAddress.setVisibility(View.GONE);
                viewDelivery1.setVisibility(View.GONE);
                viewDelivery2.setVisibility(View.GONE);
                viewExpried.setVisibility(View.GONE);
            }
        } else {
            // finish() does not end this method, so the listeners below are still attached while
            // the screen closes.
            Toast.makeText(context, "获取订单信息失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        // The call button goes through MPermissions, and the proxy then invokes requestCallSuccess
        // or requestCallFailed.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });

        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ChatActivity with the counterpart's user object, their serviceId as
                // targetId and their alias as targetName.
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_class", order.getUser());
                intent.putExtra("targetId", order.getUser().getServiceId());
                intent.putExtra("targetName", order.getUser().getAlias());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RefundActivity with no extras, so it receives no order data from here.
                startActivity(new Intent(context, RefundActivity.class));
            }
        });
    }

    /**
     * Resets the action bar and five buttons to visible, so refreshStatus always hides from the
     * same baseline. The refund button is not reset here.
     */
    private void showAllBtns() {
        viewBtns.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        invoice.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        pay.setVisibility(View.VISIBLE);
        confirm.setVisibility(View.VISIBLE);
    }
    /**
     *  根据订单状态  确定按钮是否隐藏
     */
    private void refreshStatus() {
        // The status text comes from the dictionary entry whose id is the status. A missing entry
        // leaves the previous text in place.
        DictItem dict = DictItemManager.getInstance().queryById(order.getStatus());
        if (dict != null) {
            orderStatus.setText(dict.getDescription());
        }
        showAllBtns();
        //设置按钮样式
        if (userType == 2) {
            Logger.i("------>"+order.getStatus()+","+order.getCommentStatus());
            switch (order.getStatus()) {
                // Leaves cancel and pay visible.
                case 237:
                    delete.setVisibility(View.GONE);
                    invoice.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    break;
                case 238:
                    // Hides the whole action bar.
                    viewBtns.setVisibility(View.GONE);
                    break;
                case 239:
                    // Leaves only confirm visible.
                    delete.setVisibility(View.GONE);
                    invoice.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    break;
                case 240:
                    // Leaves cancel and pay visible, the same as 237.
                    delete.setVisibility(View.GONE);
                    invoice.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    break;
                case 241:
                    // Leaves only confirm visible. This is also the status confirmOrder sets after
                    // a seller confirms.
                    delete.setVisibility(View.GONE);
                    invoice.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    break;
                case 242: //已完成
                    // Leaves at most invoice, and only when the comment status is exactly "0".
                    // Calling equals on the literal makes a null comment status hide it instead of
                    // throwing.
                    delete.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    //评论
                    if ("0".equals(order.getCommentStatus())) {
                        invoice.setVisibility(View.VISIBLE);
                    } else {
                        invoice.setVisibility(View.GONE);
                    }
                    break;
                case 243:
                    // Same as 242, plus the refund button. Since showAllBtns never hides refund,
                    // it stays shown on later refreshes.
                    delete.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    //评论
                    if ("0".equals(order.getCommentStatus())) {
                        invoice.setVisibility(View.VISIBLE);
                    } else {
                        invoice.setVisibility(View.GONE);
                    }
                    //退款
                    refund.setVisibility(View.VISIBLE);
                    break;
                case 285: //已取消
                    // Leaves only delete visible, matching what the cancel callback sets by hand.
                    invoice.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    break;
                // Unlisted status ids keep all five buttons.
                default:
                    break;
            }
        }
    }



    /**
     * Looks up every view. It must run after setContentView and before initEvents.
     */
    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);

        orderStatus = (TextView) findViewById(R.id.order_status);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        sex = (ImageView) findViewById(R.id.sex);
        call = (TextView) findViewById(R.id.call);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        oum = (TextView) findViewById(R.id.oum);
        num = (TextView) findViewById(R.id.num);
        allNum = (TextView) findViewById(R.id.all_num);
        amount = (TextView) findViewById(R.id.amount);
        delete = (TextView) findViewById(R.id.delete);
        invoice = (TextView) findViewById(R.id.invoice);
        cancel = (TextView) findViewById(R.id.cancel);
        pay = (TextView) findViewById(R.id.pay);
        confirm = (TextView) findViewById(R.id.confirm);
        refund = (TextView) findViewById(R.id.tv_refund);

        viewBtns = (LinearLayout) findViewById(R.id.view_btns);
        time = (TextView) findViewById(R.id.time);
        orderId = (TextView) findViewById(R.id.order_id);
        viewName = (LinearLayout) findViewById(R.id.view_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        viewPhone = (LinearLayout) findViewById(R.id.view_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        viewAddress = (LinearLayout) findViewById(R.id.view_address);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        viewDelivery1 = (LinearLayout) findViewById(R.id.view_delivery1);
        tvDeliveryType = (TextView) findViewById(R.id.tv_delivery_type);
        viewDelivery2 = (LinearLayout) findViewById(R.id.view_delivery2);
        tvContactInfo = (TextView) findViewById(R.id.tv_contact_info);
        viewExpried = (LinearLayout) findViewById(R.id.view_expired);
        tvexpried = (TextView) findViewById(R.id.tv_expired);
    }

    /**
     * MPermissions routes the result to the proxy's grant or denied method by request code, before
     * the platform handler runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Asks for CALL_PHONE under request code 1.
     */
    private void requestPermission() {
        MPermissions.requestPermissions(this, PERMISSION_CODE, Manifest.permission.CALL_PHONE);
    }

    @PermissionGrant(PERMISSION_CODE)
    public void requestCallSuccess() {
        // The permission is checked again because ACTION_CALL requires it. Without the permission,
        // the method returns silently.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Dials the counterpart's mobile number directly through a tel: URI.
        Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.getUser().getMobile()));
        startActivity(intent);
    }

    @PermissionDenied(PERMISSION_CODE)
    public void requestCallFailed() {
        // A denial only shows a toast.
        Toast.makeText(this, "获取电话权限失败！", Toast.LENGTH_SHORT).show();
    }
    //-----------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResultEvent event) {
        if (event != null && event.getPayScenes() == 3 && event.getPayResultCode() == 0) {
            promptDialog.showSuccess("支付成功");
            // The status moves to 239 only when the paid order key equals this order's key. Yet an
            // OrderEvent with this order is posted for any successful scene-3 payment.
            if (order.getOrderKey().equals(event.getOrderKey())) {
                order.setStatus(239);
                refreshStatus();
            }
            EventBus.getDefault().post(new OrderEvent(userType, order));
        } else if (event != null && event.getPayScenes() == 3) {
            promptDialog.showError("支付失败");
        }
    }

    /**
     * Created in initEvents and used by the pay flow and onPayResultEvent.
     */
    private PromptDialog promptDialog;

    /**
     * 完成订单
     */
    private void confirmOrder() {
        // The endpoint depends on the role. With role 0 the url stays empty.
        String url = "";
        if (userType == USER_PURCHASER) {//买方
            url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/purchaser/confirm";
        } else if (userType == USER_SELLER) { //卖方
            url = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm";
        }

        //发送请求
        long timestamp = new Date().getTime();
        //根据ts_accessToken_secretKey仅作的MD5密码
        String encryptAccessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken());
        // Uses the same signature and encrypted-params steps as delete and cancel.
        String encryptedAccessToken = encryptAccessToken.replaceAll("%", "-");
        String mdalParam = "" + timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SECRET";
        String sign = Md5Code.createMd5Code(mdalParam);

        String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        Logger.i("完成订单params："+params);
        String encryptParams = PasswordEncryptor.encrypt(params);
        String paramsString = encryptParams.replaceAll("%", "-");
        OkHttpUtils.get().url(url)
                .addParams("sign", sign)
                .addParams("accessToken", encryptedAccessToken)
                .addParams("timestamp", "" + timestamp)
                .addParams("params", paramsString)
                .build()
                .execute(new com.zhy.http.okhttp.callback.Callback<ReturnMsg>() {
                    @Override
                    public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                        String responseJson = response.body().string();
                        Logger.i(responseJson);
                        Gson gson = new Gson();
                        return gson.fromJson(responseJson, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ReturnMsg response, int id) {
                        // A purchaser confirmation sets status 242 and a seller confirmation sets
                        // 241, then the buttons are recomputed and the change is broadcast. A
                        // response with success false shows nothing.
                        if (response.success) {
                            if (userType == USER_PURCHASER) {//买方
                                order.setStatus(242);//已完成
                            } else if (userType == USER_SELLER) { //卖方
                                order.setStatus(241);
                            }
                            refreshStatus();//刷新状态
                            // Because this activity is registered, it also receives this event in
                            // its own onOrderEvent.
                            EventBus.getDefault().post(new OrderEvent(userType,order));
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent event) {
        Logger.i("收到订单评论信息："+isShow+","+event.getType()+","+event.getOrder().getOrderKey()+","+event.getOrder().getCommentStatus());
        if(isShow&&event != null&&event.getType() == MyOrderDetailActivity.USER_PURCHASER){//买方消息
            order.setCommentStatus(event.getOrder().getCommentStatus());
            refreshStatus();
        }
    }

}
