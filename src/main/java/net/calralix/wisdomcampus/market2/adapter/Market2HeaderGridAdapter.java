/*
 * Feeds a grid with one cell per MarketFunction, showing its name and, when its icon address is
 * not empty, an image loaded with Glide. getCount, getItem and getView all read the same list
 * reference, so that list must not be null. onDataChanged swaps that reference and redraws the
 * grid. Cells are reused through a ViewHolder kept in each view's tag.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market2.model.MarketFunction;

public class Market2HeaderGridAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up at the next
     * redraw.
     */
    private List<MarketFunction> functions;
    private Context mContext;

    public Market2HeaderGridAdapter(Context context, List<MarketFunction> functions) {
        this.mContext = context;
        this.functions = functions;
    }

    /**
     * Replaces the backing list rather than copying into it, then asks the grid to rebind every
     * visible cell from the new list.
     */
    public void onDataChanged(List<MarketFunction> functions) {
        this.functions = functions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new cell is inflated and its two child views are looked up once; a recycled cell
        // reuses the holder stored in its tag and skips both lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market2_grid_container, null, false);
            holder.icon = convertView.findViewById(R.id.iv_item_custom_gridview);
            holder.title = convertView.findViewById(R.id.tv_item_custom_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MarketFunction function = functions.get(position);

        holder.title.setText(function.getName());

        // A null or empty icon skips loading. The else branch cancels any pending request and
        // blanks the image, so a recycled cell cannot keep showing the previous item's icon.
        if (function.getIcon() != null && function.getIcon().length() > 0) {
            Glide.with(mContext)
                    .load(function.getIcon())
                    .fitCenter()
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.loading)
                    .crossFade()
                    .into(holder.icon);
        } else {
            Glide.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
