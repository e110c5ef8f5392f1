/*
 * A quantity stepper made of a decrease image, a count text and an increase button, inflated from
 * view_amount into this horizontal layout. A click moves the count by one within 1..goods_storage,
 * redraws it and then tells the OnAmountChangeListener. setAmount and setGoods_storage change the
 * count from code without telling the listener.
 */
package net.calralix.wisdomcampus.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;

/**
 * 数量加减控件：数量在 1 到库存（goods_storage）之间，点击加减后回调 OnAmountChangeListener
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

    /**
     * The count starts at 1, and the cap starts at Integer.MAX_VALUE, so increase has no practical
     * limit until setGoods_storage is called.
     */
    private int amount = 1;
    private int goods_storage = Integer.MAX_VALUE;
    private OnAmountChangeListener mListener;

    private final ImageView btnDecrease;
    private final TextView tvAmount;
    private final TextView btnIncrease;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true puts the layout's views inside this view, so the findViewById calls
        // below search its own children.
        LayoutInflater.from(context).inflate(R.layout.view_amount, this, true);
        btnDecrease = (ImageView) findViewById(R.id.btn_decrease);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        btnIncrease = (TextView) findViewById(R.id.btn_increase);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        showAmount();
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        mListener = listener;
    }

    /**
     * 库存，数量最多加到这个值
     */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
        // Lowering the cap below the count clamps it: a count of 5 with storage 3 becomes 3, and
        // storage 0 makes it 0.
        if (amount > goods_storage) {
            amount = goods_storage;
            showAmount();
        }
    }

    /**
     * 显示数量（不回调监听）
     */
    public void setAmount(int amount) {
        // No range check here; the next click only moves by one from whatever value was set.
        this.amount = amount;
        showAmount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_decrease) {
            // At 1 or below, a decrease click returns early, so neither the redraw nor the
            // listener runs.
            if (amount <= 1) {
                return;
            }
            amount--;
        } else if (id == R.id.btn_increase) {
            if (amount >= goods_storage) {
                return;
            }
            amount++;
        }
        showAmount();
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    private void showAmount() {
        tvAmount.setText(String.valueOf(amount));
        // The decrease icon shows as unclickable whenever the count is 1 or less.
        btnDecrease.setImageResource(amount > 1 ? R.mipmap.amount_reduce : R.mipmap.amount_reduce_unclickable);
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
