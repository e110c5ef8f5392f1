/*
 * Binds a list of sold orders into rows of item_my_order_sell, and can re-bind one visible row in
 * place. getView splits each order's underscore-separated description into title, quantity, price
 * and a unit id, and looks up both the unit and the order status through DictItemManager.
 * confirmOrder sends a signed, encrypted GET request for one order key and, on a successful reply,
 * sets a new status on the in-memory order object only. The adapter reads whatever list it was
 * last given, which callers replace through onDatasChanged.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

public class MyOrderSellAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<Order> datas;

    public MyOrderSellAdapter(Context context, List<Order> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Swaps in the caller's list and triggers a full re-bind of the visible rows.
     */
    public void onDatasChanged(List<Order> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered, and its looked-up views are
        // cached in the tag, so scrolling does not repeat findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order_sell, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Order order = datas.get(position);

        if (order != null) {
            viewHolder.time.setText(order.getAddTime());
            String desc = order.getDescription();
            // 描述格式：标题_数量_价格_单位ID_...
            String[] splitDesc = desc.split("_");
            // Only a description with exactly five parts is shown: for example
            // "Tutoring_2_30.00_17_a" gives title "Tutoring", "X 2", price "30.00" and the unit
            // text of dictionary item 17. Any other count blanks all four fields, so a recycled
            // row does not keep the previous order's text.
            if (splitDesc.length == 5) {
                viewHolder.title.setText(splitDesc[0]);
                viewHolder.price.setText(splitDesc[2]);
                // The fourth part must be an integer string, or Integer.valueOf throws
                // NumberFormatException; a missing dictionary entry just leaves the unit empty.
                DictItem itemOum = DictItemManager.getInstance().queryById(Integer.valueOf(splitDesc[3]).intValue());
                viewHolder.oum.setText(itemOum != null ? itemOum.getDescription() : "");
                viewHolder.num.setText("X " + splitDesc[1]);
            } else {
                viewHolder.title.setText("");
                viewHolder.price.setText("");
                viewHolder.oum.setText("");
                viewHolder.num.setText("");
            }
            viewHolder.allNum.setText("共" + order.getQty() + "件商品");
            viewHolder.amount.setText("" + order.getPrices());
            // Status ids resolve through the same dictionary as units; an id with no entry shows
            // the fallback label.
            DictItem itemSt = DictItemManager.getInstance().queryById(order.getStatus());
            if (itemSt != null) {
                viewHolder.status.setText(itemSt.getDescription());
            } else {
                viewHolder.status.setText("未知");
            }
        }
        return convertView;
    }

    /**
     * The timestamp is epoch milliseconds. The signature is the MD5 of the timestamp, the raw
     * access token and a fixed suffix, while the token that is sent is the encrypted one with
     * every '%' replaced by '-'. The order key goes into a one-field JSON object, which is
     * encrypted the same way.
     */
    private void confirmOrder(final Order order, final ViewHolder viewHolder) {
        String timestamp = new Date().getTime() + "";
        String accessToken = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
                .replaceAll("%", "-");
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken()
                + "YOUR_SIGN_SALT");
        String params = "{\"orderKey\":\"" + order.getOrderKey() + "\"}";
        Logger.i("完成订单params：" + params);
        String encryptParams = PasswordEncryptor.encrypt(params).replaceAll("%", "-");

        OkHttpUtils.get().url("http://203.0.113.10/zhxyomsserver/zhxyoms/orders/storer/confirm")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", encryptParams)
                .build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String returnStr = response.body().string();
                Logger.i(returnStr);
                Gson gson = new Gson();
                return gson.fromJson(returnStr, ReturnMsg.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {
                // A reply without success changes nothing. On success only the order object gets
                // the new status, and the row shows it the next time it is bound.
                ReturnMsg retMsg = (ReturnMsg) response;
                if (retMsg.success) {
                    order.setStatus(241);
                }
            }
        });
    }

    private void showAllButtons(ViewHolder vh) {
    }

    /**
     * Re-binds one row without notifying the whole list. A position outside the visible range is
     * skipped because it will be bound when scrolled in. With first visible 10, last 15 and
     * position 12, child index 2 is passed to getView as the recycled view.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position < start || position > end) {
            return;
        }
        View view = listView.getChildAt(position - start);
        getView(position, view, listView);
    }

    /**
     * Holds the eight text views of one row, so getView finds them once per inflated view.
     */
    private class ViewHolder {
        TextView title;
        TextView price;
        TextView oum;
        TextView num;
        TextView allNum;
        TextView amount;
        TextView status;
        TextView time;

        public ViewHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            oum = (TextView) itemView.findViewById(R.id.oum);
            num = (TextView) itemView.findViewById(R.id.num);
            allNum = (TextView) itemView.findViewById(R.id.all_num);
            amount = (TextView) itemView.findViewById(R.id.amount);
            status = (TextView) itemView.findViewById(R.id.status);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
