/*
 * Shows each field of one Coupon, passed in the intent under TAG_COUPON, as read-only text.
 * onCreate binds the views, initParams reads the coupon, and initEvents sets up the back button
 * and fills each TextView. The coupon must therefore be read before initEvents runs. Numeric codes
 * on the coupon pick between fixed labels, and the coupon type and validity mode decide which
 * amount and date text is shown.
 */
package net.calralix.wisdomcampus.coupons.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.coupons.model.Coupon;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class CouponDetailActivity extends BaseActivity {

    public static final String TAG_COUPON = "CouponDetailActivity.TAG_COUPON";

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_range)
    TextView tvRange;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_condition)
    TextView tvCondition;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_remaining)
    TextView tvRemaining;
    @BindView(R.id.tv_restriction)
    TextView tvRestriction;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_valid)
    TextView tvValid;
    @BindView(R.id.tv_valid_time)
    TextView tvValidTime;

    private Context context;
    private Coupon coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        ButterKnife.bind(this);

        initParams();
        initEvents();
    }

    private void initParams() {
        context = this;
        // initEvents reads the fields of this coupon without checking it, so the extra is
        // required.
        coupon = (Coupon) getIntent().getSerializableExtra(TAG_COUPON);
    }

    private void initEvents() {

        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        tvName.setText(coupon.getName());
        tvDescription.setText(StringUtils.replaceLine(coupon.getContent()));
        // Status 0 gets the active label; any other value, not only 1, gets the invalid label.
        tvStatus.setText(coupon.getStatus() == 0 ? "生效中" : "无效");
        tvRange.setText(coupon.getActionRange() == 0 ? "全平台优惠券" : "限本店铺使用");
        // Type 0 shows a fixed amount off and type 1 a discount rate. For any other type, the
        // type, amount and condition views keep their layout text. intValue drops the fraction, so
        // an amount of 12.9 shows as ￥12.
        if (coupon.getType() == 0) {
            tvType.setText("立减");
            tvAmount.setText("￥" + coupon.getAmount().intValue());
            tvCondition.setText("满 ￥" + coupon.getConditionAmount().intValue() + " 元可用");
        } else if (coupon.getType() == 1) {
            tvType.setText("打折");
            // The discount keeps its decimal part, so a value of 8.5 reads as 8.5 followed by the
            // discount unit.
            tvAmount.setText(coupon.getSellDiscount().doubleValue() + " 折");
            tvCondition.setText("满 ￥" + coupon.getSellDiscountCondition().intValue() + " 元可用");
        }
        tvTotal.setText("" + coupon.getTotal());
        tvRemaining.setText("" + coupon.getRemaining());
        tvRestriction.setText(coupon.getRestriction() == 0 ? "活动期间每人领取1张" : "活动期间每人每天领取一张");
        tvLevel.setText(coupon.getLevel() == 0 ? "注册及以上" : "实名认证及以上");
        tvValid.setText(coupon.getValid() == 0 ? "绝对时间" : "相对时间");
        if (coupon.getValid() == 0) {
            tvValid.setText("绝对时间");
            // split keeps the text before the first space, so a start or end given as date plus
            // time shows only its date part. Text with no space is shown whole.
            tvValidTime.setText(coupon.getValidityDateStart().split(" ")[0] + " 至 " + coupon.getValidityDateEnd().split(" ")[0]);
        } else if (coupon.getValid() == 1) {
            tvValid.setText("相对时间");
            // Relative validity is shown as a number of days counted from when the coupon is
            // claimed.
            tvValidTime.setText("领取后 " + coupon.getValidityDateRelative() + " 天内可用");
        }
    }
}
