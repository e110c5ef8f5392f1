/*
 * Binds shopping-cart entries to recycler rows, grouping consecutive entries of one shop under a
 * header and keeping item and shop selection in step. onBindViewHolder fills each row from a
 * BuyerCartSku and flags group-leading entries with setPosition(1). It also wires click and amount
 * listeners that write straight back into the list's objects. A selection click recomputes the
 * shop flags across the whole list, calls notifyDataSetChanged so every row is redrawn, and then
 * notifies the host through OnGoodsSelectedListener. Grouping compares each entry only with the
 * one before it, so a shop's entries form one group only when they are adjacent.
 */
package net.calralix.wisdomcampus.market.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.widget.AmountView;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ShoppingCartViewHolder> {

    private Context context;

    /**
     * Held by reference, not copied, so the selection and count changes made by the handlers below
     * are visible to whoever holds the same list.
     */
    private List<BuyerCartSku> goodsList;

    private OnItemClickListener onItemClickListener;
    private OnQuantityChangedListener onQuantityChangedListener;
    private OnGoodsSelectedListener onGoodsSelectedListener;

    public ShoppingCartAdapter(List<BuyerCartSku> goodsList, Context context) {
        this.goodsList = goodsList;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows as empty because
     * getItemCount returns 0 for it.
     */
    public void onDataChanged(List<BuyerCartSku> appDATAList) {
        this.goodsList = appDATAList;
        notifyDataSetChanged();
    }

    @Override
    public ShoppingCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart, parent, false);
        ShoppingCartViewHolder holder = new ShoppingCartViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ShoppingCartViewHolder holder, final int position) {
        final BuyerCartSku goodsModel = goodsList.get(position);

        Glide.with(context).load(goodsModel.getShowSkuPicPaths()).into(holder.ivGoods);

        // Decides whether this row shows a shop header and whether its entry leads a group, which
        // the selector handlers read through getPosition() == 1.
        if (position > 0) {
            // Entries with shop id 1 or less get no header but are still flagged as leaders, so
            // the selection loop treats each one as its own group.
            if (goodsModel.getShopId() <= 1) {
                holder.viewShop.setVisibility(View.GONE);
                holder.tvShopInfo.setVisibility(View.GONE);
                goodsModel.setPosition(1);
            } else {
                // Same shop as the previous row means no header and no leader flag. Example: shop
                // ids 5, 5, 7 give headers on rows 0 and 2 only.
                if (goodsModel.getShopId() == goodsList.get(position - 1).getShopId()) {
                    holder.viewShop.setVisibility(View.GONE);
                } else {
                    goodsModel.setPosition(1);
                    holder.viewShop.setVisibility(View.VISIBLE);
                    holder.tvShopName.setText(goodsModel.getShopName());
                    if (!StringUtils.isNullOrEmpty(goodsModel.getShopInfo())) {
                        holder.tvShopInfo.setVisibility(View.VISIBLE);
                        holder.tvShopInfo.setText(goodsModel.getShopInfo());
                    } else {
                        holder.tvShopInfo.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The first row always leads a group, whether or not its header is shown.
            goodsModel.setPosition(1);
            if (goodsModel.getShopId() <= 1) {
                holder.viewShop.setVisibility(View.GONE);
                holder.tvShopInfo.setVisibility(View.GONE);
            } else {
                holder.viewShop.setVisibility(View.VISIBLE);
                holder.tvShopName.setText(goodsModel.getShopName());
                if (!StringUtils.isNullOrEmpty(goodsModel.getShopInfo())) {
                    holder.tvShopInfo.setVisibility(View.VISIBLE);
                    holder.tvShopInfo.setText(goodsModel.getShopInfo());
                } else {
                    holder.tvShopInfo.setVisibility(View.GONE);
                }
            }
        }

        holder.tvGoodsName.setText(goodsModel.getSkuName());

        TextParser parser = new TextParser();
        // The price and the currency sign are appended as separate segments, with size values 15
        // and 10, and parse writes the combined text into tvGoodsPrice.
        parser.append(goodsModel.getSaleUnitPrice(), 15, context.getResources().getColor(R.color.Color_Red));
        parser.append("￥", 10, context.getResources().getColor(R.color.Color_Red));
        parser.parse(holder.tvGoodsPrice);

        // All three label views are hidden first because recycled holders still show the previous
        // entry's labels.
        holder.tvType1.setVisibility(View.GONE);
        holder.tvType2.setVisibility(View.GONE);
        holder.tvType3.setVisibility(View.GONE);
        if (!StringUtils.isNullOrEmpty(goodsModel.getLabels())) {
            // Only the first three segments are shown. Example: "new;hot" fills tvType1 and
            // tvType2 and leaves tvType3 hidden.
            String[] labels = goodsModel.getLabels().split(";");
            for (int i = 0; i < labels.length; i++) {
                if (!StringUtils.isNullOrEmpty(labels[i])) {
                    // Slots are chosen by segment index, not by count of non-empty ones, so ";hot"
                    // leaves tvType1 hidden and puts "hot" in tvType2.
                    if (i == 0) {
                        holder.tvType1.setVisibility(View.VISIBLE);
                        holder.tvType1.setText(labels[i]);
                    } else if (i == 1) {
                        holder.tvType2.setVisibility(View.VISIBLE);
                        holder.tvType2.setText(labels[i]);
                    } else if (i == 2) {
                        holder.tvType3.setVisibility(View.VISIBLE);
                        holder.tvType3.setText(labels[i]);
                    }
                }
            }
        }

        holder.viewAmount.setGoods_storage(10000);
        holder.viewAmount.setAmount(goodsModel.getCount());
        // A new listener is set on every bind so a recycled AmountView reports for this entry. The
        // position it reports is the one captured at bind time.
        holder.viewAmount.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                if (onQuantityChangedListener != null) {
                    onQuantityChangedListener.OnQuantityChanged(view, position, amount);
                }
                // The count is stored after the host is told, so during the callback the model
                // still holds the old count.
                goodsModel.setCount(amount);
            }
        });

        //设置选择状态
        if (goodsModel.isGoodsSelected()) {
            holder.ivSelectorItem.setImageResource(R.mipmap.pay_select);
        } else {
            holder.ivSelectorItem.setImageResource(R.mipmap.pay_unselect);
        }
        if (goodsModel.isShopSelected()) {
            holder.ivSelectorShop.setImageResource(R.mipmap.pay_select);
        } else {
            holder.ivSelectorShop.setImageResource(R.mipmap.pay_unselect);
        }

        holder.ivSelectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this entry. The loop below then recomputes the flag of every
                // leader, since this change can affect its shop's header.
                goodsModel.setGoodsSelected(!goodsModel.isGoodsSelected());
                // A shop header is selected only while every item of that shop is selected
                for (int i = 0; i < goodsList.size(); i++) {
                    // For each leader, the inner loop sets the shop flag to true until it meets an
                    // unselected entry of the same shop, then sets it false and stops. Example:
                    // shop items selected, unselected gives true, then false.
                    if (goodsList.get(i).getPosition() == 1) {
                        for (int j = 0; j < goodsList.size(); j++) {
                            if (goodsList.get(j).getShopId() == goodsList.get(i).getShopId()
                                    && !goodsList.get(j).isGoodsSelected()) {
                                goodsList.get(i).setShopSelected(false);
                                break;
                            }
                            goodsList.get(i).setShopSelected(true);
                        }
                    }
                }
                // Redraws every row because the selector icons of other rows may have changed.
                notifyDataSetChanged();
                if (onGoodsSelectedListener != null) {
                    onGoodsSelectedListener.OnGoodsSelected();
                }
            }
        });

        holder.ivSelectorShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a leader row changes anything; on other rows the click just redraws and
                // notifies.
                if (goodsList.get(position).getPosition() == 1) {
                    goodsList.get(position).setShopSelected(!goodsList.get(position).isShopSelected());
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (goodsList.get(i).getShopId() == goodsList.get(position).getShopId()) {
                            // Copies the toggled shop flag to every entry with that shop id
                            // anywhere in the list, not only to adjacent ones.
                            goodsList.get(i).setGoodsSelected(goodsList.get(position).isShopSelected());
                        }
                    }
                }
                notifyDataSetChanged();
                if (onGoodsSelectedListener != null) {
                    onGoodsSelectedListener.OnGoodsSelected();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return goodsList == null ? 0 : goodsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnQuantityChangedListener(OnQuantityChangedListener onQuantityChangedListener) {
        this.onQuantityChangedListener = onQuantityChangedListener;
    }

    public void setOnGoodsSelectedListener(OnGoodsSelectedListener onGoodsSelectedListener) {
        this.onGoodsSelectedListener = onGoodsSelectedListener;
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does no view searches.
     */
    class ShoppingCartViewHolder extends RecyclerView.ViewHolder {
        private TextView tvShopName, tvShopInfo, tvGoodsName, tvGoodsPrice, tvType1, tvType2, tvType3;
        private ImageView ivSelectorShop, ivSelectorItem, ivGoods;
        private AmountView viewAmount;
        private RelativeLayout viewShop;

        public ShoppingCartViewHolder(View itemView) {
            super(itemView);
            viewShop = (RelativeLayout) itemView.findViewById(R.id.view_shop);
            ivSelectorShop = (ImageView) itemView.findViewById(R.id.iv_selector_shop);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            tvShopInfo = (TextView) itemView.findViewById(R.id.tv_shop_info);

            ivSelectorItem = (ImageView) itemView.findViewById(R.id.iv_selector_item);
            ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            viewAmount = (AmountView) itemView.findViewById(R.id.view_amount);

            tvType1 = (TextView) itemView.findViewById(R.id.tv_type1);
            tvType2 = (TextView) itemView.findViewById(R.id.tv_type2);
            tvType3 = (TextView) itemView.findViewById(R.id.tv_type3);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnQuantityChangedListener {
        /**
         * qty is the new amount reported by the AmountView, and position is the row index captured
         * when the row was bound.
         */
        void OnQuantityChanged(View view, int position, int qty);
    }

    public interface OnGoodsSelectedListener {
        /**
         * Called after each click on either selector icon, once all flags are updated and
         * notifyDataSetChanged has been issued.
         */
        void OnGoodsSelected();
    }

}
