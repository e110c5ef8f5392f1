/*
 * Lists category descriptions and highlights one row: the selected row gets a white background and
 * primary-colour text, and every other row gets the divider colour and the normal font colour. The
 * selected index starts at 0 and only changes through setSelectedPosition.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.DictItem;

/**
 * 圈子分类列表：选中的分类高亮显示
 */
public class GroupTypeAdatpter extends BaseAdapter {

    private final Context mContext;
    private final List<DictItem> mTypes;
    private int mSelectedPosition = 0;

    public GroupTypeAdatpter(Context context, List<DictItem> types) {
        mContext = context;
        mTypes = types;
    }

    /**
     * Only records the index. The caller must call notifyDataSetChanged for rows already on screen
     * to repaint, and an index outside the list simply leaves no row highlighted.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return mTypes == null ? 0 : mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_type_layout, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_view_type_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mTypes.get(position).getDescription());
        // Both colours are set on every bind, not only for the selected row, because a recycled
        // view may still carry the highlight from the position it showed before.
        boolean selected = position == mSelectedPosition;
        convertView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.white : R.color.list_divider));
        holder.name.setTextColor(mContext.getResources().getColor(selected ? R.color.colorPrimary : R.color.normal_font_color));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
