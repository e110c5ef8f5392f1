/*
 * Binds a list of Order records to the rows of a buyer's order list and connects each row's action
 * buttons to the server. getView fills a recycled row from one order, makes every button visible,
 * then hides some according to the order's status code. Delete, cancel and confirm each ask in a
 * dialog first, then send a signed GET request; on success they update the shared datas list or
 * the order's status and redraw. Pay first fetches the logged-in user's wallets, then either opens
 * the payment screen with the first wallet or offers to set one up. Every request builds the same
 * sign, accessToken and timestamp values from the session token and URLS_SALT.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.activity.SkillServiceAddCommentActivity;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.wallet.Wallet;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class MyOrderBuyAdapter extends BaseAdapter {
    //请求签名用的盐
    private static final String URLS_SALT = "YOUR_SIGN_SALT";
    /**
     * Prefix for every endpoint this adapter calls, including the wallet query that is assembled
     * in the pay handler.
     */
    private static final String URL_BASE = "http://203.0.113.10/zhxyomsserver";

    /**
     * Used to inflate rows, load images, show toasts and start activities; dialogs are built on
     * the activity field instead.
     */
    private Context context;
    /**
     * The list reference passed in by the caller. A successful delete removes the order from this
     * same object, so the caller's list shrinks as well.
     */
    private List<Order> datas;
    /**
     * A single loading and error dialog, created in the constructor and reused by the pay button
     * of every row.
     */
    private PromptDialog promptDialog;
    private FragmentActivity activity;

    public MyOrderBuyAdapter(Context context, List<Order> datas, FragmentActivity activity) {
        this.context = context;
        this.datas = datas;
        this.activity = activity;
        promptDialog = new PromptDialog(activity);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so after a delete every later row's id shifts down by one.
        return i;
    }

    /**
     * Caches the row's view lookups so findViewById runs once per inflated row. It is stored as
     * the row view's tag and read back when the row is recycled.
     */
    private class ViewHolder {

        ImageView avatar;
        TextView name;
        ImageView sex;
        TextView time;
        RelativeLayout viewGoods;
        TextView title;
        TextView price;
        TextView oum;
        TextView num;
        TextView allNum;
        TextView amount;
        TextView delete;
        TextView invoice;
        TextView cancel;
        TextView pay;
        TextView confirm;
        LinearLayout viewBtns;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            sex = (ImageView) view.findViewById(R.id.sex);
            time = (TextView) view.findViewById(R.id.time);
            viewGoods = (RelativeLayout) view.findViewById(R.id.view_goods);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            oum = (TextView) view.findViewById(R.id.oum);
            num = (TextView) view.findViewById(R.id.num);
            allNum = (TextView) view.findViewById(R.id.all_num);
            amount = (TextView) view.findViewById(R.id.amount);
            delete = (TextView) view.findViewById(R.id.delete);
            invoice = (TextView) view.findViewById(R.id.invoice);
            cancel = (TextView) view.findViewById(R.id.cancel);
            pay = (TextView) view.findViewById(R.id.pay);
            confirm = (TextView) view.findViewById(R.id.confirm);
            viewBtns = (LinearLayout) view.findViewById(R.id.view_btns);

        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when ListView supplies no recycled view. Passing false keeps the
        // parent from attaching it, since ListView adds it itself.
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout
                    .item_my_order_buy, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //获取数据
        final Order order = datas.get(i);

        // A null entry skips all binding, so the row keeps whatever a recycled view last showed.
        if (order != null) {
            //设置用户信息
            if (order.getUser() != null) {
                // Loads the poster's avatar through GlideCircleTransform so it is drawn as a
                // circle.
                Glide.with(context)
                        .load(order.getUser().getAvatarFilePath())
                        .transform(new GlideCircleTransform(context))
                        .into(holder.avatar);
                // The profile opens only after LoginCheck.checkLogin calls back. The order's user
                // is passed as a Serializable under "user_class".
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                // Aliases longer than six characters are cut to five plus "...". For example, a
                // 12-character alias becomes its first 5 characters followed by "...", while a
                // 6-character alias is shown whole. The alias must be non-null here.
                if (alias.length() > 6) {
                    alias = alias.substring(0, 5) + "...";
                }
                holder.name.setText(alias);

                // A sex value of 112 picks the male icon; any other value picks the female icon.
                if (order.getUser().getSex() == 112) {
                    holder.sex.setImageResource(R.mipmap.male);
                } else {
                    holder.sex.setImageResource(R.mipmap.female);
                }
            } else {
                // Glide.clear cancels any pending load, so an image requested for the row's
                // previous order cannot land here. The listener is dropped so tapping does not
                // open another order's user.
                Glide.clear(holder.avatar);
                holder.avatar.setImageDrawable(null);
                holder.avatar.setOnClickListener(null);
                holder.name.setText("");
                holder.sex.setImageDrawable(null);
            }

            //设置时间
            holder.time.setText(order.getAddTime());

            //设置商品信息
            holder.title.setText("");
            holder.price.setText("");
            holder.oum.setText("");
            holder.num.setText("");
            // The goods fields are blanked first so a recycled row never keeps old text. They are
            // filled only when the description splits on "_" into exactly five parts: title,
            // quantity, price, unit id, and a fifth part that is not read. For example,
            // "Tutoring_2_30_15_x" shows "Tutoring", "30", the description of dict item 15, and "X
            // 2".
            if (!TextUtils.isEmpty(order.getDescription())) {
                String[] items = order.getDescription().split("_");
                if (items.length == 5) {
                    holder.title.setText(items[0]);
                    holder.price.setText(items[2]);
                    // items[3] must parse as an integer, otherwise Integer.valueOf throws. An id
                    // that is not found gives an empty unit label.
                    DictItem itemOum = DictItemManager.getInstance().queryById(Integer.valueOf(items[3]));
                    holder.oum.setText(itemOum != null ? itemOum.getDescription() : "");
                    holder.num.setText("X " + items[1]);
                }
            }

            //设置实付款
            holder.allNum.setText("共" + order.getQty() + "件商品");
            // Concatenating with "" turns the price into text before it is shown.
            holder.amount.setText(order.getPrices() + "");

            //设置按钮
            showAllButtons(holder);
            // The buttons are reset to visible just before this because rows are recycled, and
            // each case then hides what does not apply. A status not listed keeps every button.
            // 237 and 240 leave cancel and pay. 239 and 241 leave confirm. 238 hides the whole
            // button bar.
            switch (order.getStatus()) {
                case 237:
                    holder.delete.setVisibility(View.GONE);
                    holder.invoice.setVisibility(View.GONE);
                    holder.confirm.setVisibility(View.GONE);
                    break;
                case 238:
                    holder.viewBtns.setVisibility(View.GONE);
                    break;
                case 239:
                    holder.delete.setVisibility(View.GONE);
                    holder.invoice.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    break;
                case 240:
                    holder.delete.setVisibility(View.GONE);
                    holder.invoice.setVisibility(View.GONE);
                    holder.confirm.setVisibility(View.GONE);
                    break;
                case 241:
                    holder.delete.setVisibility(View.GONE);
                    holder.invoice.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    break;
                //完成
                case 242:
                    holder.delete.setVisibility(View.GONE);
                    holder.confirm.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    if ("0".equals(order.getCommentStatus())) {
                        holder.invoice.setVisibility(View.VISIBLE);
                    }else {
                        holder.invoice.setVisibility(View.GONE);
                    }
                    break;
                // Treated the same as 242: only the comment button, and only while commentStatus
                // is "0".
                case 243:
                    holder.delete.setVisibility(View.GONE);
                    holder.confirm.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    if ("0".equals(order.getCommentStatus())) {
                        holder.invoice.setVisibility(View.VISIBLE);
                    }else {
                        holder.invoice.setVisibility(View.GONE);
                    }
                    break;
                //已取消
                case 285:
                    holder.invoice.setVisibility(View.GONE);
                    holder.confirm.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    break;
            }

            // Deleting asks in a non-cancellable dialog first; the request is sent only from the
            // red positive button.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //显示对话框
                    new CircleDialog.Builder(activity)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("确定删除订单吗？")
                            .setPositive("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //请求数据
                                    String timeStamp = "" + new Date().getTime();
                                    // The raw session token is encrypted and each "%" is replaced
                                    // with "-" before it goes into a query parameter. The sign is
                                    // computed from the unencrypted token.
                                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().
                                            getAccessToken()).replaceAll("%", "-");
                                    // The sign is the MD5 of the millisecond timestamp, the raw
                                    // access token and the salt, concatenated in that order. The
                                    // same timestamp string is sent as the timestamp parameter.
                                    String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance()
                                            .getAccessToken() + URLS_SALT);
                                    // The request body is a one-field JSON object built by
                                    // concatenation. It is logged in plain form, then encrypted
                                    // with the same "%" to "-" substitution as the token.
                                    String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                                    Logger.i("删除订单params：" + params);
                                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                                    Logger.i("删除订单timestamp：" + timeStamp);
                                    final String uri = URL_BASE + "/zhxyoms/orders/skuService/delete";
                                    Logger.i("删除订单url：" + uri);

                                    //发送信息
                                    OkHttpUtils.get().url(uri)
                                            .addParams("sign", sign)
                                            .addParams("accessToken", accessToken)
                                            .addParams("timestamp", timeStamp)
                                            .addParams("params", params)
                                            .build()
                                            .execute(new Callback() {
                                                @Override
                                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                                    // The body is read into a string once, logged, and
                                                    // parsed into a ReturnMsg on the HTTP library's
                                                    // worker side before onResponse receives it.
                                                    String string = response.body().string();
                                                    Logger.i(string);
                                                    Gson gson = new Gson();
                                                    return gson.fromJson(string, ReturnMsg.class);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int i) {
                                                    // On network failure the order and the list are left
                                                    // untouched and only a toast is shown.
                                                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onResponse(Object o, int i) {

                                                    ReturnMsg returnMsg = (ReturnMsg) o;
                                                    // remove uses the order object captured for this
                                                    // row. onDatasChanged receives the same list and
                                                    // only triggers a redraw.
                                                    if (returnMsg.success) {
                                                        //删除数据
                                                        datas.remove(order);
                                                        onDatasChanged(datas);
                                                    }
                                                }
                                            });

                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    // Colors the destructive confirm button red.
                                    params.textColor = Color.RED;
                                }
                            })
                            .setNegative("取消", null)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .show();
                }
            });

            // Opens the comment screen with the whole order as an extra; this button is shown only
            // for status 242 or 243.
            holder.invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SkillServiceAddCommentActivity.class);
                    intent.putExtra("SkillServiceAddCommentActivity.ORDER_KEY", order);
                    context.startActivity(intent);
                }
            });

            // A final copy of the holder so the confirm listener's anonymous class can capture it
            // and pass it on.
            final ViewHolder viewHolder = holder;
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //显示对话框
                    new CircleDialog.Builder(activity)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("确定取消订单吗？")
                            .setPositive("确定", new View.OnClickListener() {
                                // Sends the same kind of signed request as delete, but to the
                                // cancel endpoint, with the same encrypted orderKey parameter.
                                @Override
                                public void onClick(View view) {
                                    //请求数据
                                    String timeStamp = "" + new Date().getTime();
                                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().
                                            getAccessToken()).replaceAll("%", "-");
                                    String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance()
                                            .getAccessToken() + URLS_SALT);
                                    String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
                                    Logger.i("取消订单params：" + params);
                                    params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                                    final String uri = URL_BASE + "/zhxyoms/orders/skuService/cancel";

                                    //发送信息
                                    OkHttpUtils.get().url(uri)
                                            .addParams("sign", sign)
                                            .addParams("accessToken", accessToken)
                                            .addParams("timestamp", timeStamp)
                                            .addParams("params", params)
                                            .build()
                                            .execute(new Callback() {
                                                @Override
                                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                                    String string = response.body().string();
                                                    Logger.i(string);
                                                    Gson gson = new Gson();
                                                    return gson.fromJson(string, ReturnMsg.class);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int i) {
                                                    Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onResponse(Object o, int i) {

                                                    // A successful cancel changes only the local order's
                                                    // status, and the redraw then applies the 285 branch
                                                    // of the button switch.
                                                    ReturnMsg returnMsg = (ReturnMsg) o;
                                                    if (returnMsg.success) {
                                                        order.setStatus(285);
                                                        notifyDataSetChanged();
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

            // Pay is a two-step flow: it queries the user's wallets and starts payment only if at
            // least one wallet exists.
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //开始支付流程
                    promptDialog.showLoading("进入支付环境");
                    //查询钱包，如果用户没有初始化钱包，先让用户去初始化钱包，初始化后再支付
                    User loginedUser = LoginCheck.getLoginedUser();
                    // Without a logged-in user, the loading dialog is replaced by an error and no
                    // request is sent.
                    if (loginedUser == null) {
                        promptDialog.showError("没有登录");
                        return;
                    }
                    // The search filter is a JSON object placed in the URL path, with PARAM1
                    // replaced by the user's service id. This request sends no params parameter,
                    // only the signing triple.
                    String url = (URL_BASE + "/core/Wallet/list/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}")
                            .replace("PARAM1", loginedUser.getServiceId());

                    //发送信息
                    String timeStamp = "" + new Date().getTime();
                    String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().
                            getAccessToken()).replaceAll("%", "-");
                    // The sign is computed exactly as for the order requests: the MD5 of
                    // timestamp, raw token and salt.
                    String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance().getAccessToken() + URLS_SALT);
                    final String uri = url;
                    Logger.i("请求钱包URL：" + uri + "?timestamp=" + timeStamp);
                    OkHttpUtils.get().url(uri)
                            .addParams("sign", sign)
                            .addParams("accessToken", accessToken)
                            .addParams("timestamp", timeStamp)
                            .build()
                            .execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                    String string = response.body().string();
                                    Logger.i("请求钱包返回值" + string);
                                    //解析数据
                                    Gson gson = new Gson();
                                    // A TypeToken is needed because Gson cannot take a generic
                                    // ArrayList<Wallet> type from a plain class literal.
                                    return gson.fromJson(string, new TypeToken<ArrayList<Wallet>>() {
                                    }.getType());
                                }

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    // The loading dialog turns into an error message, and no
                                    // payment screen opens.
                                    promptDialog.showError("网络错误，请稍后重试！");
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Object o, int i) {

                                    ArrayList<Wallet> wallets = (ArrayList<Wallet>) o;

                                    // The loading dialog is closed before either branch, so both
                                    // the payment screen and the setup dialog appear without it.
                                    promptDialog.dismiss();
                                    // Only the first returned wallet is used. An empty or null
                                    // result leads to the setup dialog, which offers only the
                                    // initialize button and cannot be dismissed by back or by an
                                    // outside touch.
                                    if (wallets != null && wallets.size() > 0) {
                                        //进入支付页面
                                        Intent intent = new Intent(context, PayComponentActivity.class);
                                        // The amount is passed as a string and the payment scene
                                        // as the integer 2, together with the order key and the
                                        // first wallet cast to Serializable.
                                        intent.putExtra("PayComponentActivity.PAY_AMOUNT", "" + order.getPrices());
                                        intent.putExtra("PayComponentActivity.PAY_ORDER_KEY", order.getOrderKey());
                                        intent.putExtra("PayComponentActivity.PAY_SCENES", 2);
                                        intent.putExtra("PayComponentActivity.WALLET", (Serializable) wallets.get(0));
                                        context.startActivity(intent);
                                    } else {
                                        //提示初始化钱包
                                        new CircleDialog.Builder(activity)
                                                .setWidth(0.7f)
                                                .setTitle("提示")
                                                .setText("要支付订单，需要先初始化钱包")
                                                .setPositive("初始化", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Opens the wallet password screen so the user can
                                                        // set up a wallet.
                                                        context.startActivity(new Intent(context, MyWalletPasswordActivity.class));
                                                    }
                                                })
                                                .configPositive(new ConfigButton() {
                                                    @Override
                                                    public void onConfig(ButtonParams params) {
                                                        // Colors the initialize button blue instead of the
                                                        // red used for confirmations.
                                                        params.textColor = Color.parseColor("#42ABFE");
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

            // Confirming warns that the seller will be paid; the request itself runs in
            // confirmOrder.
            holder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CircleDialog.Builder(activity)
                            .setWidth(0.7f)
                            .setTitle("提示")
                            .setText("确认完成后会付款给卖方，确认完成？")
                            .setPositive("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    confirmOrder(order, viewHolder);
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
        }
        return view;
    }

    /**
     * Sends the signed confirm request for one order, using the same timestamp, token, sign and
     * encrypted orderKey scheme as delete and cancel. On success it sets status 242 and redraws
     * the whole list.
     */
    private void confirmOrder(final Order order, final ViewHolder viewHolder) {
        //请求数据
        String timeStamp = "" + new Date().getTime();
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().
                getAccessToken()).replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timeStamp + SessionManager.getInstance()
                .getAccessToken() + URLS_SALT);
        String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        Logger.i("完成订单params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        // Unlike delete and cancel, this request goes to the purchaser confirm endpoint.
        final String uri = URL_BASE + "/zhxyoms/orders/purchaser/confirm";

        //发送信息
        OkHttpUtils.get().url(uri)
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timeStamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String string = response.body().string();
                        Logger.i(string);
                        Gson gson = new Gson();
                        return gson.fromJson(string, ReturnMsg.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On failure the status stays unchanged, so the confirm button remains on
                        // the row.
                        Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object o, int i) {

                        ReturnMsg returnMsg = (ReturnMsg) o;
                        if (returnMsg.success) {
                            // After the redraw, status 242 leaves only the comment button, and
                            // only while commentStatus is "0".
                            order.setStatus(242);
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Makes every button and the button bar visible, because a recycled row may carry visibility
     * left over from another order's status. The status switch in getView hides buttons only after
     * this reset.
     */
    private void showAllButtons(ViewHolder holder) {
        holder.delete.setVisibility(View.VISIBLE);
        holder.invoice.setVisibility(View.VISIBLE);
        holder.confirm.setVisibility(View.VISIBLE);
        holder.cancel.setVisibility(View.VISIBLE);
        holder.pay.setVisibility(View.VISIBLE);
        holder.viewBtns.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the adapter's list reference and redraws every visible row. Passing the same list,
     * as the delete callback does, only redraws.
     */
    public void onDatasChanged(List<Order> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * Rebinds a single row in place by calling getView with the ListView's existing child view for
     * that position. For example, with positions 10 to 15 visible, position 12 maps to child index
     * 2. Positions outside the visible range are skipped, because they are bound again when
     * scrolled into view.
     */
    public void notifyDataSetChanged(ListView mListView, int position) {
        int visibleFirstPosi = mListView.getFirstVisiblePosition();
        int visibleLastPosi = mListView.getLastVisiblePosition();

        if (position >= visibleFirstPosi && position <= visibleLastPosi) {
            View view = mListView.getChildAt(position - visibleFirstPosi);
            getView(position, view, mListView);
        }
    }
}
