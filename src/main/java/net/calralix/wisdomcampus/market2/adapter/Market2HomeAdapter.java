/*
 * Backs a RecyclerView of shops, where each card shows a round logo, the name, the labels, a like
 * count and, when the shop has SKUs, a banner of them. onCreateViewHolder inflates
 * item_market2_shop, and ButterKnife binds its views. onBindViewHolder fills one card and attaches
 * click handlers that open the shop, the detail screen of one SKU, or the share screen. The list
 * is held by reference, and onDataChanged swaps it as a whole.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.example.library.banner.BannerLayout;

import java.util.List;
import java.util.Locale;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;

public class Market2HomeAdapter extends RecyclerView.Adapter {
    private List<ShopModel> list;
    private Context context;

    public Market2HomeAdapter(Context context, List<ShopModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference and signals a full change, so every visible card is rebound from
     * the new data.
     */
    public void onDataChanged(List<ShopModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same layout, so viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.item_market2_shop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The model is read before the type check and captured by the click handlers below, so
        // each handler acts on the shop bound at this position.
        final ShopModel model = list.get(position);
        // onCreateViewHolder only ever returns this ViewHolder, so the check always passes; it
        // guards the casts that follow.
        if (holder instanceof ViewHolder) {
            Glide.with(context).load(model.getLogo())
                    .transform(new GlideCircleTransform(context))
                    .into(((ViewHolder) holder).avatar);
            ((ViewHolder) holder).shopName.setText(model.getName());
            ((ViewHolder) holder).shopSignature.setText(model.getLabels());
            // A null or empty SKU list hides the banner with GONE so it takes no space. Otherwise
            // a fresh banner adapter is built on every bind and the banner is made visible, which
            // also undoes a GONE left on a recycled card.
            if (model.getSkus() != null && model.getSkus().size() > 0) {
                Market2BannerAdapter bannerAdapter = new Market2BannerAdapter(context, model.getSkus());
                // itemPosition indexes the same SKU list that was given to the banner adapter. The
                // tapped SKU gets a new ShopModel holding only the id, name, logo, carriage price,
                // business switch, region, address, pickup flag, hours and sell status, not the
                // SKU list. setShopId changes the SKU object in place inside model's list, so that
                // copy stays attached to it afterwards.
                bannerAdapter.setOnBannerItemClickListener(itemPosition -> {
                    OmsSku omsSku = model.getSkus().get(itemPosition);
                    ShopModel shopModel = new ShopModel();
                    shopModel.setId(model.getId());
                    shopModel.setName(model.getName());
                    shopModel.setLogo(model.getLogo());
                    shopModel.setCarriageLowestPrice(model.getCarriageLowestPrice());
                    shopModel.setBusinessSwitch(model.getBusinessSwitch());
                    shopModel.setProvince(model.getProvince());
                    shopModel.setCity(model.getCity());
                    shopModel.setCounty(model.getCounty());
                    shopModel.setAddress(model.getAddress());
                    shopModel.setOneselfTake(model.getOneselfTake());
                    shopModel.setBusinessStartTime(model.getBusinessStartTime());
                    shopModel.setBusinessEndTime(model.getBusinessEndTime());
                    shopModel.setSellStatus(model.getSellStatus());
                    omsSku.setShopId(shopModel);
                    // The detail screen receives the SKU, its index in the banner, and FROM_STATUS
                    // set to false as extras.
                    Intent intent = new Intent(context, SupermarketDetailActivity.class);
                    intent.putExtra("food", omsSku);
                    intent.putExtra("position", itemPosition);
                    intent.putExtra("SupermarketDetailActivity.FROM_STATUS", false);
                    context.startActivity(intent);
                });
                ((ViewHolder) holder).bannerLayout.setAdapter(bannerAdapter);
                ((ViewHolder) holder).bannerLayout.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).bannerLayout.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the card opens the shop screen with the full model, SKUs included,
                    // under the same key Market2HeaderShopAdapter uses.
                    Intent intent = new Intent(context, SupermarketActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", model);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) holder).tvCollection.setText(String.format(Locale.getDefault(), "%d", model.getLikeNum()));
            ((ViewHolder) holder).viewComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment area opens ShareActivity with share type 1 and the app's
                    // download text, the same for every shop.
                    String s = context.getString(R.string.download_text);
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                    intent.putExtra("ShareActivity.SHARE_CONTENT", s);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can hold this adapter before any data
        // has been set.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds one card's views; ButterKnife.bind finds Market2HomeAdapter$ViewHolder_ViewBinding by
     * name and fills these fields through it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.tv_go_to_shop)
        TextView tvGoToShop;
        @BindView(R.id.view_go_to_shop)
        RelativeLayout viewGoToShop;
        @BindView(R.id.shop_name)
        TextView shopName;
        @BindView(R.id.shop_signature)
        TextView shopSignature;
        @BindView(R.id.banner_layout)
        BannerLayout bannerLayout;
        @BindView(R.id.iv_collection)
        ImageView ivCollection;
        @BindView(R.id.tv_collection)
        TextView tvCollection;
        @BindView(R.id.view_collection)
        RelativeLayout viewCollection;
        @BindView(R.id.iv_comment)
        ImageView ivComment;
        @BindView(R.id.tv_comment)
        TextView tvComment;
        @BindView(R.id.view_comment)
        RelativeLayout viewComment;
        @BindView(R.id.item_view)
        LinearLayout itemView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
