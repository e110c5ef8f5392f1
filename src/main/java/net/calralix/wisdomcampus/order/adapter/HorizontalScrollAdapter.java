/*
 * Adapts MyHorizontalScrollViewAdapter to a plain BaseAdapter by forwarding every call. Count,
 * items, ids and views all come from the wrapped adapter built over the given SKU list.
 */
package net.calralix.wisdomcampus.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.calralix.wisdomcampus.market.adapter.MyHorizontalScrollViewAdapter;
import net.calralix.wisdomcampus.model.skill.OmsSku;

/**
 * 订单列表中横向滚动的商品（图片与价格），供HorizontalListView使用；
 * 条目视图由MyHorizontalScrollViewAdapter生成
 */
public class HorizontalScrollAdapter extends BaseAdapter {

    private MyHorizontalScrollViewAdapter itemAdapter;

    public HorizontalScrollAdapter(Context context, List<OmsSku> skus) {
        // The SKU list goes only to the wrapped adapter; this class keeps no reference to it.
        itemAdapter = new MyHorizontalScrollViewAdapter(context, skus);
    }

    @Override
    public int getCount() {
        return itemAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return itemAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return itemAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return itemAdapter.getView(position, convertView, parent);
    }
}
