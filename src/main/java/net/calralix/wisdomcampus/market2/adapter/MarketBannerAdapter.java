/*
 * Supplies banner pages from a list of image URLs, with one image per row and the placeholder
 * shown while an image loads. Each bind loads its URL through Glide and attaches a click handler
 * that reports the page index to an optional BannerLayout.OnBannerItemClickListener. A null list
 * gives zero rows, and an empty list leaves a row unbound.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.library.banner.BannerLayout;

import java.util.List;

import net.calralix.wisdomcampus.R;

public class MarketBannerAdapter extends RecyclerView.Adapter<MarketBannerAdapter.MzViewHolder> {

    private Context context;
    private List<String> urlList;
    /**
     * Optional. It is read when a click happens, not at bind, so a listener set after the rows are
     * bound still gets their clicks.
     */
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public void onDataChanged(List<String> urlList){
        // Keeps the caller's list and redraws every page. Passing null empties the banner, because
        // getItemCount then returns 0.
        this.urlList = urlList;
        notifyDataSetChanged();
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public MarketBannerAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_header_banner_image, parent, false);
        return new MzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, int position) {
        // Guards the modulo below against division by zero when the list is empty.
        if(urlList == null || urlList.isEmpty()){
            return;
        }
        // getItemCount equals the list size, so position is already below size and tempPosition
        // equals position. For example, 3 URLs at position 2 give index 2.
        int tempPosition = position % urlList.size();
        String url = urlList.get(tempPosition);
        ImageView imageView = holder.imageView;
        Glide.with(context).load(url).placeholder(R.mipmap.bga_pp_ic_holder_light).into(imageView);
        // The lambda captures tempPosition, so the listener gets the list index of the image that
        // was bound.
        imageView.setOnClickListener(view -> {
            if(onBannerItemClickListener != null) {
                onBannerItemClickListener.onItemClick(tempPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return urlList != null ? urlList.size() : 0;
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        MzViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }

}
