/*
 * Renders category rows, highlighting the checked row and showing a count badge looked up by
 * category name. setChecked and updateBadge change this shared state and redraw all rows.
 */
package net.calralix.wisdomcampus.supermarket.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.supermarket.bean.TypeBean;

/**
 * 店铺页左侧的商品分类：选中项高亮，角标为该分类已选购的件数
 */
public class TypeAdapter extends BaseQuickAdapter<TypeBean, BaseViewHolder> {

    private HashMap<String, Long> badges = new HashMap<>();
    /**
     * Index of the highlighted row among the data items, not counting header views; it starts at
     * the first row.
     */
    private int checked = 0;

    public TypeAdapter(@Nullable List<TypeBean> data) {
        super(R.layout.item_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TypeBean item) {
        // Header views are subtracted so the position matches the checked index; for example,
        // adapter position 3 with one header is item 2.
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        helper.setText(R.id.tv_type_name, item.getName());
        helper.itemView.setBackgroundColor(position == checked ? Color.WHITE : Color.parseColor("#f4f4f4"));
        ((TextView) helper.getView(R.id.tv_type_name))
                .setTextColor(position == checked ? Color.parseColor("#333333") : Color.parseColor("#666666"));

        Long count = badges.get(item.getName());
        TextView badge = helper.getView(R.id.tv_type_badge);
        // The badge shows only for positive counts; a missing or zero count hides it.
        if (count != null && count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * 各分类已选购的件数，键为分类名称
     */
    public void updateBadge(HashMap<String, Long> badges) {
        // A null map is replaced by an empty one, which hides every badge.
        this.badges = badges == null ? new HashMap<String, Long>() : badges;
        notifyDataSetChanged();
    }

    public void setChecked(int position) {
        // Redraws only when the selection actually changes.
        if (checked != position) {
            checked = position;
            notifyDataSetChanged();
        }
    }

    public int getChecked() {
        return checked;
    }
}
