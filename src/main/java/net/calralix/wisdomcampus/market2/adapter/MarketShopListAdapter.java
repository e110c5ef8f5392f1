/*
 * Shows a list of shops as RecyclerView rows inflated from item_market_shop, each with a circular
 * logo, name, labels, like count and, when the shop has SKUs, a horizontal strip of them.
 * onBindViewHolder sets up three click paths. A SKU click copies selected shop fields into a new
 * ShopModel, attaches it to the SKU and opens SupermarketDetailActivity. A row click passes the
 * whole ShopModel to SupermarketActivity, and a click on the comment area opens ShareActivity with
 * the download_text string. The list is held by reference, and onDateChanged swaps it and redraws
 * every row.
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

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.market.adapter.MyHorizontalScrollViewAdapter;
import net.calralix.wisdomcampus.market.widget.MyHorizontalScrollView;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;

public class MarketShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount dereferences it, so it must be non-null from the
     * constructor on.
     */
    private List<ShopModel> models;
    private Context context;

    public MarketShopListAdapter(Context context, List<ShopModel> models) {
        this.context = context;
        this.models = models;

    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound
     * with no per-item diffing or animation.
     */
    public void onDateChanged(List<ShopModel> models) {
        this.models = models;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        View v = LayoutInflater.from(context).inflate(R.layout.item_market_shop, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns this inner ViewHolder, so in this adapter the check
        // passes for every row.
        if (holder instanceof ViewHolder) {
            // Declared final so the anonymous listeners below can capture it; since the listeners
            // are reassigned on every bind, a recycled row always acts on the shop it currently
            // shows.
            final ShopModel model = models.get(position);

            Glide.with(context)
                    .load(model.getLogo())
                    .transform(new GlideCircleTransform(context))
                    .into(((ViewHolder) holder).avatar);

            ((ViewHolder) holder).shopName.setText(model.getName());
            ((ViewHolder) holder).shopSignature.setText(model.getLabels());

            // A null or empty SKU list hides the strip with GONE; VISIBLE is set explicitly
            // because a recycled row may still be hidden from an earlier shop.
            if (model.getSkus() != null && model.getSkus().size() > 0) {
                ((ViewHolder) holder).idHorizontalScrollView.setVisibility(View.VISIBLE);
                // A new strip adapter is created on every bind and handed to initDatas after the
                // click listener is set.
                MyHorizontalScrollViewAdapter schoolAdapter = new MyHorizontalScrollViewAdapter(context, model.getSkus());
                ((ViewHolder) holder).idHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // This position is the index inside the SKU strip, not the row position,
                        // which it shadows; it selects the SKU and is also sent as the "position"
                        // extra.
                        OmsSku sku = model.getSkus().get(position);
                        // Only the fields copied below are carried over, so labels, SKUs and like
                        // count stay at their defaults. setShopId then replaces the shop reference
                        // on the SKU object, which is the same instance held in model's list.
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
                        sku.setShopId(shopModel);
                        Intent intent = new Intent(context, SupermarketDetailActivity.class);
                        intent.putExtra("food", sku);
                        intent.putExtra("position", position);
                        // Passes false under the FROM_STATUS key alongside the SKU and its strip
                        // index.
                        intent.putExtra("SupermarketDetailActivity.FROM_STATUS", false);
                        context.startActivity(intent);
                    }
                });
                ((ViewHolder) holder).idHorizontalScrollView.initDatas(schoolAdapter);
            } else {
                ((ViewHolder) holder).idHorizontalScrollView.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SupermarketActivity.class);
                    Bundle bundle = new Bundle();
                    // The full model goes through the Bundle as a Serializable under the
                    // SHOP_MODEL key.
                    bundle.putSerializable("SupermarketActivity.SHOP_MODEL", model);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) holder).tvCollection.setText("" + model.getLikeNum());
            ((ViewHolder) holder).viewComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared content is the app's download_text string resource, sent with
                    // share type 1.
                    String shareUrl = context.getString(R.string.download_text);
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                    intent.putExtra("ShareActivity.SHARE_CONTENT", shareUrl);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up every child view once in its constructor, so binding a recycled row does no further
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;

        TextView shopName;

        TextView shopSignature;

        RelativeLayout viewGoToShop;

        RelativeLayout viewCollection;

        ImageView ivCollection;

        TextView tvCollection;

        RelativeLayout viewComment;

        ImageView ivComment;

        TextView tvComment;

        MyHorizontalScrollView idHorizontalScrollView;

        LinearLayout idGallery;

        public ViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            shopName = (TextView) view.findViewById(R.id.shop_name);
            shopSignature = (TextView) view.findViewById(R.id.shop_signature);
            viewGoToShop = (RelativeLayout) view.findViewById(R.id.view_go_to_shop);
            viewCollection = (RelativeLayout) view.findViewById(R.id.view_collection);
            ivCollection = (ImageView) view.findViewById(R.id.iv_collection);
            tvCollection = (TextView) view.findViewById(R.id.tv_collection);
            viewComment = (RelativeLayout) view.findViewById(R.id.view_comment);
            ivComment = (ImageView) view.findViewById(R.id.iv_comment);
            tvComment = (TextView) view.findViewById(R.id.tv_comment);
            idHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.id_horizontalScrollView);
            idGallery = (LinearLayout) view.findViewById(R.id.id_gallery);
        }
    }
}
