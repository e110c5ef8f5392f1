// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton): the layout that
// holds the button; while the menu is open it dims its other children and shows the menu above
// the button. A tap on the dimmed part closes the menu.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RapidFloatingActionLayout extends RelativeLayout {

    private View shade;
    private View content;

    public RapidFloatingActionLayout(Context context) {
        super(context);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setup(final RapidFloatingActionHelper helper, RapidFloatingActionButton button, View menu) {
        if (shade != null) {
            removeView(shade);
        }
        if (content != null) {
            removeView(content);
        }
        shade = new View(getContext());
        shade.setBackgroundColor(0x99FFFFFF);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.toggleContent();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        content = menu;
        content.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (button != null && button.getParent() == this && button.getId() != NO_ID) {
            params.addRule(ABOVE, button.getId());
            params.addRule(ALIGN_RIGHT, button.getId());
        } else {
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(ALIGN_PARENT_RIGHT);
        }
        addView(content, params);
        if (button != null && button.getParent() == this) {
            button.bringToFront();
        }
    }

    /**
     * Shows or hides the shade and the menu at once, with no animation; the
     * RapidFloatingActionButton library animates the menu as it opens and closes.
     */
    void showContent(boolean show) {
        if (shade != null) {
            shade.setVisibility(show ? VISIBLE : GONE);
        }
        if (content != null) {
            content.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
