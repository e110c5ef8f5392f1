/*
 * Lists shops as rows showing a round logo, the name, the labels and a like count, and opens other
 * screens from each row. getView inflates item_market2_shop for each new row and binds it through
 * a ViewHolder whose fields ButterKnife fills. Recycled rows reuse the holder stored in the view's
 * tag. Clicking a row starts SupermarketActivity with the whole ShopModel in a Bundle. Clicking
 * the comment area starts ShareActivity with a fixed share text.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ShareActivity;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.utils.GlideCircleTransform;

public class Market2HeaderShopAdapter extends BaseAdapter {
    private Context context;
    private List<ShopModel> list;

    public Market2HeaderShopAdapter(Context context, List<ShopModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives; getItem
        // and getView are then never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the row's layout parameters
            // from XML without adding the row to the parent yet.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_market2_shop, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShopModel model = list.get(position);
        // GlideCircleTransform crops the logo to a circle; a new transform object is built on
        // every bind.
        Glide.with(context).load(model.getLogo())
                .transform(new GlideCircleTransform(context))
                .into(holder.avatar);
        holder.shopName.setText(model.getName());
        holder.shopSignature.setText(model.getLabels());

        int total = 0;
        if (model.getSkus() != null ) {
            total = model.getSkus().size();
        }

        // Listeners are set again on every bind, and each captures the final model. A recycled row
        // therefore opens the shop at its current position, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SupermarketActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires ShopModel to be Serializable; the full model, including
                // its SKU list, travels to the shop screen under this key.
                bundle.putSerializable("SupermarketActivity.SHOP_MODEL", model);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Appending an empty string turns the integer like count into text. Passing the integer
        // alone to setText would pick the overload that treats it as a string resource id.
        holder.tvCollection.setText(model.getLikeNum() + "");
        holder.viewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = context.getString(R.string.download_text);
                Intent intent = new Intent(context, ShareActivity.class);
                // Share type 1 and the app's download text are sent as extras, so the content is
                // the same for every shop.
                intent.putExtra("ShareActivity.SHARE_TYPE", 1);
                intent.putExtra("ShareActivity.SHARE_CONTENT", s);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {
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
            ButterKnife.bind(this, view);
        }
    }
}
