// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton): joins the
// layout, the button and the menu; a tap on the button opens or closes the menu.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.view.View;

import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

public class RapidFloatingActionHelper {

    private final RapidFloatingActionLayout layout;
    private final RapidFloatingActionButton button;
    private final RapidFloatingActionContentLabelList content;
    private boolean expanded;

    public RapidFloatingActionHelper(Context context, RapidFloatingActionLayout layout,
                                     RapidFloatingActionButton button,
                                     RapidFloatingActionContentLabelList content) {
        this.layout = layout;
        this.button = button;
        this.content = content;
    }

    public RapidFloatingActionHelper build() {
        layout.setup(this, button, content);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContent();
            }
        });
        return this;
    }

    /**
     * The menu is shown or hidden at once; the library's helper animates the button and the menu
     * as it toggles them.
     */
    public void toggleContent() {
        expanded = !expanded;
        layout.showContent(expanded);
        button.showExpanded(expanded);
    }
}
