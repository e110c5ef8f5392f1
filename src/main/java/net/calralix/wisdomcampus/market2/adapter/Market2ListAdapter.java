/*
 * Feeds a RecyclerView from a list of MarketRecommendModel rows that may be framed by one header
 * view and one footer view, both set after construction. getItemCount and getItemViewType share
 * one position rule: with a header, adapter position p reads model p-1, and with a footer, the
 * last position is the footer. onCreateViewHolder builds holders for the header, footer and goods
 * types, and the header and footer holders wrap the stored views and are never bound. A goods
 * holder owns a CustomGridView whose inner CustomGridViewAdapter draws one cell per OmsSku and
 * opens MarketGoodsActivity with that SKU when the cell is tapped.
 */
package net.calralix.wisdomcampus.market2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.model.market.MarketRecommendModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.CustomGridView;

/**
 * 市场推荐列表的Adapter
 */
public class Market2ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Held by reference and never copied; getItemCount calls size() on it, so it must not be null.
     */
    private List<MarketRecommendModel> models;
    /**
     * Null means no header. Once set, it takes position 0 and every model index is the adapter
     * position minus one.
     */
    private View mHeaderView;
    /**
     * Null means no footer. Once set, it takes the last adapter position, which is one past the
     * last model row.
     */
    private View mFooterView;
    //标题项
    public static final int TYPE_TITLE = 3;
    //商店
    public static final int TYPE_SHOP = 4;
    //商品
    public static final int TYPE_GOODS = 5;
    //普通文本项
    public static final int TYPE_NORMAL = 2;
    //头部项
    public static final int TYPE_HEADER = 0;
    //底部项
    public static final int TYPE_FOOTER = 1;

    /**
     * 刷新Adapter的数据
     * */
    public void onDataChanged(List<MarketRecommendModel> models){
        // Swaps in the caller's list and redraws every row. Goods holders that already exist keep
        // their grid adapters and get the new goods at their next bind.
        this.models = models;
        notifyDataSetChanged();
    }

    public Market2ListAdapter(Context context, List<MarketRecommendModel> models){
        this.context = context;
        this.models = models;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_HEADER:
                // Every header holder wraps the same mHeaderView instance, so that view must be
                // set before RecyclerView asks for this type.
                return new HeaderOrFooterViewHolder(mHeaderView);
            case TYPE_FOOTER:
                return new HeaderOrFooterViewHolder(mFooterView);
            case TYPE_GOODS:
                // Passing parent with attachToRoot false gives the row RecyclerView layout params
                // while leaving RecyclerView to attach it.
                return new GoodsViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.item_market_recommend_goods,parent,false));
            // Any other view type, including title, shop and normal, falls through to this branch.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer content is whatever the caller put in the views, so there is nothing
        // to bind.
        if(holder instanceof HeaderOrFooterViewHolder){
            return;
        }
        if(holder instanceof GoodsViewHolder){
            // Maps the adapter position back to a model index. For example, with a header,
            // position 3 reads models.get(2).
            MarketRecommendModel model = models.get(mHeaderView == null ? position : position - 1);
            // The first bind of each holder attaches its own grid adapter to its grid. Later
            // binds only hand it the model's goods list.
            GoodsViewHolder goodsHolder = (GoodsViewHolder)holder;
            if(goodsHolder.adapter == null){
                //如果adapter为空则进行创建与绑定
                goodsHolder.adapter = new CustomGridViewAdapter(context,model.getGoods());
                goodsHolder.customGridView.setAdapter(goodsHolder.adapter);
            }else{
                //否则只刷新数据
                goodsHolder.adapter.onDataChanged(model.getGoods());
            }
            return;
        }
    }

    /**
     * Adds one row for each non-null header or footer view. For example, 5 models with both views
     * give 7 rows, and 5 models with only a footer give 6.
     */
    @Override
    public int getItemCount() {
        //注意这里数据的变动
        if(mHeaderView == null && mFooterView == null){
            return models.size();
        }else if(mHeaderView == null && mFooterView != null){
            return models.size() + 1;
        }else if(mHeaderView != null && mFooterView == null){
            return models.size() + 1;
        }else{
            return models.size() + 2;
        }
    }

    /**
     * Model type codes 3, 4 and 5 map to the same constants, and any other code becomes
     * TYPE_NORMAL, so a model row never yields TYPE_HEADER (0) or TYPE_FOOTER (1). For example,
     * with both views and 4 models, position 0 is the header, 5 is the footer and 2 reads
     * models.get(1).
     */
    @Override
    public int getItemViewType(int position) {
        //注意这里数据的变动
        if(mHeaderView == null){
            if(mFooterView == null){
                switch (models.get(position).getType()) {
                    case TYPE_TITLE:
                        return TYPE_TITLE;
                    case TYPE_SHOP:
                        return TYPE_SHOP;
                    case TYPE_GOODS:
                        return TYPE_GOODS;
                }
                return TYPE_NORMAL;
            }else{
                // The footer test must run before models.get. At the footer position the index
                // equals models.size() and would be out of range.
                if (position == getItemCount() - 1) {
                    return TYPE_FOOTER;
                }
                switch (models.get(position).getType()) {
                    case TYPE_TITLE:
                        return TYPE_TITLE;
                    case TYPE_SHOP:
                        return TYPE_SHOP;
                    case TYPE_GOODS:
                        return TYPE_GOODS;
                }
                return TYPE_NORMAL;
            }
        }else{
            // The header test must come first, because position 0 minus 1 is not a model index.
            if(position == 0){
                return TYPE_HEADER;
            }
            if(mFooterView == null){
                switch (models.get(position - 1).getType()) {
                    case TYPE_TITLE:
                        return TYPE_TITLE;
                    case TYPE_SHOP:
                        return TYPE_SHOP;
                    case TYPE_GOODS:
                        return TYPE_GOODS;
                }
                return TYPE_NORMAL;
            }else{
                // With both views, the footer sits at models.size() + 1, and position - 1 there
                // equals models.size(), so this check must precede the lookup.
                if (position == getItemCount() - 1) {
                    return TYPE_FOOTER;
                }
                switch (models.get(position - 1).getType()) {
                    case TYPE_TITLE:
                        return TYPE_TITLE;
                    case TYPE_SHOP:
                        return TYPE_SHOP;
                    case TYPE_GOODS:
                        return TYPE_GOODS;
                }
                return TYPE_NORMAL;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Tells RecyclerView that a row appeared at position 0, which shifts every model row down
        // by one.
        notifyItemInserted(0);
    }
    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // getItemCount already counts the new footer, so this is its position. For example, 5
        // models plus a header give a count of 7 and notify position 6.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 商品的ViewHolder
     * */
    private class GoodsViewHolder extends RecyclerView.ViewHolder{

        private CustomGridView customGridView;
        /**
         * Starts null and is created by the first onBindViewHolder. Later binds of the same holder
         * reuse it and only pass it new goods.
         */
        private CustomGridViewAdapter adapter;
        public GoodsViewHolder(View itemView) {
            super(itemView);
            customGridView = (CustomGridView)itemView.findViewById(R.id.custom_grid_view);
        }
    }
    /**
     * item_market_recommend_goods的CustomGridView适配器
     * */
    public class CustomGridViewAdapter extends BaseAdapter{

        private Context mContext;
        /**
         * Replaced by onDataChanged. getCount calls size() on it, so it must not be null.
         */
        private List<OmsSku> goods;

        public CustomGridViewAdapter(Context mContext, List<OmsSku> goods) {
            this.mContext = mContext;
            this.goods = goods;
        }

        public void onDataChanged(List<OmsSku> goods){
            this.goods = goods;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the id, so ids follow list order, not the SKU.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A view is inflated only when the grid has none to recycle. Its ViewHolder rides
            // along as the view tag, so findViewById runs once per view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market_recommend_grid, null,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OmsSku good = goods.get(position);
            viewHolder.name.setText(good.getName());
            // Only the first picture is used. With an empty picture list, the picture is cleared.
            if(good.getPicList().size() > 0) {
                Glide.with(context).load(good.getPicList().get(0)).into(viewHolder.pic);
            } else {
                Glide.with(context).load((String) null).into(viewHolder.pic);
            }

            //显示原价的删除线
            TextParser parser = new TextParser();
            // Only the sale price is skipped when it is null. The unit text and the struck-through
            // tag price are appended for every SKU.
            if(good.getSaleUnitPrice() != null){
                parser.append(good.getSaleUnitPrice().toString(), 16, Color.RED);                                //显示售价
            }
            parser.append("￥/份    ",10,Color.RED);
            parser.appendStrikethrough(good.getTagUnitPrice().toString()+"￥", 10, Color.GRAY, 1);               //原价
            parser.parse(viewHolder.price);


            // Labels are one ';'-separated string, and only indexes 0 to 2 are used. For example,
            // "a;;c" fills tvType1 with a and tvType3 with c. An empty entry leaves its view
            // hidden.
            viewHolder.tvType1.setVisibility(View.GONE);
            viewHolder.tvType2.setVisibility(View.GONE);
            viewHolder.tvType3.setVisibility(View.GONE);
            // String.split drops trailing empty strings, so "a;b;" yields two entries. The three
            // views are hidden above the loop so a recycled cell keeps no label from its last SKU.
            String[] labels = good.getLabels().split(";");
            for(int i = 0;i < labels.length;i++){
                if(!StringUtils.isNullOrEmpty(labels[i])){
                    if (i == 0){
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

            // Shows the sold count between the two Chinese fragments, for example 已售12件 for 12.
            viewHolder.sellCount.setText("已售" + good.getSellQty() + "件");
            // A new listener is set on every call, so a recycled cell opens the SKU it now shows
            // and not the one it held before.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,MarketGoodsActivity.class);
                    Bundle bundle = new Bundle();
                    // MarketGoodsActivity has to read the SKU back under this same key.
                    // putSerializable requires OmsSku to be Serializable.
                    bundle.putSerializable("MarketShopActivity.GOODS_MODEL",good);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the eight views of one grid cell. It is built once per inflated view and kept as
         * that view's tag.
         */
        class ViewHolder {
            private RelativeLayout container;
            private TextView name;
            private ImageView pic;
            private TextView price;
            private TextView tvType1;
            private TextView tvType2;
            private TextView tvType3;
            private TextView sellCount;

            public ViewHolder(View convertView) {
                container = (RelativeLayout) convertView.findViewById(R.id.view_container);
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

    /**
    * 头部与底部
    * */
    class HeaderOrFooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Wraps the caller-supplied header or footer view unchanged.
         */
        public HeaderOrFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
