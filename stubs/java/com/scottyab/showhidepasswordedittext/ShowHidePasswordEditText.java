// Stand-in for scottyab's ShowHidePasswordEditText (com.scottyab.showhidepasswordedittext).
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A password field with an eye icon at its end; touching the icon shows or hides the password.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {

    private boolean mVisible;

    public ShowHidePasswordEditText(Context context) {
        super(context);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPassword(false);
    }

    private void showPassword(boolean visible) {
        mVisible = visible;
        int start = getSelectionStart();
        int end = getSelectionEnd();
        setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (start >= 0 && end >= 0) {
            setSelection(start, end);
        }
        // This stub always uses the platform ic_menu_view icon, dimmed while the password is
        // hidden, and reads no attributes from attrs. Scottyab's library draws its own show and
        // hide icons, and XML attributes can replace and tint them.
        Drawable eye = getContext().getResources().getDrawable(android.R.drawable.ic_menu_view, getContext().getTheme()).mutate();
        eye.setAlpha(visible ? 255 : 110);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, eye, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable eye = getCompoundDrawablesRelative()[2];
        if (eye != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean onIcon = getLayoutDirection() == LAYOUT_DIRECTION_RTL
                    ? event.getX() <= getPaddingLeft() + eye.getIntrinsicWidth()
                    : event.getX() >= getWidth() - getPaddingRight() - eye.getIntrinsicWidth();
            if (onIcon) {
                showPassword(!mVisible);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
