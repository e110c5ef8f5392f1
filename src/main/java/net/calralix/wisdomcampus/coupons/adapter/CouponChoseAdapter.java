/*
 * Binds each CouponUser on the checkout screen into the same item_coupon row, reading every coupon
 * field through getCouponId(). The amount and description text is built the same way as the shop
 * coupon rows. The usable flag then decides whether a 使用 button appears and which background the
 * row gets.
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
import net.calralix.wisdomcampus.coupons.model.CouponUser;
import net.calralix.wisdomcampus.utils.TextParser;

/**
 * 结算界面优惠券条目
 */

public class CouponChoseAdapter extends BaseQuickAdapter<CouponUser, BaseViewHolder>{

    private List<CouponUser> couponList;
    private Context context;
    public CouponChoseAdapter(@Nullable List<CouponUser> data, Context c) {
        super(R.layout.item_coupon,data);
        this.couponList = data;
        this.context = c;
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponUser cu) {
        TextParser parser = new TextParser();
        // Type 0 is a cash amount marked ￥, and any other type is a discount marked 折. doubleValue
        // prints 10 as 10.0.
        if(cu.getCouponId().getType() == 0){
            parser.append("" + cu.getCouponId().getAmount().doubleValue(), 30, context.getResources().getColor(R.color.white));
            parser.append("￥", 10, context.getResources().getColor(R.color.white));
        }else{
            parser.append("" + cu.getCouponId().getSellDiscount().doubleValue(), 30, context.getResources().getColor(R.color.white));
            parser.append("折", 10, context.getResources().getColor(R.color.white));
        }
        parser.parse((TextView) helper.getView(R.id.tv_amount));
        parser = new TextParser();
        parser.append("限" + cu.getCouponId().getShopId().getName() + "使用\n", 12, context.getResources().getColor(R.color.white));

        // Valid 0 shows the start and end, each cut at its first space. Any other value shows a
        // count of days.
        if (cu.getCouponId().getValid() == 0) {
            parser.append(cu.getCouponId().getValidityDateStart().split(" ")[0] + "至" + cu.getCouponId().getValidityDateEnd().split(" ")[0] + "\n", 12, context.getResources().getColor(R.color.white));
        } else {
            parser.append("有效期" + cu.getCouponId().getValidityDateRelative() + "天\n", 12, context.getResources().getColor(R.color.white));
        }
        if (cu.getCouponId().getType() == 0) {
            // intValue drops the fractional part, so a threshold of 99.9 reads 满99元可用.
            parser.append("满" + cu.getCouponId().getConditionAmount().intValue() + "元可用\n", 12, context.getResources().getColor(R.color.white));
        } else {
            parser.append("满" + cu.getCouponId().getSellDiscountCondition().intValue() + "元可用\n", 12, context.getResources().getColor(R.color.white));
        }

        parser.append("限在线支付使用", 12, context.getResources().getColor(R.color.white));
        parser.parse((TextView)helper.getView(R.id.tv_desc));

        helper.addOnClickListener(R.id.tv_receive);
        //筛选
        if(cu.getUsable() == 1){
            // A usable value of 1 shows the button on the available background, and any other
            // value hides it with GONE on the unavailable background. Both branches set the
            // background and visibility, so a recycled row never keeps the previous coupon's look.
            helper.setText(R.id.tv_receive,"使用");
            helper.getView(R.id.view_root).setBackgroundResource(R.mipmap.bg_coupon_available);
            helper.getView(R.id.tv_receive).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.tv_receive).setVisibility(View.GONE);
            helper.getView(R.id.view_root).setBackgroundResource(R.mipmap.bg_coupon_unavailable);
        }

    }

}
