/*
 * Binds market goods into ListView rows, each showing the seller, photos, prices, and tags for
 * bargaining, carriage and sale status. getView inflates a row once, caches its child views in a
 * ViewHolder stored in the view tag, and fills them from the goods at that position on every call.
 * onDataChanged swaps in a new list and refreshes the list view. Tapping the avatar opens the
 * seller's profile screen.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.thefinestartist.utils.content.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.UserProfileActivity;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;
import net.calralix.wisdomcampus.utils.ListUtils;

public class MarketListAdapter extends BaseAdapter{

    private List<MarketGoods> markets;
    private Context mContext;
    private BGANinePhotoLayout.Delegate mDelegate;

    /**
     * Replaces the list reference outright rather than copying into it; notifyDataSetChanged then
     * makes the list view ask for counts and rows again.
     */
    public void onDataChanged(List<MarketGoods> data) {
        this.markets = data;
        this.notifyDataSetChanged();
    }

    public MarketListAdapter(Context mContext, List<MarketGoods> markets, BGANinePhotoLayout.Delegate mDelegate) {
        this.mContext = mContext;
        this.markets = markets;
        this.mDelegate = mDelegate;
    }

    @Override
    public int getCount() {
        return markets.size();
    }

    @Override
    public Object getItem(int position) {
        return markets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // There is a single view type, so any recycled convertView carries a ViewHolder tag and
        // the cast below holds.
        if (convertView == null) {
            holder = new ViewHolder();
            //获得View对象
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market_list, null, false);
            //获得控件对象
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.school = (TextView) convertView.findViewById(R.id.school);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.likeNo = (TextView) convertView.findViewById(R.id.like_no);
            holder.photoLayout = (BGANinePhotoLayout) convertView.findViewById(R.id.photo_layout);
            holder.priceWant = (TextView) convertView.findViewById(R.id.price_want);
            holder.priceOriginal = (TextView) convertView.findViewById(R.id.price_original);
            holder.bargain = (TextView) convertView.findViewById(R.id.bargain);
            holder.carriage = (TextView) convertView.findViewById(R.id.carriage);
            holder.sellStatus = (TextView) convertView.findViewById(R.id.sell_status);
            holder.percent = (TextView) convertView.findViewById(R.id.percent);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            //将holder对象放入tag中,便于复用
            convertView.setTag(holder);
        }else {//获得tag对象
            holder = (ViewHolder) convertView.getTag();
        }

        MarketGoods goods = markets.get(position);
        // Final so the avatar click listener can capture it; the listener is set anew on each bind
        // so a recycled row opens the current seller.
        final User user = goods.getUser();
        //加载图像
        Glide.with(mContext).load(user.getPortrait())
                .transform(new GlideRoundTransform(mContext,8))
                .placeholder(R.mipmap.loading)
                .crossFade()
                .into(holder.avatar);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                Bundle bundle = new Bundle();
                // The user travels to UserProfileActivity as a Serializable extra under the key
                // user_class.
                bundle.putSerializable("user_class",user);
                intent.putExtras(bundle);
                ContextUtil.startActivity(intent);
            }
        });
        holder.username.setText(user.getAlias());
        // A sex value of exactly 112 shows the male icon; any other value shows the female icon.
        if (user.getSex().intValue() == 112) {
            holder.sex.setImageResource(R.mipmap.male);
        }else {
            holder.sex.setImageResource(R.mipmap.female);
        }
        // These rows show the edit time, parsed with the pattern yyyy-MM-dd HH:mm:ss and formatted
        // by DateUtils.friendlyDate2.
        holder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(goods.getEditTime(), "yyyy-MM-dd HH:mm:ss")));
        holder.school.setText(user.getSchoolName());
        holder.title.setText(goods.getTitle());
        holder.content.setText(goods.getContent());
        // A null or empty picture list hides the photo layout; lists of more than three are passed
        // through ListUtils.subArrayList with 3 before display, while three or fewer are shown as
        // given.
        if (goods.getPics() != null && goods.getPics().size() > 0) {
            ArrayList<String> pics = goods.getPics();
            if (pics.size() > 3) {
                pics = ListUtils.subArrayList(goods.getPics(),3);
            }
            holder.photoLayout.setVisibility(View.VISIBLE);
            holder.photoLayout.setDelegate(mDelegate);
            holder.photoLayout.setData(pics);
        }else {
            holder.photoLayout.setVisibility(View.GONE);
        }
        // The like count and the prices are shown as returned, with a suffix or the currency sign;
        // the original price is struck through by adding the flag to the existing paint flags.
        holder.likeNo.setText(goods.getLikeNum() + " 人收藏");
        holder.priceWant.setText("￥" + goods.getFee());
        holder.priceOriginal.setText("￥" + goods.getOriginalPrice());
        holder.priceOriginal.setPaintFlags(holder.priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Each tag is shown only when its value is exactly 1 and hidden otherwise, so recycled
        // rows never keep a previous item's tag.
        if (goods.getBargain() == 1) {
            holder.bargain.setVisibility(View.VISIBLE);
        }else {
            holder.bargain.setVisibility(View.GONE);
        }
        if (goods.getCarriage() == 1) {
            holder.carriage.setVisibility(View.VISIBLE);
        }else {
            holder.carriage.setVisibility(View.GONE);
        }
        if (goods.getSellStatus() == 1) {
            holder.sellStatus.setVisibility(View.VISIBLE);
        } else holder.sellStatus.setVisibility(View.GONE);
        holder.percent.setText(goods.getPercentNew());
        return convertView;
    }


    class ViewHolder {
        ImageView avatar;
        TextView username;
        ImageView sex;
        TextView time;
        TextView school;
        TextView title;
        TextView likeNo;
        TextView content;
        BGANinePhotoLayout photoLayout;
        TextView priceWant;
        TextView priceOriginal;
        TextView bargain;
        TextView carriage;
        TextView sellStatus;
        TextView percent;
    }
}
