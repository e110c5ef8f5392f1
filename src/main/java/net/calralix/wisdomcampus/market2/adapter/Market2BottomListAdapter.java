/*
 * Shows recommended SKUs in a grid RecyclerView. Each row shows the name, first picture, sale
 * price beside a struck-through tag price, up to three labels, the sold count, and a tap that
 * opens MarketGoodsActivity with the SKU. onDataChanged swaps in a new list and redraws
 * everything. Every bind resets the label views, so recycled rows keep no labels from an earlier
 * item.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;

public class Market2BottomListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OmsSku> list;

    public Market2BottomListAdapter(Context context, List<OmsSku> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference rather than copying it, then asks for a full redraw, since
     * per-item change details are not tracked.
     */
    public void onDataChanged(List<OmsSku> allShopList) {
        this.list = allShopList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, so ids carry no SKU identity.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_recommend_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OmsSku good = list.get(position);

        // Only this adapter's ViewHolder is ever created, so this check always passes for holders
        // made here.
        if (holder instanceof ViewHolder) {
            ViewHolder holder_item = (ViewHolder) holder;

            holder_item.name.setText(good.getName());
            if (good.getPicList().size() > 0) {
                Glide.with(context).load(good.getPicList().get(0)).into(holder_item.pic);
            } else {
                // With no pictures, a null load replaces any earlier request on the view, so the
                // recycled image is not left showing the previous SKU.
                Glide.with(context).load((String) null).into(holder_item.pic);
            }

            //实际价格和删除线价格
            TextParser parser = new TextParser();
            //实际价格
            if (good.getSaleUnitPrice() != null) {
                // The sale price is skipped when null, but the "￥/份" suffix and the struck tag
                // price are always appended. For example, a sale price of 9.9 with a tag price of
                // 15 renders as "9.9￥/份    15￥", with the last part grey and crossed out.
                parser.append(good.getSaleUnitPrice().toString(), 16, Color.RED);
            }
            parser.append("￥/份    ", 10, Color.RED);
            //删除线价格
            parser.appendStrikethrough(good.getTagUnitPrice().toString() + "￥", 10, Color.GRAY, 1);
            parser.parse(holder_item.price);

            // Labels are semicolon-separated, and only the first three positions map to views. For
            // example, "new;hot" fills tvType1 and tvType2 and leaves tvType3 hidden. "a;;c" shows
            // tvType1 and tvType3 with tvType2 hidden. A fourth label is ignored.
            String[] labelArray = good.getLabels().split(";");
            // All three labels are hidden first, so only the labels present in this SKU become
            // visible.
            holder_item.tvType1.setVisibility(View.GONE);
            holder_item.tvType2.setVisibility(View.GONE);
            holder_item.tvType3.setVisibility(View.GONE);
            for (int i = 0; i < labelArray.length; i++) {
                if (!StringUtils.isNullOrEmpty(labelArray[i])) {
                    if (i == 0) {
                        holder_item.tvType1.setVisibility(View.VISIBLE);
                        holder_item.tvType1.setText(labelArray[i]);
                    } else if (i == 1) {
                        holder_item.tvType2.setVisibility(View.VISIBLE);
                        holder_item.tvType2.setText(labelArray[i]);
                    } else if (i == 2) {
                        holder_item.tvType3.setVisibility(View.VISIBLE);
                        holder_item.tvType3.setText(labelArray[i]);
                    }
                }
            }
            // Wraps the sold quantity as "已售N件". For example, 12 becomes "已售12件".
            holder_item.sellCount.setText("已售" + good.getSellQty() + "件");
            holder_item.viewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MarketGoodsActivity.class);
                    Bundle bundle = new Bundle();

                    // The SKU travels under this key as a Serializable extra. MarketGoodsActivity
                    // has to read the same key.
                    bundle.putSerializable("MarketShopActivity.GOODS_MODEL", good);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pic)
        ImageView pic;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.price)
        TextView price;
        @BindView(R.id.tv_type1)
        TextView tvType1;
        @BindView(R.id.tv_type2)
        TextView tvType2;
        @BindView(R.id.tv_type3)
        TextView tvType3;
        @BindView(R.id.sell_count)
        TextView sellCount;
        @BindView(R.id.view_container)
        RelativeLayout viewContainer;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
