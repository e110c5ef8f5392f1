/*
 * Builds a row of three views in code (a hollow minus, the count and a filled plus) and binds it
 * to one OmsSku through setData. Taps change that SKU's selectCount directly and then notify the
 * OnAddClick listener. expendAdd writes a count from outside into the same SKU, while setState
 * only redraws.
 */
package net.calralix.wisdomcampus.supermarket.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.utils.ViewUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;

/**
 * 商品数量加减控件：“−”、数量、“+”。数量为 0 时只显示“+”。
 * 加减改变商品的 selectCount，再回调 OnAddClick；数量不超过商品库存（total）。
 */
public class AddWidget extends LinearLayout {

    private TextView tvSub;
    private TextView tvCount;
    private TextView tvAdd;
    private OnAddClick onAddClick;
    /**
     * The bound SKU is changed in place, so every holder of the same object sees the new count.
     */
    private OmsSku good;

    public AddWidget(@NonNull Context context) {
        this(context, null);
    }

    public AddWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Both round buttons are 24 dp squares, and the count is at least 28 dp wide and 24 dp
        // high.
        int size = ViewUtils.dip2px(context, 24);
        tvSub = button(context, "−", false);
        addView(tvSub, new LayoutParams(size, size));

        tvCount = new TextView(context);
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setTextSize(14);
        tvCount.setTextColor(Color.parseColor("#333333"));
        tvCount.setMinWidth(ViewUtils.dip2px(context, 28));
        addView(tvCount, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        tvAdd = button(context, "+", true);
        addView(tvAdd, new LayoutParams(size, size));

        tvAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (good == null) {
                    return;
                }
                int count = good.getSelectCount();
                // The count may reach total but not pass it. Example: with total 3 and count 3,
                // the stock toast shows and the count and listener are left untouched.
                if (count >= good.getTotal()) {
                    ToastUtils.makeToast(getContext(), "库存不足");
                    return;
                }
                good.setSelectCount(count + 1);
                setState(good.getSelectCount());
                if (onAddClick != null) {
                    onAddClick.onAddClick(v, good);
                }
            }
        });
        tvSub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens at zero, so this button never makes the count negative and
                // onSubClick is not called.
                if (good == null || good.getSelectCount() <= 0) {
                    return;
                }
                good.setSelectCount(good.getSelectCount() - 1);
                setState(good.getSelectCount());
                if (onAddClick != null) {
                    onAddClick.onSubClick(good);
                }
            }
        });
        // Starts hidden at zero until setData supplies a SKU.
        setState(0);
    }

    private static TextView button(Context context, String text, boolean filled) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        int blue = Color.parseColor("#42aaff");
        if (filled) {
            bg.setColor(blue);
            view.setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.WHITE);
            bg.setStroke(ViewUtils.dip2px(context, 1), blue);
            view.setTextColor(blue);
        }
        view.setBackground(bg);
        return view;
    }

    /**
     * 绑定商品及回调，显示商品当前的选购数量
     */
    public void setData(OnAddClick onAddClick, OmsSku good) {
        this.onAddClick = onAddClick;
        this.good = good;
        // A null SKU shows zero and makes both buttons do nothing.
        setState(good == null ? 0 : good.getSelectCount());
    }

    /**
     * 按数量显示：0 时隐藏“−”和数量
     */
    public void setState(int count) {
        // The plus button stays visible in both states, and the count text is set even while
        // hidden.
        int visibility = count > 0 ? VISIBLE : GONE;
        tvSub.setVisibility(visibility);
        tvCount.setVisibility(visibility);
        tvCount.setText(String.valueOf(count));
    }

    /**
     * 数量在别处改变后（购物车、详情页）同步到本控件
     */
    public void expendAdd(int count) {
        // Writes the count without any stock check and without calling the listener, so syncing
        // from elsewhere does not fire onAddClick or onSubClick again.
        if (good != null) {
            good.setSelectCount(count);
        }
        setState(count);
    }

    public interface OnAddClick {
        void onAddClick(View view, OmsSku good);

        void onSubClick(OmsSku good);
    }
}
