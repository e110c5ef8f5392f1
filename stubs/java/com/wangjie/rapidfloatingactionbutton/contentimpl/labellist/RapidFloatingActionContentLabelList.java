// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton): the menu shown
// above the button, one row per item (label, then round icon); a tap on a label or an icon reaches
// the listener with the item's position.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RapidFloatingActionContentLabelList extends LinearLayout {

    public interface OnRapidFloatingActionContentLabelListListener {
        void onRFACItemLabelClick(int position, RFACLabelItem item);

        void onRFACItemIconClick(int position, RFACLabelItem item);
    }

    private OnRapidFloatingActionContentLabelListListener listener;
    private final List<RFACLabelItem> items = new ArrayList<>();
    private int iconShadowRadiusDp;
    private int iconShadowColor = Color.GRAY;
    private int iconShadowDyDp;

    public RapidFloatingActionContentLabelList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    public void setOnRapidFloatingActionContentLabelListListener(OnRapidFloatingActionContentLabelListListener listener) {
        this.listener = listener;
    }

    public RapidFloatingActionContentLabelList setItems(List<RFACLabelItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        buildRows();
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowRadius(int radiusDp) {
        this.iconShadowRadiusDp = radiusDp;
        buildRows();
        return this;
    }

    public RapidFloatingActionContentLabelList setIconShadowColor(int color) {
        this.iconShadowColor = color;
        buildRows();
        return this;
    }

    /** Kept only: the icons' shadow is drawn by elevation, which sets its own offset. */
    public RapidFloatingActionContentLabelList setIconShadowDy(int dyDp) {
        this.iconShadowDyDp = dyDp;
        return this;
    }

    private void buildRows() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final RFACLabelItem item = items.get(i);

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dp(12);
            addView(row, rowParams);

            TextView label = new TextView(getContext());
            label.setText(item.getLabel());
            label.setTextColor(item.getLabelColor() != null ? item.getLabelColor() : Color.BLACK);
            if (item.getLabelSizeSp() != null) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getLabelSizeSp());
            }
            GradientDrawable labelBg = new GradientDrawable();
            labelBg.setColor(Color.WHITE);
            labelBg.setCornerRadius(dp(4));
            label.setBackground(labelBg);
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRFACItemLabelClick(position, item);
                    }
                }
            });
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = dp(12);
            row.addView(label, labelParams);

            ImageView icon = new ImageView(getContext());
            GradientDrawable iconBg = new GradientDrawable();
            iconBg.setShape(GradientDrawable.OVAL);
            iconBg.setColor(item.getIconNormalColor() != null ? item.getIconNormalColor() : Color.WHITE);
            icon.setBackground(iconBg);
            if (item.getResId() != 0) {
                icon.setImageResource(item.getResId());
            }
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setPadding(dp(10), dp(10), dp(10), dp(10));
            // The library draws the icon's shadow itself from the set radius, colour and offset;
            // here the radius only becomes the elevation, and the colour is applied only from API
            // 28.
            icon.setElevation(dp(iconShadowRadiusDp));
            if (Build.VERSION.SDK_INT >= 28) {
                icon.setOutlineSpotShadowColor(iconShadowColor);
            }
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRFACItemIconClick(position, item);
                    }
                }
            });
            LayoutParams iconParams = new LayoutParams(dp(44), dp(44));
            // lines the icons up under the button's centre
            iconParams.rightMargin = dp(6);
            row.addView(icon, iconParams);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
