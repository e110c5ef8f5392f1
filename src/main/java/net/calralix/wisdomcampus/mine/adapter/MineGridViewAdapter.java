/*
 * Shows a grid of entries from a MineGridModel list, each cell with a Glide-loaded icon, a name
 * and a count badge. The list is held by reference, and getCount, getItem and getView all read
 * whichever list onDataChanged last installed.
 */
package net.calralix.wisdomcampus.mine.adapter;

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
import net.calralix.wisdomcampus.mine.model.MineGridModel;

public class MineGridViewAdapter extends BaseAdapter {
    private List<MineGridModel> modelList;
    private Context mContext;

    public MineGridViewAdapter(Context context, List<MineGridModel> list) {
        mContext = context;
        modelList = list;
    }

    /**
     * Replaces the whole backing list rather than merging into it; notifyDataSetChanged makes the
     * grid call getCount and getView again against the new list.
     */
    public void onDataChanged(List<MineGridModel> list) {
        this.modelList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int i) {
        return modelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not a particular model, across
        // list swaps.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no recycled cell is available, so the layout is inflated once and its
        // child views are cached in a ViewHolder kept as the tag; recycled cells reuse that holder
        // and skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mine_grid, null, false);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.count = (TextView)view.findViewById(R.id.tv_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MineGridModel model = modelList.get(position);
        holder.name.setText(model.getName());
        Glide.with(mContext).load(model.getIcon())
                .fitCenter()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .crossFade()
                .into(holder.icon);
        // The badge appears only for positive counts: 3 shows "3", while 0 or a negative value
        // hides it with GONE. Both branches set visibility because a recycled cell may still carry
        // the previous row's state.
        if (model.getCount() > 0) {
            holder.count.setText(String.format("%s", model.getCount()));
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
    }
}
