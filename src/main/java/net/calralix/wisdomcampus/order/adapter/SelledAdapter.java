/*
 * Binds a list of orders to list rows. Each row shows the order's status description, looked up in
 * a dictionary table, plus its time, item count and total. A horizontal strip shows the order's
 * SKUs, and a confirm button appears only for certain status and delivery combinations. Clicks on
 * that button go to an OnItemChildClick callback set by the caller, and one visible row can be
 * re-bound in place.
 */
package net.calralix.wisdomcampus.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.HorizontalListView;

public class SelledAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and not copied, so callers that mutate this list must notify the adapter
     * themselves.
     */
    private List<Order> orders;
    /**
     * May stay null; the button click then does nothing.
     */
    private OnItemChildClick onItemChildClick;

    public void setOnItemChildClick(OnItemChildClick onItemChildClick) {
        this.onItemChildClick = onItemChildClick;
    }

    public SelledAdapter(Context ctx, List<Order> order) {
        context = ctx;
        orders = order;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // View recycling: views are looked up once per inflated row and cached in the tag, so
        // every bind must set each field or values from the previously shown order remain.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_selled, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Order order = orders.get(position);

        if (order != null) {
            // The status value is used as a dictionary entry id; with no entry the fallback label
            // is kept.
            DictItem dictItem = DictItemManager.getInstance().queryById(order.getStatus());

            String orderSate = "未知";
            if (dictItem != null) {
                orderSate = dictItem.getDescription();
            }

            TextParser parser = new TextParser();
            parser.append("订单状态：", 14, context.getResources().getColor(R.color.font_color_light));
            parser.append("" + orderSate, 14, context.getResources().getColor(R.color.colorPrimary));
            parser.parse(holder.tvStatus);

            holder.tvTime.setText(order.getAddTime());
            // Total is prices minus carriage price, e.g. prices 25.00 and carriage 5.00 display
            // 20.00.
            holder.tvTotal.setText("共" + order.getQty() + "件商品    合计：￥" + order.getPrices().subtract(order.getCarriagePrice()).toString());

            // One strip cell per order detail, in detail order; a fresh adapter is built on every
            // bind.
            List<OmsSku> omsSkus = new ArrayList<>();
            for (OrderDetail orderDetail : order.getOrderDetail()) {
                omsSkus.add(orderDetail.getSku());
            }
            HorizontalScrollAdapter adapter = new HorizontalScrollAdapter(context, omsSkus);
            holder.horizontalList.setAdapter(adapter);
        }

        // 订单状态为239，且配送类型为381，或配送类型为382且自己提货字段为1时，才显示确认按钮
        if (order != null && order.getStatus() == 239 &&
                (order.getCarriageType() == 381 ||
                order.getCarriageType() == 382 && order.getOneselfTake() == 1)) {
            // Replaced on every bind so the captured order and position match the row now shown,
            // not one this recycled view showed before.
            holder.tvSubmit.setVisibility(View.VISIBLE);
            holder.tvSubmit.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (onItemChildClick != null) {
                        onItemChildClick.onSubmitClick(order, position);
                    }
                }
            });
        } else {
            // Hidden explicitly so a recycled row that showed the button does not keep it.
            holder.tvSubmit.setVisibility(View.GONE);
        }

        return view;
    }

    public void onDatasChanged(List<Order> order) {
        orders = order;
        notifyDataSetChanged();
    }

    /**
     * Re-binds one row by passing its existing child view to getView; off-screen indexes are
     * skipped because they bind when scrolled in. Example: first visible 5, last 9, index 7
     * re-binds child 2.
     */
    public void notifyDataSetChanged(ListView listView, int index) {

        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if (index >= start && index <= end) {

            View view = listView.getChildAt(index - start);
            getView(index, view, listView);
        }
    }

    private class ViewHolder {
        private TextView tvStatus;
        private TextView tvTime;
        private HorizontalListView horizontalList;
        private TextView tvTotal;
        private TextView tvSubmit;

        public ViewHolder(View item) {
            tvStatus = (TextView) item.findViewById(R.id.tv_status);
            tvTime = (TextView) item.findViewById(R.id.tv_time);
            horizontalList = (HorizontalListView) item.findViewById(R.id.horizontal_list);
            tvTotal = (TextView) item.findViewById(R.id.tv_total);
            tvSubmit = (TextView) item.findViewById(R.id.tv_submit);
        }
    }

    public interface OnItemChildClick {
        void onSubmitClick(Order order, int position);
    }
}
