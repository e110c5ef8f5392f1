// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator): blends a tab's text colour from
// the unselected to the selected colour as its page comes into view.
package com.shizhefei.view.indicator.transition;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class OnTransitionTextListener {
    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;

    /**
     * Only the text colour blends in this stub, while the library's listener can also move text
     * between a selected and an unselected size through setSize, which is absent here.
     */
    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** @param selectPercent 1 for the selected tab, 0 for the others, between them while swiping */
    public void onTransition(View tab, int position, float selectPercent) {
        TextView textView = findTextView(tab);
        if (textView != null) {
            textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int blend(int from, int to, float ratio) {
        float r = Math.max(0f, Math.min(1f, ratio));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * r);
        int red = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * r);
        int green = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * r);
        int blue = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * r);
        return Color.argb(a, red, green, blue);
    }
}
