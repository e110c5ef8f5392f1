/*
 * RecyclerView adapter that mixes two row kinds from one list of SchoolBuildingModel. Type 1 items
 * inflate a title row showing getTitle. Type 2 items inflate a grid cell whose name is cleared and
 * whose icon Glide fills with the loading image. Each row's type comes from its item's getType, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder all switch on the same values 1 and 2.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.SchoolBuildingModel;

/**
 * 教室管理适配器
 */
public class ClassroomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SchoolBuildingModel> datas;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickLitener mOnItemClickLitener;

    public ClassroomAdapter(List<SchoolBuildingModel> datas, Context context) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the model's own type value, so the list data alone decides which layout each
        // position gets.
        return datas.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 1 and 2 produce a holder; for any other type null is returned.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_classroom_title, parent, false);
            holder = new tViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_classroom_grid, parent, false);
            holder = new gViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((tViewHolder) holder).title.setText(datas.get(position).getTitle());
                break;
            case 2:
                gViewHolder grid = (gViewHolder) holder;
                grid.name.setText("");
                // Grid cells show the loading image as both the request and the placeholder, and
                // an empty name, whatever the item holds.
                Glide.with(context).load(R.mipmap.loading).placeholder(R.mipmap.loading).into(grid.icon);
                break;
        }

    }

    class tViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public tViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    class gViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public gViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    //条目点击与长按接口
    public interface OnItemClickLitener {
        /**
         * Item click reports the view, the position and an extra id; long click reports only the
         * view and the position.
         */
        void OnItemClick(View view, int position, int id);

        void OnItemLongClick(View view, int position);
    }

}
