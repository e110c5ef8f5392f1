/*
 * Shows the SKU lines of one order. Each row gets the SKU's first picture loaded with Glide, its
 * name and description, and its quantity, while the price view is hidden. The list from the
 * constructor is read directly and cannot be replaced afterwards.
 */
package net.calralix.wisdomcampus.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OrderDetail;

public class SelledDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; outside changes to it need a notifyDataSetChanged from the owner.
     */
    private List<OrderDetail> details;

    public SelledDetailAdapter(Context ctx, List<OrderDetail> orderDetails) {
        context = ctx;
        details = orderDetails;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_selled_detail_sku, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OrderDetail orderDetail = details.get(position);

        // First picture or null when there is none; null still goes through Glide, so a recycled
        // row's earlier image is cleared rather than left visible.
        String pic = orderDetail.getSku().getPicList().isEmpty() ? null
                : orderDetail.getSku().getPicList().get(0);
        Glide.with(context).load(pic)
                .into(holder.ivSkuPic);

        // Name and description are joined by one space; the quantity goes into the description
        // view.
        holder.tvSkuName.setText(orderDetail.getSku().getName() + " " + orderDetail.getSku().getDescription());
        holder.tvSkuDesc.setText("数量：" + orderDetail.getQty());
        // Hidden on every bind, so recycled rows never show a price here.
        holder.tvSkuPrice.setVisibility(View.GONE);
        return view;
    }

    private class ViewHolder {
        private ImageView ivSkuPic;
        private TextView tvSkuName;
        private TextView tvSkuDesc;
        private TextView tvSkuPrice;

        public ViewHolder(View item) {
            ivSkuPic = (ImageView) item.findViewById(R.id.iv_sku_pic);
            tvSkuName = (TextView) item.findViewById(R.id.tv_sku_name);
            tvSkuDesc = (TextView) item.findViewById(R.id.tv_sku_desc);
            tvSkuPrice = (TextView) item.findViewById(R.id.tv_sku_price);
        }
    }
}
