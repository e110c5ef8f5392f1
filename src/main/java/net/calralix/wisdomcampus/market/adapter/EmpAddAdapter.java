/*
 * Binds a list of CarriageUser records to ListView rows, each showing a rounded work image loaded
 * by Glide, a name, a finished-order count and an add button. The caller passes the list at
 * construction or swaps it through onDataChanged, which also redraws the rows. A tap on a row's
 * add button goes to the ListItemClickListener with that row's position, so the caller looks the
 * user up in its own list. The list must be non-null before the ListView first asks getCount.
 */
package net.calralix.wisdomcampus.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.market.v2.CarriageUser;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

/**
 * 可添加到店铺的小骑手列表
 */
public class EmpAddAdapter extends BaseAdapter {

    private Context context;
    private List<CarriageUser> users;
    /**
     * Optional; while it is null, add-button taps do nothing.
     */
    private ListItemClickListener listener;

    public EmpAddAdapter(Context context, List<CarriageUser> users, ListView listView) {
        this.context = context;
        this.users = users;
    }

    public void setListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given reference, so the caller's list becomes the adapter's data.
     */
    public void onDataChanged(List<CarriageUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, which skips the findViewById
        // lookups.
        if (convertView == null) {
            // With a null parent, the layout_* attributes on the row's root are not turned into
            // layout params, and the ListView applies its own defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_emp_add, null, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CarriageUser user = users.get(position);

        // The loading image is shown both while the image loads and when loading fails.
        Glide.with(context)
                .load(user.getWorkImg())
                .transform(new GlideRoundTransform(context, 8))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.loading)
                .into(viewHolder.ivAvatar);
        // A record without a nested user shows an empty name instead of throwing.
        viewHolder.tvName.setText(user.getUser() != null ? user.getUser().getName() : "");
        viewHolder.tvTotal.setText("已派送：" + user.getFinishTotal() + " 单");
        // The listener is replaced on every bind so that the captured position matches the row a
        // recycled view now shows.
        viewHolder.btnAdd.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (listener != null) {
                    listener.onBtnAddClick(v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvTotal;
        private Button btnAdd;

        public ViewHolder(View view) {
            this.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvTotal = (TextView) view.findViewById(R.id.tv_total);
            this.btnAdd = (Button) view.findViewById(R.id.btn_add);
        }
    }

    public interface ListItemClickListener {
        void onBtnAddClick(View v, int position);
    }
}
