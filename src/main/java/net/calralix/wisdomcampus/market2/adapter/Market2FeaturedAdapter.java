/*
 * Feeds ShopModel items into a banner carousel as RecyclerView pages. onCreateViewHolder inflates
 * item_market_featured_banner. onBindViewHolder loads the shop's banner image, sets the shop name
 * and forwards image taps with the page position to an optional BannerLayout listener. The
 * listener field is read at tap time, so setting it later still takes effect for pages already
 * bound.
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
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.utils.StringUtils;

public class Market2FeaturedAdapter extends RecyclerView.Adapter<Market2FeaturedAdapter.MzViewHolder> {
    private Context context;
    private List<ShopModel> urlList;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public Market2FeaturedAdapter(Context context, List<ShopModel> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_featured_banner,
                parent, false);
        return new MzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, final int position) {
        // A null or empty list binds nothing, which mirrors the zero count that getItemCount
        // returns.
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        ShopModel model  = urlList.get(position);
        // A missing banner image clears Glide's request on the view and then empties the drawable,
        // so a recycled page shows no earlier banner.
        if (!StringUtils.isNullOrEmpty(model.getBannerImg())) {
            Glide.with(context)
                    .load(model.getBannerImg())
                    .placeholder(R.mipmap.loading_light)
                    .into(holder.mImageView);
        } else {
            Glide.clear(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
        }

        // A new handler is attached on each bind, so the position reported is the one from the
        // latest bind.
        holder.mImageView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (onBannerItemClickListener != null) {
                    // Reports only the position. The listener has to look up the ShopModel in its
                    // own copy of the list.
                    onBannerItemClickListener.onItemClick(position);
                }
            }
        });
        holder.mName.setText(model.getName());

    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor. No shown code replaces that list
        // later.
        return urlList != null ? urlList.size() : 0;
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.banner_image)
        ImageView mImageView;
        @BindView(R.id.name)
        TextView mName;

        MzViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
