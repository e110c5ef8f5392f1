/*
 * Binds each Coupon into an item_coupon row. convert writes a large face value with its unit into
 * tv_amount, then a white multi-line description into tv_desc, and last sets the tv_receive button
 * from the status given to the constructor. Status never changes afterwards, so every row in one
 * adapter shows the button the same way.
 */
package net.calralix.wisdomcampus.coupons.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.utils.TextParser;

/**
 * 优惠券条目
 */

public class CouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder>{

    /**
     * Status values for the constructor. Any other number falls to the default branch, which hides
     * the button.
     */
    public static final int FROM_SHOP_LIST = 1;
    public static final int FROM_SHOP_SHOW = 2;
    public static final int FROM_SHOP_RECEIVE = 3;
    public static final int FROM_USER_ORDER = 4;
    public static final int FROM_USER_CHECK = 5;
    private List<Coupon> couponList;
    private Context context;
    private int status;
    /**
     * The context is kept because every text segment resolves the white colour resource through
     * it.
     */
    public CouponAdapter(@Nullable List<Coupon> data, Context c, int status) {
        super(R.layout.item_coupon,data);
        this.couponList = data;
        this.context = c;
        this.status = status;
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon coupon) {
        TextParser parser = new TextParser();
        // Type 0 shows a cash amount followed by ￥, and any other type shows a discount followed
        // by 折. doubleValue prints a decimal point, so an amount of 10 appears as 10.0￥.
        if(coupon.getType() == 0){
            parser.append("" + coupon.getAmount().doubleValue(),30, context.getResources().getColor(R.color.white));
            parser.append("￥", 10, context.getResources().getColor(R.color.white));
        }else{
            parser.append("" + coupon.getSellDiscount().doubleValue(), 30, context.getResources().getColor(R.color.white));
            parser.append("折", 10, context.getResources().getColor(R.color.white));
        }
        parser.parse((TextView)helper.getView(R.id.tv_amount));
        parser = new TextParser();
        parser.append("限" + coupon.getShopId().getName() + "使用\n", 12, context.getResources().getColor(R.color.white));

        // Valid 0 shows a fixed start-to-end range, and any other value shows a length in days.
        // split(" ")[0] keeps only the text before the first space, so a date stamp with a time
        // part shows just its first part.
        if(coupon.getValid() == 0){
            parser.append(coupon.getValidityDateStart().split(" ")[0] + "至" + coupon.getValidityDateEnd().split(" ")[0]+"\n", 12, context.getResources().getColor(R.color.white));
        }else{
            parser.append("有效期" + coupon.getValidityDateRelative() + "天\n", 12, context.getResources().getColor(R.color.white));
        }
        if(coupon.getType() == 0){
            // The threshold is concatenated as it is, so any decimals it carries appear in the
            // text.
            parser.append("满" + coupon.getConditionAmount() + "元可用\n", 12, context.getResources().getColor(R.color.white));
        }else{
            parser.append("满" + coupon.getSellDiscountCondition() + "元可用\n", 12, context.getResources().getColor(R.color.white));
        }

        parser.append("限在线支付使用", 12, context.getResources().getColor(R.color.white));
        parser.parse((TextView)helper.getView(R.id.tv_desc));

        // The button is registered for child clicks before the switch decides whether it is shown.
        helper.addOnClickListener(R.id.tv_receive);
        //区分来源去处状态
        switch (status){
            case FROM_SHOP_SHOW:
                helper.getView(R.id.tv_receive).setVisibility(View.INVISIBLE);
                break;
            case FROM_SHOP_LIST:
                helper.getView(R.id.tv_receive).setVisibility(View.INVISIBLE);
                break;
            // Only this case keeps the button text from the layout, while the two user cases
            // overwrite it. INVISIBLE still keeps the button's space in the row.
            case FROM_SHOP_RECEIVE:
                helper.getView(R.id.tv_receive).setVisibility(View.VISIBLE);
                break;
            case FROM_USER_ORDER:
                helper.setText(R.id.tv_receive, "使用");
                helper.getView(R.id.tv_receive).setVisibility(View.VISIBLE);
                break;
            case FROM_USER_CHECK:
                helper.setText(R.id.tv_receive,"去使用");
                helper.getView(R.id.tv_receive).setVisibility(View.VISIBLE);
                break;
            default:
                helper.getView(R.id.tv_receive).setVisibility(View.INVISIBLE);
                break;
        }

    }

}
