/*
 * Binds Order rows with the same logic as MyAppointmentAdapter but inflates
 * item_my_appointment_shop. convert sets the order number and booking day, toggles the delete icon
 * against the current time, and shows either one SKU's picture and description or a horizontal
 * list of SKUs. It then adds the appointment time and price and registers the delete icon for
 * child clicks.
 */
package net.calralix.wisdomcampus.mine.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;
import net.calralix.wisdomcampus.order.adapter.HorizontalScrollAdapter;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.HorizontalListView;

public class MyAppointmentShopAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
    private Context context;

    /**
     * The base class inflates the shop row layout and calls convert for each item; the Context
     * serves colour lookups and Glide loads.
     */
    public MyAppointmentShopAdapter(Context context, @Nullable List<Order> data) {
        super(R.layout.item_my_appointment_shop, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Order order) {

        TextParser textParser = new TextParser();
        textParser.append("订单号：", 10, context.getResources().getColor(R.color.font_color_light));
        textParser.append(String.format("%s", order.getOrderKey()), 14, context.getResources().getColor(R.color.normal_font_color));
        textParser.parse((TextView)helper.getView(R.id.tv_order_key));
        // The add time must match yyyy-MM-dd HH:mm:ss to be parsed; only its MM-dd part is shown,
        // followed by the booking suffix.
        helper.setText(R.id.tv_order_time, String.format("%s 预约", DateUtils.dateToString(DateUtils.stringtoDate(order.getAddTime(),
                "yyyy-MM-dd HH:mm:ss"), "MM-dd")));

        // A true second argument makes the delete icon visible, so it shows only for appointments
        // whose expected time is already in the past. Setting it in both branches clears state
        // left by a recycled row.
        if (DateUtils.stringtoDate(order.getExpectionDate(), "yyyy-MM-dd HH:mm:ss").before(new Date())) {
            helper.setGone(R.id.iv_delete, true);
        } else {
            helper.setGone(R.id.iv_delete, false);
        }

        // A mainOrder value of 0 means the order's own details are used; anything else means the
        // SKUs come from its sub-orders.
        if (order.getMainOrder() == 0) {
            Set<OrderDetail> skuSet = order.getOrderDetail();
            if (skuSet.size() == 1) {
                helper.setGone(R.id.view_horizontal, false);
                helper.setGone(R.id.view_single, true);
                OrderDetail detail = null;
                // A Set cannot be indexed, so the loop pulls out its single element.
                for (OrderDetail orderDetail : skuSet) {
                    detail = orderDetail;
                }

                if (detail != null && detail.getSku() != null) {
                    if (detail.getSku().getPicList() != null && detail.getSku().getPicList().size() > 0) {
                        Glide.with(context).load(detail.getSku().getPicList().get(0)).into((ImageView)helper.getView(R.id.iv_show_pic));
                    } else {
                        // Clearing the image view when there are no pictures stops a recycled row
                        // from keeping the earlier picture.
                        Glide.clear((ImageView) helper.getView(R.id.iv_show_pic));
                    }
                    helper.setText(R.id.tv_sku_desc, String.format(Locale.getDefault(), "%s %s",
                            detail.getSku().getName(), StringUtils.replaceBlank(detail.getSku().getDescription())));
                }


            } else {
                // Both the empty set and sets of two or more details land here; an empty set
                // yields a horizontal list with no items.
                helper.setGone(R.id.view_horizontal, true);
                helper.setGone(R.id.view_single, false);

                List<OmsSku> omsSkuList = new ArrayList<>();
                for (OrderDetail orderDetail : skuSet) {
                    omsSkuList.add(orderDetail.getSku());
                }

                // A fresh nested adapter is built on each bind, so the list always matches the
                // order being bound.
                HorizontalScrollAdapter horizontalScrollAdapter = new HorizontalScrollAdapter(context, omsSkuList);
                HorizontalListView mHorizontalListView = helper.getView(R.id.horizontal_list);
                mHorizontalListView.setAdapter(horizontalScrollAdapter);
            }


        } else {
            helper.setGone(R.id.view_horizontal, true);
            helper.setGone(R.id.view_single, false);

            List<OmsSku> omsSkuList = new ArrayList<>();
            // SKUs from all sub-orders are merged into one list; for example, sub-orders with one
            // and three details give four entries.
            for (Order mainOrder : order.getSubOrder()) {
                for (OrderDetail orderDetail : mainOrder.getOrderDetail()) {
                    omsSkuList.add(orderDetail.getSku());
                }
            }

            HorizontalScrollAdapter horizontalScrollAdapter = new HorizontalScrollAdapter(context, omsSkuList);
            HorizontalListView mHorizontalListView = (HorizontalListView)helper.getView(R.id.horizontal_list);
            mHorizontalListView.setAdapter(horizontalScrollAdapter);
        }

        TextParser textParser3 = new TextParser();
        textParser3.append("预约时间：", 10, context.getResources().getColor(R.color.font_color_light));
        textParser3.append(String.format("%s", order.getExpectionDate()), 14, context.getResources().getColor(R.color.normal_font_color));
        textParser3.parse((TextView) helper.getView(R.id.tv_appointment_time));

        TextParser textParser6 = new TextParser();
        textParser6.append("预计价格：", 10, context.getResources().getColor(R.color.font_color_light));
        textParser6.append("￥", 10,  context.getResources().getColor(R.color.normal_font_color));
        textParser6.append(String.format("%s", order.getPayPrice().toString()),14, context.getResources().getColor(R.color.normal_font_color));
        textParser6.parse((TextView) helper.getView(R.id.tv_total_price));

        // Delete-icon taps reach the adapter's child-click listener, separate from the row's item
        // click.
        helper.addOnClickListener(R.id.iv_delete);
    }


}
