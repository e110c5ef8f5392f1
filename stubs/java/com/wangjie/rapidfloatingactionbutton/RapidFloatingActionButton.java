// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton): a round "+"
// button; it turns into "×" while its menu is open.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RapidFloatingActionButton extends FrameLayout {

    private final TextView plus;

    public RapidFloatingActionButton(Context context) {
        this(context, null);
    }

    public RapidFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout attributes go only to FrameLayout here, so rfab_ settings such as colour, size or
     * drawable have no effect, unlike the library, which reads them.
     */
    public RapidFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics()));
        setMinimumWidth(size);
        setMinimumHeight(size);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF42ABFE);
        setBackground(background);
        setElevation(size / 8f);
        setClickable(true);

        plus = new TextView(context);
        plus.setText("+");
        plus.setTextColor(Color.WHITE);
        plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        plus.setGravity(Gravity.CENTER);
        addView(plus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showExpanded(boolean expanded) {
        plus.setRotation(expanded ? 45f : 0f);
    }
}
