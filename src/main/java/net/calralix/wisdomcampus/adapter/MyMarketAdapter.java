/*
 * Shows a list of market goods, one row each with the first picture, title, sale status,
 * collection count and price. getView reuses row views through a ViewHolder kept in the view tag
 * and sets every field for the given position.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

public class MyMarketAdapter extends BaseAdapter {

    private List<MarketGoods> markets;
    private Context mContext;

    public MyMarketAdapter(Context context, List<MarketGoods> list) {
        this.mContext = context;
        this.markets = list;
    }

    @Override
    public int getCount() {
        return markets.size();
    }

    @Override
    public Object getItem(int i) {
        return markets.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Inflation and the findViewById lookups happen only when no recycled row is passed in.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_my_market, null, false);
            viewHolder.firstPic = (ImageView) view.findViewById(R.id.first_pic);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.sellStatus = (TextView) view.findViewById(R.id.sell_status);
            viewHolder.collection = (TextView) view.findViewById(R.id.collection);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MarketGoods marketGoods = markets.get(i);
        // Only the first entry of pics is loaded, through GlideRoundTransform with the loading
        // image as placeholder; with no pictures the loading image is set directly, so a recycled
        // row does not keep another item's photo.
        if (marketGoods.getPics() != null && marketGoods.getPics().size() > 0) {
            Glide.with(mContext).load(marketGoods.getPics().get(0)).transform(new GlideRoundTransform(mContext, 8)).placeholder(R.mipmap.loading).crossFade().into(viewHolder.firstPic);
        } else {
            viewHolder.firstPic.setImageResource(R.mipmap.loading);
        }
        viewHolder.title.setText(marketGoods.getTitle());
        // A sellStatus of 0 shows 出售中, and any other value shows 下架.
        if (marketGoods.getSellStatus() == 0) {
            viewHolder.sellStatus.setText("出售中");
        } else {
            viewHolder.sellStatus.setText("下架");
        }
        viewHolder.collection.setText(marketGoods.getLikeNum() + " 人收藏");
        // fee is joined after ￥ as it is, with no formatting applied.
        viewHolder.price.setText("￥" + marketGoods.getFee());
        return view;
    }


    class ViewHolder {
        ImageView firstPic;
        TextView title;
        TextView sellStatus;
        TextView collection;
        TextView price;
    }
}
