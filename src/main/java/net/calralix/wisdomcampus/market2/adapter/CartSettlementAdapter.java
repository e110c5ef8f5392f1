/*
 * Lists the SKUs being settled in a plain list adapter. Each row shows the name, the picture, the
 * line total styled in red and the quantity. Row views are reused through a ViewHolder kept in the
 * view's tag, and ButterKnife binds its fields once when the row is inflated.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.TextParser;

public class CartSettlementAdapter extends BaseAdapter {

    private Context context;
    private List<BuyerCartSku> skuList;

    public CartSettlementAdapter(Context context, List<BuyerCartSku> skuList) {
        this.context = context;
        this.skuList = skuList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never calls getItem or getView. Both of those
        // read skuList without a null check.
        return skuList != null ? skuList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return skuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes and do not identify a
        // SKU.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflating with attach set to false lets the list attach the row itself. The holder is
        // stored in the tag so reused rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_settlement, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BuyerCartSku buyerCartSku = skuList.get(position);
        viewHolder.tvGoodName.setText(buyerCartSku.getSkuName());
        Glide.with(context).load(buyerCartSku.getShowSkuPicPaths()).into(viewHolder.ivGoodPic);


        // The line total is price times count. For example, price 2.50 and count 3 give 7.50,
        // since the BigDecimal scale stays at 2. It is drawn at size 14 after a size 10 yuan sign,
        // both in the red color resource.
        TextParser textParser = new TextParser();
        textParser.append("￥", 10, context.getResources().getColor(R.color.Color_Red));
        textParser.append(buyerCartSku.getPrice().multiply(new BigDecimal(buyerCartSku.getCount()))+"", 14, context.getResources().getColor(R.color.Color_Red));
        textParser.parse(viewHolder.tvGoodPrice);

        // The count is shown with an "x " prefix, for example "x 3".
        viewHolder.tvGoodQuantity.setText("x " + buyerCartSku.getCount());

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.iv_good_pic)
        ImageView ivGoodPic;
        @BindView(R.id.tv_good_price)
        TextView tvGoodPrice;
        @BindView(R.id.tv_good_name)
        TextView tvGoodName;
        @BindView(R.id.tv_good_quantity)
        TextView tvGoodQuantity;

        /**
         * Fills the annotated fields from the row view through the binding class for this holder.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }
    }
}
