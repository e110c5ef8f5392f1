/*
 * Feeds a list widget one row per CommonContent item: a rounded avatar, name, time and text, plus
 * a nine-image grid when the item has pictures. getView reuses rows through a ViewHolder kept in
 * each row's tag, and every row shares one grid adapter that loads thumbnails with Glide and, on
 * tap, opens ImagePagerActivity at the tapped image. onChanged swaps in a new list and asks the
 * widget to redraw.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ImagePagerActivity;
import net.calralix.wisdomcampus.enumerate.FontSize;
import net.calralix.wisdomcampus.model.CommonContent;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

/**
 * 公共内容适配器
 */

public class CommonContentAdapter extends BaseAdapter{

    /**
     * Backs every count, item and row lookup; onChanged replaces it as a whole rather than editing
     * it.
     */
    private List<CommonContent> mContent;
    private Context mContext;
    /**
     * Fixed for the adapter's lifetime; when false, each row's bottom bar is hidden.
     */
    private boolean showBottom = true;
    /**
     * One instance serves every row's grid, which works because it keeps no per-row state and
     * takes the image URLs from the data each call passes in.
     */
    NineGridViewAdapter mGridViewAdapter = new NineGridViewAdapter();

    public CommonContentAdapter(Context context, List<CommonContent> content, boolean showBottom) {
        this.mContext = context;
        this.mContent = content;
        this.showBottom = showBottom;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list also appear on the
     * next redraw.
     */
    public void onChanged(List<CommonContent> content){
        mContent = content;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public Object getItem(int position) {
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across onChanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            // With a null parent, the root layout parameters in the row XML are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_content_layout, null, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageView_common_content_layout);
            holder.name = (TextView) convertView.findViewById(R.id.textView_name_common_content_layout);
            holder.time = (TextView) convertView.findViewById(R.id.textView_time_common_content_layout);
            holder.content = (TextView) convertView.findViewById(R.id.textView_content_common_content_layout);
            holder.imgs = (NineGridImageView) convertView.findViewById(R.id.ngiv_common_content_layout);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.common_bottom_linear_layout);

            // The holder rides on the row view so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonContent bean = mContent.get(position);

        // The value 10 is the corner radius argument to GlideRoundTransform; the placeholder and
        // the error image are both the loading image.
        Glide.with(mContext)
                .load(bean.getAvatar())
                .transform(new GlideRoundTransform(mContext, 10))
                .placeholder(R.mipmap.loading).crossFade()
                .error(R.mipmap.loading).crossFade()
                .into(holder.avatar);

        holder.name.setText(bean.getName());
        holder.name.setTextSize(FontSize.FIFTEEN.getLevel());
        holder.name.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        holder.time.setText(bean.getTime());
        holder.time.setTextSize(FontSize.TWELVE.getLevel());
        holder.time.setTextColor(mContext.getResources().getColor(R.color.font_color_light));

        holder.content.setText(bean.getContent());
        holder.content.setTextSize(FontSize.FIFTEEN.getLevel());
        holder.content.setTextColor(mContext.getResources().getColor(R.color.normal_font_color));

        // This branch only hides the bar, never shows it. Because showBottom never changes for an
        // adapter, any recycled row from the same adapter already has the bar hidden.
        if(!showBottom){
            holder.linearLayout.setVisibility(View.GONE);
        }

        // Both branches set visibility because a recycled row keeps the last item's state. For
        // example, a row that showed three images and then binds an item with none must become
        // GONE. getImgs must not return null.
        if (bean.getImgs().size() > 0) {
            holder.imgs.setVisibility(View.VISIBLE);
            // The shared adapter is attached before the data so the grid can draw each image
            // through onDisplayImage.
            holder.imgs.setAdapter(mGridViewAdapter);
            holder.imgs.setImagesData(bean.getImgs());
        } else {
            holder.imgs.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder{
        private ImageView avatar;
        private TextView name;
        private TextView time;
        private NineGridImageView imgs;
        private TextView content;
        private LinearLayout linearLayout;
    }

    class NineGridViewAdapter extends NineGridImageViewAdapter<String> {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            // Loads through the outer adapter's context rather than the one passed in, and applies
            // no rounding, unlike the avatar.
            Glide.with(mContext)
                    .load(s)
                    .placeholder(R.mipmap.loading).crossFade()
                    .error(R.mipmap.loading).crossFade()
                    .into(imageView);

        }

        @Override
        protected void onItemImageClick(Context context, int index, List<String> list) {
            super.onItemImageClick(context, index, list);

            // The URLs are copied into an ArrayList because putStringArrayListExtra accepts only
            // that type, while the callback gives a plain List.
            ArrayList<String> urls = new ArrayList<>();
            for (String l : list){
                urls.add(l);
            }
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            // image_index is the position of the tapped thumbnail in urls, so the pager can open
            // at that picture.
            intent.putExtra("image_index", index);
            intent.putStringArrayListExtra("image_urls", urls);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
            // such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        }
    }
}
