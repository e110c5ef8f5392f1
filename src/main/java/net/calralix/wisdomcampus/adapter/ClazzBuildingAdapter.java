/*
 * Shows school buildings as single-line rows in the platform's simple_list_item_1 layout, each
 * row's text being the building's name. The list is held by reference and can be swapped through
 * onDataChanged, which also tells the attached view to redraw.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.model.SchoolBuilding;

/**
 * 教学楼列表适配器
 */
public class ClazzBuildingAdapter extends BaseAdapter {

    private List<SchoolBuilding> buildings;
    private Context context;

    public ClazzBuildingAdapter(List<SchoolBuilding> buildings, Context context) {
        this.buildings = buildings;
        this.context = context;
    }

    /**
     * Replaces the list reference rather than copying the list. The new list must not be null,
     * because getCount calls size() on it directly.
     */
    public void onDataChanged(List<SchoolBuilding> buildings) {
        this.buildings = buildings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buildings.size();
    }

    @Override
    public Object getItem(int position) {
        return buildings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. A recycled row keeps its layout
        // and just has its text reset on the next line.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(buildings.get(position).getName());
        return convertView;
    }
}
