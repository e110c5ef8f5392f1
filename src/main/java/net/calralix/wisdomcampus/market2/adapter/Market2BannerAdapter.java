/*
 * Feeds OmsSku items into a banner carousel as RecyclerView pages. onCreateViewHolder inflates
 * item_market_banner. onBindViewHolder loads the SKU's first picture, sets the name and a price
 * line, and routes image taps to the optional banner click listener. Set the listener before pages
 * are tapped, because each click reads the current field.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.example.library.banner.BannerLayout;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.TextParser;

public class Market2BannerAdapter extends RecyclerView.Adapter<Market2BannerAdapter.MzViewHolder> {
    private Context context;
    private List<OmsSku> urlList;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public Market2BannerAdapter(Context context, List<OmsSku> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_banner,
                parent, false);
        return new MzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, final int position) {
        // Binding does nothing for a null or empty list. getItemCount already reports 0 in that
        // case.
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        final OmsSku sku = urlList.get(position);
        // Only the first picture is loaded. With no pictures any pending load is cleared and the
        // image view is emptied.
        if (sku.getPicList().size()>0) {
            Glide.with(context)
                    .load(sku.getPicList().get(0))
                    .placeholder(R.mipmap.loading_light)
                    .into(holder.mImageView);
        } else {
            Glide.clear(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
        }

        // The tap handler is replaced on every bind, so a recycled holder reports its newest
        // position.
        holder.mImageView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (onBannerItemClickListener != null) {
                    // Sends the adapter position captured when this page was bound, not the SKU
                    // itself.
                    onBannerItemClickListener.onItemClick(position);
                }
            }
        });
        holder.mName.setText(sku.getName());
        //价格
        TextParser parser = new TextParser();
        // The number comes first at size 12, then "￥/份" at size 8, both in white. For example, a
        // price of 8.5 renders as "8.5￥/份". String concatenation turns a null price into the text
        // "null".
        parser.append("" + sku.getSaleUnitPrice(), 12, context.getResources().getColor(R.color.white));
        parser.append("￥/份", 8, context.getResources().getColor(R.color.white));
        parser.parse(holder.mPrice);

    }

    @Override
    public int getItemCount() {
        // Matches the guard in onBindViewHolder: a null list yields no pages.
        return urlList != null ? urlList.size() : 0;
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.banner_image)
        ImageView mImageView;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.price)
        TextView mPrice;

        MzViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
