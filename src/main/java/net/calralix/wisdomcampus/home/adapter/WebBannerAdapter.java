/*
 * Feeds image URLs to a banner RecyclerView. Each bound position loads the URL at position modulo
 * the list size through Glide, and a click passes that wrapped index to the listener set through
 * setOnBannerItemClickListener. onDataChanged swaps in a new list and redraws every item.
 */
package net.calralix.wisdomcampus.home.adapter;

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

/**
 * 轮播适配器
 */
public class WebBannerAdapter extends RecyclerView.Adapter<WebBannerAdapter.MzViewHolder> {

    private Context context;
    private List<String> urlList;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public WebBannerAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    /**
     * 数据刷新
     */
    public void onDataChanged(List<String> data) {
        // Keeps the given list itself; a null list gives zero items and leaves binds untouched.
        urlList = data;
        this.notifyDataSetChanged();
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_header_banner_image, parent, false);
        return new MzViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, final int position) {
        // This also prevents a modulo by zero below. The holder keeps whatever image it last
        // showed.
        if (null == urlList || urlList.isEmpty()) {
            return;
        }
        // Wraps positions past the end of the list. For example, with 3 URLs position 4 maps to
        // index 1.
        final int index = position % urlList.size();

        String url = urlList.get(index);

        ImageView imageView = holder.imageView;

        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.bga_pp_ic_holder_light)
                .into(imageView);

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The reported value is the wrapped index, not the adapter position.
        imageView.setOnClickListener((view1) -> {
            if (null != onBannerItemClickListener) {
                onBannerItemClickListener.onItemClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return null != urlList ? urlList.size() : 0;
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        MzViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
