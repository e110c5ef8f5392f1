/*
 * Binds market goods into RecyclerView cards that show the first photo, a one-line description,
 * prices, a short title and the sold count. onCreateViewHolder inflates the card and caches its
 * child views in ViewHolder. onBindViewHolder fills them for a position and attaches the click
 * callback when one has been registered. A separate static helper converts dp to pixels.
 */
package net.calralix.wisdomcampus.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.utils.PictureUtil;

public class MarketList2Adapter extends RecyclerView.Adapter {
    List<MarketGoods> markets;
    private Context mContext;  // 上下文对象

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Stays null until setOnItemClickListener is called; rows bound before that get no click
     * handler until they are bound again.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MarketList2Adapter(Context context, List<MarketGoods> markets) {
        this.mContext = context;
        this.markets = markets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout
        // parameters while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_list2, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MarketGoods goods = markets.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The animator comes from PictureUtil for the photo view; both Glide callbacks cancel it
        // once the image or its error drawable is ready.
        final ObjectAnimator anim = PictureUtil.buildAnimator(viewHolder.mPhoto);
        // With at least one picture only the first is loaded; otherwise the placeholder resource
        // itself is the model, which is why that listener is typed on Integer instead of String.
        if (goods.getPics().size() > 0) {
            Glide.with(mContext)
                    .load(goods.getPics().get(0))
                    .asBitmap()
                    .placeholder(R.drawable.loading_rotate)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .centerCrop()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // 隐藏加载动画
                            anim.cancel();
                            // Returning false lets Glide go on and set the error drawable in the
                            // target as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // 隐藏加载动画
                            anim.cancel();
                            // Returning false lets Glide put the bitmap into the view itself.
                            return false;
                        }
                    }).into(viewHolder.mPhoto);
        }else {
            Glide.with(mContext)
                    .load(R.mipmap.bga_pp_ic_holder_light)
                    .asBitmap()
                    .placeholder(R.drawable.loading_rotate)
                    .error(R.mipmap.bga_pp_ic_holder_light)
                    .centerCrop()
                    .listener(new RequestListener<Integer, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                            // 隐藏加载动画
                            anim.cancel();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // 隐藏加载动画
                            anim.cancel();
                            return false;
                        }
                    }).into(viewHolder.mPhoto);
        }
        // Line breaks are removed so the description reads as a single line.
        viewHolder.mContent.setText(goods.getContent().replaceAll("\\n", "").replaceAll("\n",""));
        viewHolder.mPriceWant.setText("￥"+goods.getFee());
        viewHolder.mPriceOriginal.setText("￥"+goods.getOriginalPrice());
        // Titles longer than five characters are cut to their first five: "ABCDEFG" becomes
        // "ABCDE", while "ABC" is shown whole.
        viewHolder.mTitle.setText(goods.getTitle().length() > 5 ? goods.getTitle().substring(0,5) : goods.getTitle());
        viewHolder.mTime.setText("已售 "+goods.getSellQty()+" 件");
        viewHolder.mPriceOriginal.setPaintFlags(viewHolder.mPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The position is read from the holder at click time rather than captured here, so the
        // callback gets the current layout position even if items have moved since binding.
        if (null != onItemClickListener) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获得layoutPosition
                    int layoutPosition = holder.getLayoutPosition();
                    // 会回调实例化对象的onItemClick( view, position)方法
                    onItemClickListener.onItemClick(((ViewHolder) holder).itemView, layoutPosition);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return markets.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView mPhoto;
        public TextView mContent;
        public TextView mPriceWant;
        public TextView mPriceOriginal;
        public TextView mTitle;
        public TextView mTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhoto = (ImageView) itemView.findViewById(R.id.photo);
            mContent = (TextView) itemView.findViewById(R.id.content);
            mPriceWant = (TextView) itemView.findViewById(R.id.price_want);
            mPriceOriginal = (TextView) itemView.findViewById(R.id.price_original);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mTime = (TextView) itemView.findViewById(R.id.time);
        }
    }

    //工具方法，将dp转换为px
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
