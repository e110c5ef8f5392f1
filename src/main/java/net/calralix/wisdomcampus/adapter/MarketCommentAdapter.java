/*
 * Renders a mixed ListView of market entries. Each SmallMarketCommonContent carries a type that
 * picks one of three row layouts: type 1 is a goods listing with seller, photos and prices, type 2
 * is a comment with its author, and type 3 is a section title. getItemViewType maps that type to a
 * view type. getView uses it three times in order: to inflate a new row and cache its holder in
 * the view tag, to read the holder back from a recycled row, and to bind the row's data. The photo
 * delegate given to the constructor is handed to each goods row's nine-photo layout.
 */
package net.calralix.wisdomcampus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.MarketGoods;
import net.calralix.wisdomcampus.model.service.SmallMarketComment;
import net.calralix.wisdomcampus.model.service.SmallMarketCommonContent;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.GlideRoundTransform;

public class MarketCommentAdapter extends BaseAdapter{

    private List<SmallMarketCommonContent> contents;
    private Context mContext;
    private BGANinePhotoLayout.Delegate mDelegate;

    public MarketCommentAdapter(Context mContext, List<SmallMarketCommonContent> contents, BGANinePhotoLayout.Delegate delegate) {
        this.mContext = mContext;
        this.contents = contents;
        this.mDelegate = delegate;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    /**
     * Four view types cover the values 0 to 3 that getItemViewType can return; ListView only hands
     * back a convertView from a row of the same type, which is what makes the tag casts in getView
     * match.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Types 1, 2 and 3 map to themselves; any other type falls back to BaseAdapter's default of 0,
     * which gets an empty placeholder view.
     */
    @Override
    public int getItemViewType(int position) {
        switch (contents.get(position).getType()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default: return super.getItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's view type is assigned; the other two stay null and
        // are never read, since every later switch uses the same view type.
        ViewHolderMarket marketHolder = null;
        ViewHolderComment commentHolder = null;
        ViewHolderTitle holderTitle = null;


        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 1:
                    // Goods row: inflating with a null parent means the layout root's own layout
                    // parameters are not applied; each child view is looked up once here and kept
                    // in the holder so recycled rows skip findViewById.
                    marketHolder = new ViewHolderMarket();
                    //获得View对象
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market_list, null, false);
                    //获得控件对象
                    marketHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    marketHolder.username = (TextView) convertView.findViewById(R.id.username);
                    marketHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
                    marketHolder.time = (TextView) convertView.findViewById(R.id.time);
                    marketHolder.school = (TextView) convertView.findViewById(R.id.school);
                    marketHolder.more = (ImageView) convertView.findViewById(R.id.more);
                    marketHolder.photoLayout = (BGANinePhotoLayout) convertView.findViewById(R.id.photo_layout);
                    marketHolder.priceWant = (TextView) convertView.findViewById(R.id.price_want);
                    marketHolder.priceOriginal = (TextView) convertView.findViewById(R.id.price_original);
                    marketHolder.bargain = (TextView) convertView.findViewById(R.id.bargain);
                    marketHolder.carriage = (TextView) convertView.findViewById(R.id.carriage);
                    marketHolder.content = (TextView) convertView.findViewById(R.id.content);
                    //将holder对象放入tag中,便于复用
                    convertView.setTag(marketHolder);
                    break;
                case 2:
                    commentHolder = new ViewHolderComment();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market_comment, null, false);
                    commentHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    commentHolder.name = (TextView) convertView.findViewById(R.id.name);
                    commentHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
                    commentHolder.time = (TextView) convertView.findViewById(R.id.time);
                    commentHolder.school = (TextView) convertView.findViewById(R.id.school);
                    commentHolder.more = (ImageView) convertView.findViewById(R.id.more);
                    commentHolder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(commentHolder);
                    break;
                case 3:
                    holderTitle = new ViewHolderTitle();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_label, null, false);
                    holderTitle.title = (TextView) convertView.findViewById(R.id.title_label);
                    convertView.setTag(holderTitle);
                    break;
                // Unknown types get a bare View with no tag; when it is recycled, neither the
                // holder switch nor the binding switch has a case for it, so it stays empty.
                default:
                    convertView = new View(mContext);
                    break;
            }
        }else {//获得tag对象
            // A recycled view comes from a row of the same view type, so its tag holds the holder
            // class that was set when it was inflated.
            switch (getItemViewType(position)) {
                case 1:
                    marketHolder = (ViewHolderMarket) convertView.getTag();
                    break;
                case 2:
                    commentHolder = (ViewHolderComment) convertView.getTag();
                    break;
                case 3:
                    holderTitle = (ViewHolderTitle) convertView.getTag();
                    break;
            }
        }

        // Binding runs for new and recycled rows alike, so every field that can differ between
        // items is set here, including visibility and listeners; otherwise a recycled row would
        // keep values from its previous item.
        switch (getItemViewType(position)) {
            case 1:
                MarketGoods goods = contents.get(position).getMarket();
                // The seller comes from the goods entry; its portrait is then loaded by Glide into
                // the avatar, rounded by GlideRoundTransform with an argument of 8 and faded in.
                User user = goods.getUser();
                //加载图像
                Glide.with(mContext).load(user.getPortrait())
                        .transform(new GlideRoundTransform(mContext,8))
                        .crossFade()
                        .into(marketHolder.avatar);
                marketHolder.username.setText(user.getAlias());
                // A sex value of exactly 112 selects the male icon and any other value the female
                // icon; both branches set it, so a recycled row never keeps the old icon.
                if (user.getSex().intValue() == 112) {
                    marketHolder.sex.setImageResource(R.mipmap.male);
                }else {
                    marketHolder.sex.setImageResource(R.mipmap.female);
                }
                // The add time string is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the
                // resulting date goes to DateUtils.friendlyDate2, whose result is what the row
                // shows.
                marketHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(goods.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
                marketHolder.school.setText(user.getSchoolName());
                marketHolder.content.setText(goods.getContent());
                // A null or empty picture list hides the nine-photo layout; otherwise the delegate
                // and data are set again on every bind because the layout may still show another
                // item's photos.
                if (goods.getPics() != null && goods.getPics().size() > 0) {
                    marketHolder.photoLayout.setVisibility(View.VISIBLE);
                    marketHolder.photoLayout.setDelegate(mDelegate);
                    marketHolder.photoLayout.setData(goods.getPics());
                }else {
                    marketHolder.photoLayout.setVisibility(View.GONE);
                }
                // A new listener is attached on each bind so the captured position is the row now
                // shown, not the one the view was first created for; it only logs that position.
                marketHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("click more : " + position);
                    }
                });
                // Prices show the currency sign followed by the value as returned; the original
                // price is struck through by OR-ing the strike flag into the current paint flags,
                // which is harmless to repeat on recycled rows.
                marketHolder.priceWant.setText("￥" + goods.getFee());
                marketHolder.priceOriginal.setText("￥" + goods.getOriginalPrice());
                marketHolder.priceOriginal.setPaintFlags(marketHolder.priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // A bargain or carriage value of 1 shows the matching tag; any other value hides
                // it.
                if (goods.getBargain() == 1) {
                    marketHolder.bargain.setVisibility(View.VISIBLE);
                }else {
                    marketHolder.bargain.setVisibility(View.GONE);
                }
                if (goods.getCarriage() == 1) {
                    marketHolder.carriage.setVisibility(View.VISIBLE);
                }else {
                    marketHolder.carriage.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Comment rows bind the same author fields as goods rows but from the comment's
                // own user and add time, and have no photos or prices.
                SmallMarketComment comment = contents.get(position).getComment();
                User user1 = comment.getUser();
                //加载图像
                Glide.with(mContext).load(user1.getPortrait())
                        .transform(new GlideRoundTransform(mContext,8))
                        .crossFade()
                        .into(commentHolder.avatar);
                commentHolder.name.setText(user1.getAlias());
                if (user1.getSex().intValue() == 112) {
                    commentHolder.sex.setImageResource(R.mipmap.male);
                }else {
                    commentHolder.sex.setImageResource(R.mipmap.female);
                }
                commentHolder.time.setText(DateUtils.friendlyDate2(DateUtils.stringtoDate(comment.getAddTime(), "yyyy-MM-dd HH:mm:ss")));
                commentHolder.school.setText(user1.getSchoolName());
                commentHolder.content.setText(comment.getContent());
                commentHolder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("click more : " + position);
                    }
                });
                break;
            case 3:
                holderTitle.title.setText(contents.get(position).getTitle());
                break;
        }

        return convertView;
    }


    /**
     * Holder for goods rows, filled once at inflation and stored in the view tag.
     */
    class ViewHolderMarket {
        ImageView avatar;
        TextView username;
        ImageView sex;
        TextView time;
        TextView school;
        TextView content;
        ImageView more;
        BGANinePhotoLayout photoLayout;
        TextView priceWant;
        TextView priceOriginal;
        TextView bargain;
        TextView carriage;
    }

    class ViewHolderTitle {
        TextView title;
    }


    /**
     * Holder for comment rows; its private fields are still reachable from the adapter because it
     * is an inner class.
     */
    class ViewHolderComment {
        private ImageView avatar;
        private TextView name;
        private ImageView sex;
        private TextView time;
        private TextView school;
        private TextView content;
        private ImageView more;
    }
}
