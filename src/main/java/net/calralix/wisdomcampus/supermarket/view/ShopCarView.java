/*
 * A bottom cart bar that shows the cart total and item badge, enables the appointment and
 * settlement buttons by comparing the total with a minimum order amount, and opens or closes a
 * cart list driven by a BottomSheetBehavior. Its child views are looked up only in the first
 * onLayout, so updateAmount and showBadge depend on that pass having run. setLimitPrice supplies
 * the Context that updateAmount uses for any non-zero total. setBehavior and setViewClickListener
 * must come before updateAmount, and showSubmit and showAppointment before the first layout. The
 * sheet callback and the click toggle share the sheetScrolling flag.
 */
package net.calralix.wisdomcampus.supermarket.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.supermarket.utils.ViewUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.ToastUtils;

public class ShopCarView extends FrameLayout {

    public ImageView iv_shop_car;
    public TextView car_badge;// 商品数量标记
    private TextView tv_appointment;  // 预约按钮
    private TextView tv_limit;  // 结算按钮
    private BottomSheetBehavior behavior;
    public View cartView;
    private TextView tv_amount;
    private TextView tv_amount_hint;
    /**
     * Window coordinates of the cart icon, with x moved as computed in onLayout; it stays null
     * until the first layout and is never refreshed after that.
     */
    public int[] carLoc;// 购物车图标位置
    /**
     * Starts at zero, so any non-zero total counts as reaching the minimum until setLimitPrice
     * gives a real value.
     */
    private BigDecimal limitPrice; // 起送金额

    /**
     * Written by updateAmount and read by the button listeners only when a click happens, so a
     * click always sees the latest state.
     */
    private boolean canSubmit = false;    // 是否能够起送
    private boolean canAppointment = false;    // 是否能够可以预约
    /**
     * Read only once, in the first onLayout; changing these afterwards has no effect on the
     * buttons.
     */
    private boolean showSubmit = false;    // 是否可以显示提交按钮
    private boolean showAppointment = false;    // 是否可以显示预约按钮

    /**
     * True from the first onSlide until the next onStateChanged; toggleCar and showCartView ignore
     * requests while it is set.
     */
    public boolean sheetScrolling;

    private OnViewClickListener viewClickListener;

    /**
     * Set only by setLimitPrice; updateAmount needs it for colours and the toast, which the
     * constructors do not provide.
     */
    private Context context;

    public ShopCarView(@NonNull Context context) {
        super(context);
        limitPrice = new BigDecimal(0);
    }

    public ShopCarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        limitPrice = new BigDecimal(0);
    }

    /**
     * 设置起送金额
     * @param price 起送金额
     * @param context Content
     */
    public void setLimitPrice(BigDecimal price, Context context) {
        this.limitPrice = price;
        this.context = context;
    }

    /**
     * 显示预约按钮
     * @param showAppointment 是否显示预约按钮
     */
    public void showAppointment(boolean showAppointment) {
        this.showAppointment = showAppointment;
    }

    /**
     * 显示提交按钮
     * @param showSubmit 是否显示
     */
    public void showSubmit(boolean showSubmit) {
        this.showSubmit = showSubmit;
    }

    public void setBehavior(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Links a dimming overlay to the sheet: the overlay fades in with the slide, hides when the
     * sheet settles collapsed or hidden, and collapses the sheet when touched.
     */
    public void setBehavior(BottomSheetBehavior behavior, final View blackView) {
        this.behavior = behavior;
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                sheetScrolling = false;
                if (newState == BottomSheetBehavior.STATE_HIDDEN
                        || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    blackView.setVisibility(GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                sheetScrolling = true;
                blackView.setVisibility(VISIBLE);
                // The overlay's alpha follows the slide offset, so a sheet that is half open
                // (offset 0.5) gives an overlay at half opacity.
                ViewCompat.setAlpha(blackView, slideOffset);
            }
        });
        blackView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Returning true consumes the touch, so it does not reach the views under the
                // overlay.
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The null check makes these lookups and the listener setup run only on the first layout;
        // later layouts skip the whole block.
        if (iv_shop_car == null) {
            iv_shop_car = (ImageView) findViewById(R.id.iv_shop_car);
            car_badge = (TextView) findViewById(R.id.car_badge);
            tv_appointment = (TextView) findViewById(R.id.car_appointment);
            tv_limit = (TextView) findViewById(R.id.car_limit);
            tv_amount = (TextView) findViewById(R.id.car_amount);
            tv_amount_hint = (TextView) findViewById(R.id.car_amount_hint);
            cartView = findViewById(R.id.car_rl);
            cartView.setOnClickListener(new toggleCar());

            carLoc = new int[2];
            iv_shop_car.getLocationInWindow(carLoc);
            // Shifts x to the icon's horizontal centre minus ViewUtils.dip2px(10). For example, a
            // 100 px wide icon and a dip2px result of 20 add 50 - 20 = 30.
            carLoc[0] += iv_shop_car.getWidth() / 2 - ViewUtils.dip2px(getContext(), 10);

            tv_appointment.setVisibility(showAppointment ? VISIBLE : GONE);
            tv_limit.setVisibility(showSubmit ? VISIBLE : GONE);
        }
    }

    /**
     * 更新购物车金额，以及距起送金额还差的金额 limitPrice-amount
     * @param amount 购物车商品总金额
     * @param skuList 购物车商品列表
     */
    public void updateAmount(final BigDecimal amount, final List<BuyerCartSku> skuList) {
        // Guards against setLimitPrice(null): a null minimum is treated as zero.
        if (limitPrice == null) {
            limitPrice = new BigDecimal(0);
        }

        // Three states. A zero total disables both buttons and collapses the sheet. A total below
        // the minimum enables only appointment and shows how much is missing. Otherwise both
        // buttons are enabled. compareTo ignores scale, so 0.00 counts as zero.
        if (amount.compareTo(new BigDecimal(0)) == 0) {
            tv_limit.setTextColor(Color.parseColor("#a8a8a8"));
            tv_limit.setBackgroundColor(Color.parseColor("#535353"));
            tv_appointment.setTextColor(Color.parseColor("#a8a8a8"));
            tv_appointment.setBackgroundColor(Color.parseColor("#535353"));
            tv_amount.setText("未选购商品");
            tv_amount.setTextSize(13);
            tv_amount_hint.setVisibility(GONE);
            iv_shop_car.setImageResource(R.drawable.shop_car_empty);
            // Collapses the cart list as soon as the cart becomes empty.
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            canSubmit = false;
            canAppointment = false;
        } else if (amount.compareTo(limitPrice) < 0) {
            tv_limit.setTextColor(Color.parseColor("#a8a8a8"));
            tv_limit.setBackgroundColor(Color.parseColor("#535353"));
            tv_appointment.setTextColor(Color.WHITE);
            tv_appointment.setBackgroundColor(Color.parseColor("#ff8f34"));
            TextParser parser = new TextParser();
            parser.append("￥", 12, context.getResources().getColor(R.color.white));
            parser.append(String.format("%s", amount), 18, context.getResources().getColor(R.color.white));
            parser.parse(tv_amount);
            // For example, a minimum of 20.00 and a total of 15.5 give "还差 ￥4.50 起送". The
            // subtraction keeps the larger scale of the two values.
            tv_amount_hint.setText(String.format("还差 ￥%s 起送", limitPrice.subtract(amount).toString()));
            tv_amount_hint.setVisibility(VISIBLE);
            iv_shop_car.setImageResource(R.drawable.shop_car);
            canSubmit = false;
            canAppointment = true;
        } else {
            tv_limit.setTextColor(Color.WHITE);
            tv_limit.setBackgroundColor(Color.parseColor("#42aaff"));
            tv_appointment.setTextColor(Color.WHITE);
            tv_appointment.setBackgroundColor(Color.parseColor("#ff8f34"));
            TextParser parser = new TextParser();
            parser.append("￥", 12, context.getResources().getColor(R.color.white));
            parser.append(String.format("%s", amount), 18, context.getResources().getColor(R.color.white));
            parser.parse(tv_amount);
            tv_amount_hint.setVisibility(GONE);
            iv_shop_car.setImageResource(R.drawable.shop_car);
            canSubmit = true;
            canAppointment = true;
        }

        // The listeners are rebuilt on every call and capture this call's amount and skuList. They
        // are never attached if no listener was set before updateAmount runs. Both callbacks
        // receive zero as the extra price.
        if (viewClickListener != null) {
            tv_limit.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (canSubmit) {
                        viewClickListener.onSettlementClick(v, amount, skuList, new BigDecimal(0));
                    }
                }
            });

            tv_appointment.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (canAppointment) {
                        viewClickListener.onAppointmentClick(v, amount, skuList, new BigDecimal(0));
                    } else {
                        ToastUtils.makeToast(context, "请先选择商品");
                    }
                }
            });
        }
    }

    /**
     * 显示购物车商品数量
     *
     * @param num 商品数量
     */
    public void showBadge(int num) {
        // Zero or negative counts hide the badge; INVISIBLE keeps its space in the layout.
        if (num > 0) {
            car_badge.setVisibility(VISIBLE);
            car_badge.setText(String.format("%s", num));
        } else {
            car_badge.setVisibility(INVISIBLE);
        }
    }

    public void showCartView() {
        // Does nothing while the user is dragging the sheet or when the sheet is already expanded.
        if (!sheetScrolling && behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Collapses an expanded sheet and expands it from any other state. Taps are ignored while the
     * sheet is sliding.
     */
    private class toggleCar implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (sheetScrolling) {
                return;
            }
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }
    /**
     * Both callbacks receive the amount and list from the latest updateAmount; this class always
     * passes zero as extraPrice.
     */
    public interface OnViewClickListener {
        void onSettlementClick(View view, BigDecimal amount, List<BuyerCartSku> skuList, BigDecimal extraPrice); // 结算按钮点击回调
        void onAppointmentClick(View view, BigDecimal amount, List<BuyerCartSku> skuList, BigDecimal extraPrice); // 预约按钮点击回调
    }

}
