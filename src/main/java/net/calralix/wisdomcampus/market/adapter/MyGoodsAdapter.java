/*
 * Lists the seller's goods (OmsSku) in a ListView and lets each row be put on sale, taken off
 * sale, deleted or opened for editing. getView binds the picture, edit time and name, then calls
 * changedSaleStatus to show the buttons that fit the item's sale status. It then attaches click
 * listeners that capture that row's position and item. The on-sale, off-sale and delete actions
 * share one request pattern: a millisecond timestamp, the encrypted access token, an MD5 sign and
 * the encrypted SKU, sent as a GET to the matching sku endpoint, with the reply parsed from JSON
 * into ReturnMsg. On success, a status change updates the item and rebinds only that row, while a
 * delete removes the item and refreshes the whole list.
 */
package net.calralix.wisdomcampus.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.market.activity.PublishActivity;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class MyGoodsAdapter extends BaseAdapter {

    private List<OmsSku> shops;
    private Context context;
    private ListView listView;
    /**
     * Needed to build the CircleDialog and the PromptDialog. The plain context is used for
     * inflating, toasts and starting activities.
     */
    private FragmentActivity activity;
    /**
     * A single dialog shared by every row and every request, so a second request's loading state
     * replaces the first one's.
     */
    private PromptDialog promptDialog;

    public MyGoodsAdapter(Context context, List<OmsSku> shops, ListView listView, FragmentActivity activity) {
        this.context = context;
        this.shops = shops;
        this.listView = listView;
        this.activity = activity;
        // Built once here from the activity, so the adapter must be created while that activity
        // exists.
        promptDialog = new PromptDialog(activity);
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //局部刷新
    public void notifyDataSetChanged(int index) {
        // Example: with rows 4 to 9 visible, index 6 rebinds child 2 through getView. Rows off
        // screen are skipped and show the changed item when they are next bound.
        int visiblePos = listView.getFirstVisiblePosition();
        int visibleEnd = listView.getLastVisiblePosition();
        if (index >= visiblePos && index <= visibleEnd) {
            View view = listView.getChildAt(index - visiblePos);
            getView(index, view, listView);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent but not attached, since the ListView adds the row
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_market_goods, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Captured by the listeners below. Listeners are set again on every bind, so a recycled
        // row always acts on the item it currently shows.
        final int index = position;
        final OmsSku content = shops.get(index);
        // Expects at least one picture; an empty or null picture list would throw here.
        Glide.with(context).load(content.getPicList().get(0)).into(viewHolder.picture);
        // The edit time must match the pattern yyyy-MM-dd HH:mm:ss before it is turned into
        // friendly text.
        viewHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(content.getEditTime(), "yyyy-MM-dd HH:mm:ss")));
        viewHolder.title.setText(content.getName());

        // Sets the status text and the visibility of the four buttons before the listeners are
        // attached.
        changedSaleStatus(viewHolder, content);

        //上架
        viewHolder.sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compareTo ignores scale, so a price of 0.00 compares equal to ZERO and is
                // blocked, as is any negative price. No request is sent and no dialog is shown.
                if (content.getSaleUnitPrice().compareTo(BigDecimal.ZERO) <= 0) {
                    Toast.makeText(context, "商品价格需大于0元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loading dialog is cleared in onResponse or replaced by an error in onError.
                promptDialog.showLoading("上架中...");
                long timestamp = new Date().getTime();
                // The same timestamp string goes into the sign and the URL, so both carry one
                // value.
                String ts = timestamp + "";
                String token = SessionManager.getInstance().getAccessToken();
                // Percent signs in the encrypted token are turned into dashes before it is put in
                // the query string.
                String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
                // The sign hashes the timestamp, the raw (not encrypted) token and a fixed string,
                // in that order.
                String sign = Md5Code.createMd5Code(ts + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");

                //未加密的params
                String params = content.getSku();
                Logger.i("未加密params：" + params);

                String url = "http://203.0.113.10/zhxyomsserver/"
                        + "zhxyoms/sku/soldSku?" + "sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp
                        + "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                // Logs only the part before '?', so the sign, token and params stay out of the
                // log.
                Logger.i("上架服务url：" + url.substring(0, url.indexOf('?')));
                OkHttpUtils.get()
                        .url(url)
                        .build().
                        execute(new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                // The trimmed body is read as JSON into ReturnMsg. The parsed
                                // object reaches onResponse as an Object, hence the cast there.
                                String string = response.body().string().trim();
                                return new Gson().fromJson(string, ReturnMsg.class);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Only the dialog changes on a transport error; the item keeps its
                                // old status.
                                promptDialog.showError("上架失败");
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnMsg data = (ReturnMsg) response;
                                // Dismissed before checking success, so both outcomes clear the
                                // loading state.
                                promptDialog.dismissImmediately();
                                if (data.success) {
                                    Logger.i(data.success + ":" + data.data);
                                    Toast.makeText(context, "上架成功！", Toast.LENGTH_SHORT).show();
                                    //利用当前的OmsSku content，修改saleStatus上架状态
                                    content.setSaleStatus(0);
                                    // Updates the captured holder at once, then the partial
                                    // refresh rebinds the row if it is still visible.
                                    changedSaleStatus(viewHolder, content);
                                    //局部更新内容
                                    notifyDataSetChanged(index);
                                } else {
                                    // The server reported failure, so the item and its buttons
                                    // stay as they were.
                                    Toast.makeText(context, "上架失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        //下架
        viewHolder.soldOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike going on sale, going off sale has no price check.
                promptDialog.showLoading("下架中...");
                long timestamp = new Date().getTime();
                String ts = timestamp + "";
                String token = SessionManager.getInstance().getAccessToken();
                String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
                // Same sign recipe as the on-sale request.
                String sign = Md5Code.createMd5Code(ts + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                //未加密的params
                String params = content.getSku();
                Logger.i("未加密params：" + params);

                String url = "http://203.0.113.10/zhxyomsserver/"
                        + "zhxyoms/sku/soldOutSku?" + "sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp
                        + "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                Logger.i("上架服务url：" + url.substring(0, url.indexOf('?')));
                OkHttpUtils.get()
                        .url(url)
                        .build().
                        execute(new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                String string = response.body().string().trim();
                                return new Gson().fromJson(string, ReturnMsg.class);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The item stays on sale.
                                promptDialog.showError("下架失败");
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                ReturnMsg data = (ReturnMsg) response;
                                promptDialog.dismissImmediately();
                                if (data.success) {
                                    Logger.i(data.success + ":" + data.data);
                                    Toast.makeText(context, "下架成功！", Toast.LENGTH_SHORT).show();
                                    //利用当前的OmsSku content，修改saleStatus上架状态
                                    content.setSaleStatus(1);
                                    changedSaleStatus(viewHolder, content);
                                    //局部更新内容
                                    notifyDataSetChanged(index);
                                } else {
                                    Toast.makeText(context, "下架失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        //删除
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the delete request is sent only from the positive
                // button.
                new CircleDialog.Builder(activity)
                        .setWidth(0.7f) // 宽度
                        .setTitle("提示")
                        .setText("删除后不可恢复，确定删除吗？")
                        .setPositive("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds and sends the same signed request as the sale actions,
                                // but to the deleteSku endpoint.
                                promptDialog.showLoading("删除中...");
                                long timestamp = new Date().getTime();
                                String ts = timestamp + "";
                                String token = SessionManager.getInstance().getAccessToken();
                                String accessToken = PasswordEncryptor.encrypt(token).replaceAll("%", "-");
                                String sign = Md5Code.createMd5Code(ts + SessionManager.getInstance().getAccessToken() + "SIGN_SALT_PLACEHOLDER");
                                //未加密的params
                                String params = content.getSku();
                                Logger.i("未加密params：" + params);

                                String url = "http://203.0.113.10/zhxyomsserver/"
                                        + "zhxyoms/sku/deleteSku?" + "sign=" + sign + "&accessToken=" + accessToken + "&timestamp=" + timestamp
                                        + "&params=" + PasswordEncryptor.encrypt(params).replaceAll("%", "-");
                                Logger.i("上架服务url：" + url.substring(0, url.indexOf('?')));
                                OkHttpUtils.get()
                                        .url(url)
                                        .build().
                                        execute(new com.zhy.http.okhttp.callback.Callback() {
                                            @Override
                                            public ReturnMsg parseNetworkResponse(Response response, int id) throws Exception {
                                                String string = response.body().string().trim();
                                                return new Gson().fromJson(string, ReturnMsg.class);
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                // On error nothing is removed from the list.
                                                promptDialog.showError("删除失败");
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(Object response, int id) {
                                                ReturnMsg data = (ReturnMsg) response;
                                                promptDialog.dismissImmediately();
                                                // Removes by the index captured at bind time, then
                                                // refreshes every row. Example: deleting index 2 of
                                                // 5 moves the old index 3 to 2, so every later row
                                                // must rebind to get listeners with the new indices.
                                                if (data.success) {
                                                    Logger.i(data.success + ":" + data.data);
                                                    Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                                                    //移除当前项
                                                    shops.remove(index);
                                                    //全部更新内容
                                                    notifyDataSetChanged();
                                                } else {
                                                    Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                //例如修改字体颜色
                                params.textColor = Color.RED;
                            }
                        })
                        .setNegative("取消", null)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show();
            }
        });

        //编辑
        viewHolder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PublishActivity with type 4, the item and its shop id as extras. The keys
                // are literal strings, and both values must be Serializable for putSerializable to
                // accept them.
                Intent intent = new Intent(context, PublishActivity.class);
                Bundle bundle = new Bundle();
                //传递类型
                bundle.putInt("PublishActivity.REQUEST_CODE_TYPE", 4);
                //传递商品
                bundle.putSerializable("PublishActivity.REQUEST_CODE_GOODS", shops.get(index));
                //传递商店
                bundle.putSerializable("PublishActivity.REQUEST_CODE_SHOP", shops.get(index).getShopId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 改变商品是否上架状态
     *
     * @param viewHolder
     * @param content
     */
    private void changedSaleStatus(ViewHolder viewHolder, OmsSku content) {
        //如果为上架状态，改变按钮显示状态，0上架，其余为下架
        if (content.getSaleStatus() == 0) {
            // On sale: only the off-sale button shows. Delete and edit stay hidden until the item
            // is taken off sale.
            viewHolder.oversell.setText("出售中");
            viewHolder.sell.setVisibility(View.GONE);
            viewHolder.soldOut.setVisibility(View.VISIBLE);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.update.setVisibility(View.GONE);
        } else {
            // Any status other than 0: the on-sale, delete and edit buttons show, and the off-sale
            // button is hidden.
            viewHolder.oversell.setText("已下架");
            viewHolder.sell.setVisibility(View.VISIBLE);
            viewHolder.soldOut.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.update.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {

        ImageView picture;

        TextView time;

        TextView title;

        TextView oversell;

        LinearLayout viewBtns;

        TextView sell;

        TextView soldOut;

        TextView delete;

        TextView update;

        public ViewHolder(View itemView) {
            picture = (ImageView) itemView.findViewById(R.id.picture);
            time = (TextView) itemView.findViewById(R.id.time);
            title = (TextView) itemView.findViewById(R.id.title);
            oversell = (TextView) itemView.findViewById(R.id.oversell);
            viewBtns = (LinearLayout) itemView.findViewById(R.id.view_btns);
            sell = (TextView) itemView.findViewById(R.id.sell);
            soldOut = (TextView) itemView.findViewById(R.id.sold_out);
            delete = (TextView) itemView.findViewById(R.id.delete);
            update = (TextView) itemView.findViewById(R.id.update);
        }
    }
}
