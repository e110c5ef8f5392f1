/*
 * Shows a grid of OmsSku goods in a RecyclerView. Each card shows the name, first picture, a sale
 * price followed by a struck-through tag price, up to three labels and the sold count. Clicks go
 * to an optional OnItemClickListener, which is attached only if it was set before the row was
 * bound. The adapter reads the list it was given at construction and has no method to replace it.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;

public class MarketGoodListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Held by reference and never replaced. getItemCount calls size() on it.
     */
    private List<OmsSku> models;

    /**
     * Checked at bind time. A listener set after a row is bound reaches that row only once the row
     * is bound again.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * Gets the clicked row view and the adapter position captured when the row was bound.
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public MarketGoodListAdapter(Context context, List<OmsSku> models){
        this.context = context;
        this.models = models;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every row inflates the same grid card.
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_goods_grid, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            OmsSku model = models.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.name.setText(model.getName());
            // Uses the first picture only, which requires a non-empty picture list for every SKU.
            Glide.with(context).load(model.getPicList().get(0)).into(viewHolder.pic);

            //显示原价的删除线
            TextParser parser = new TextParser();
            // Formats the price in three parts: the sale price large in red, a small red unit
            // text, then the tag price small, grey and struck through.
            parser.append(model.getSaleUnitPrice().toString(), 16, Color.RED);                                //显示售价
            parser.append("￥/份    ",10,Color.RED);
            parser.appendStrikethrough(model.getTagUnitPrice() + "￥", 10, Color.GRAY, 1);               //原价
            parser.parse(viewHolder.price);

            // Labels are one ';'-separated string, and only indexes 0 to 2 fill tvType1 to
            // tvType3. For example, "a;;c" shows a and c. An empty entry leaves its view
            // hidden.
            viewHolder.tvType1.setVisibility(View.GONE);
            viewHolder.tvType2.setVisibility(View.GONE);
            viewHolder.tvType3.setVisibility(View.GONE);
            // String.split drops trailing empty strings, and entries past index 2 match no branch
            // and are ignored. The three views are hidden above the loop so a recycled card keeps
            // no label from its last SKU.
            String[] labels = model.getLabels().split(";");
            for(int i = 0;i < labels.length;i++){
                if(!StringUtils.isNullOrEmpty(labels[i])){
                    if(i == 0){
                        viewHolder.tvType1.setVisibility(View.VISIBLE);
                        viewHolder.tvType1.setText(labels[i]);
                    }else if(i == 1){
                        viewHolder.tvType2.setVisibility(View.VISIBLE);
                        viewHolder.tvType2.setText(labels[i]);
                    }else if(i == 2){
                        viewHolder.tvType3.setVisibility(View.VISIBLE);
                        viewHolder.tvType3.setText(labels[i]);
                    }
                }
            }

            // Renders the sold quantity between the two Chinese fragments, for example 已售3件 for 3.
            viewHolder.sellCount.setText("已售" + model.getSellQty() + "件");

            if(onItemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // Uses the position captured at bind, not a fresh
                                                           // lookup at click time.
                                                           onItemClickListener.onItemClick(view,position);
                                                       }
                                                   });
            }
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView pic;
        private TextView price;
        private TextView tvType1;
        private TextView tvType2;
        private TextView tvType3;
        private TextView sellCount;

        public ViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.name);
            pic = (ImageView) convertView.findViewById(R.id.pic);
            price = (TextView) convertView.findViewById(R.id.price);
            tvType1 = (TextView) convertView.findViewById(R.id.tv_type1);
            tvType2 = (TextView) convertView.findViewById(R.id.tv_type2);
            tvType3 = (TextView) convertView.findViewById(R.id.tv_type3);
            sellCount = (TextView) convertView.findViewById(R.id.sell_count);
        }
    }

}
