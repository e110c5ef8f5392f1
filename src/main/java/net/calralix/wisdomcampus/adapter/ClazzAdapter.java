/*
 * Feeds a PinnedSectionListView with building sections. Each SchoolBuildingModel is either a label
 * row (type 1) showing its title, or a grid row (type 2) that hosts a CustomGridView listing that
 * entry's ClassRoom items by name. getView picks the layout and holder from the item's type,
 * taking the holder from convertView's tag when a view is reused. Every grid bind builds a new
 * inner GridViewAdapter. onDataChanged swaps in a new list and refreshes all rows.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.SchoolBuildingModel;
import net.calralix.wisdomcampus.model.classroom.ClassRoom;
import net.calralix.wisdomcampus.views.CustomGridView;

/**
 * 教室管理适配器
 */
public class ClazzAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private List<SchoolBuildingModel> datas;
    private Context context;
    private LayoutInflater inflater;

    public ClazzAdapter(List<SchoolBuildingModel> datas, Context context) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the held list reference rather than copying it, then asks the ListView to rebind
     * every row.
     */
    public void onDataChanged(List<SchoolBuildingModel> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each getItemViewType result to lie between 0 and getViewTypeCount()-1. A
        // count of 3 allows 0, 1 and 2, which covers the types 1 and 2 used here.
        return 3;//设置ViewType类型
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        return position == 1;//只有标签类型的item需要被吸附在顶端
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderLabel labelHolder = null;
        ViewHolderGrid gridHolder = null;
        // ListView only hands back a convertView of the same view type, so the tag cast in each
        // branch matches the layout inflated for that type.
        if (convertView == null) {
            // Only types 1 and 2 inflate a layout here; other types leave convertView null.
            switch (getItemViewType(position)) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_classroom_title, null, false);
                    labelHolder = new ViewHolderLabel(convertView);
                    convertView.setTag(labelHolder);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.classroom_grid_layout, null, false);
                    gridHolder = new ViewHolderGrid(convertView);
                    convertView.setTag(gridHolder);
                    break;
            }
        } else {
            switch (getItemViewType(position)) {
                case 1:
                    labelHolder = (ViewHolderLabel) convertView.getTag();
                    break;
                case 2:
                    gridHolder = (ViewHolderGrid) convertView.getTag();
                    break;
            }
        }
        switch (getItemViewType(position)) {
            case 1:
                labelHolder.title.setText(datas.get(position).getTitle());
                break;
            case 2:
                // A fresh GridViewAdapter over this entry's classroom list is set on every bind,
                // so a reused grid row always shows the current entry's rooms and never the
                // previous ones.
                gridHolder.gridview.setAdapter(new GridViewAdapter(context,datas.get(position).getClassroom()));
                break;
        }
        return convertView;
    }

    /**
     * 标签holder
     */
    class ViewHolderLabel {

        TextView title;

        public ViewHolderLabel(View view) {
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Grid holder
     */
    class ViewHolderGrid {

        CustomGridView gridview;
        public ViewHolderGrid(View view) {
            gridview = (CustomGridView) view.findViewById(R.id.grid_view);
        }
    }

    /**
     * Adapter for the cells of one grid row, backed by one entry's ClassRoom list. Each cell's
     * name is set from getMc; the icon layout is looked up and kept in the holder but not filled.
     */
    class GridViewAdapter extends BaseAdapter {

        private List<ClassRoom> classrooms;
        private Context mContext;

        public GridViewAdapter(Context mContext, List<ClassRoom> classrooms) {
            this.mContext = mContext;
            this.classrooms = classrooms;
        }

        @Override
        public int getCount() {
            return classrooms.size();
        }

        @Override
        public Object getItem(int position) {
            return classrooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder classHolder=null;
            // Cells reuse inflated views through the holder stored in the tag, the same pattern
            // the outer rows use.
            if(convertView==null){
                classHolder=new ViewHolder();
                convertView=LayoutInflater.from(mContext).inflate(R.layout.item_classroom_grid,null,false);
                classHolder.icon= (RelativeLayout) convertView.findViewById(R.id.icon);
                classHolder.name= (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(classHolder);
            }else{
                classHolder= (ViewHolder) convertView.getTag();
            }

            ClassRoom classroom=classrooms.get(position);
            classHolder.name.setText(classroom.getMc());
            return convertView;
        }

        class ViewHolder{
            RelativeLayout icon;
            TextView name;
        }
    }

}
