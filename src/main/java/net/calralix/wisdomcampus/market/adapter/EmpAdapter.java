/*
 * Backs a ListView with ShopUser rows, each showing a rounded avatar loaded by Glide, the user's
 * name and a status label. getView reuses rows through a ViewHolder kept as the view's tag.
 * onDataChanged swaps in a whole new list and redraws every row, while notifyDataSetChanged(int)
 * rebinds one row in place only when it is on screen. The status label shows the dictionary
 * description of the apply status, unless that lookup returns null or the apply status is 342; in
 * that case it shows an order-taking label chosen by the status field.
 */
package net.calralix.wisdomcampus.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.market.v2.ShopUser;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

public class EmpAdapter extends BaseAdapter {

    private Context context;
    private List<ShopUser> emps;
    private ListView listView;

    public EmpAdapter(Context context, List<ShopUser> emps, ListView listView) {
        this.context = context;
        this.emps = emps;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return emps.size();
    }

    @Override
    public Object getItem(int position) {
        return emps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the passed list itself rather than a copy, so getCount and getView read from it from
     * now on.
     */
    public void onDataChanged(List<ShopUser> emps) {
        this.emps = emps;
        notifyDataSetChanged();
    }

    //局部刷新
    public void notifyDataSetChanged(int pos) {
        // Example: if rows 10 to 15 are visible and pos is 12, child 2 is rebound. Rows off screen
        // are skipped and pick up their data when they are next bound.
        int visiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        if (pos >= visiblePos && pos <= lastVisiblePos) {
            // The rebound child stays in the list, so the returned view is not needed.
            getView(pos, listView.getChildAt(pos - visiblePos), listView);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_emp, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position must be in range for the current list, or this get throws.
        ShopUser emp = emps.get(position);

        Glide.with(context)
                .load(emp.getUser().getPortrait())
                .transform(new GlideRoundTransform(context, 8))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .into(viewHolder.ivAvatar);

        viewHolder.tvName.setText(emp.getUser().getName());
        DictItem applyStatus = DictItemManager.getInstance().queryById(emp.getApplyStatus());
        // The dictionary text is used only when the lookup finds an entry and the apply status is
        // not 342. Any other case falls through to the order-taking label.
        if (applyStatus != null && emp.getApplyStatus() != 342) {
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText(applyStatus.getDescription());
        } else {
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            // Status 334 shows the "stopped taking orders" text. Every other status shows "taking
            // orders".
            if (emp.getStatus() == 334){
                viewHolder.tvStatus.setText("停止接单");
            } else {
                viewHolder.tvStatus.setText("接单中");
            }
        }

        return convertView;
    }

    /**
     * Caches the three child views so each recycled row skips findViewById.
     */
    class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvStatus;

        public ViewHolder(View view) {
            this.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvStatus = (TextView) view.findViewById(R.id.tv_status);
        }
    }

}
