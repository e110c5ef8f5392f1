// Stand-in for XRichText (com.sendtion.xrichtext): shows text blocks and images in order, read-only.
package com.sendtion.xrichtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class RichTextView extends ScrollView {
    private final LinearLayout mAllLayout;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mAllLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void clearAllLayout() {
        mAllLayout.removeAllViews();
    }

    public int getLastIndex() {
        return mAllLayout.getChildCount();
    }

    public void addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextIsSelectable(true);
        textView.setPadding(dp(4), dp(4), dp(4), dp(4));
        mAllLayout.addView(textView, Math.min(index, mAllLayout.getChildCount()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addImageViewAtIndex(int index, String imagePath) {
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setTag(imagePath);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Bitmap bitmap = RichTextEditor.decode(imagePath, width);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (width > 0) {
                height = width * bitmap.getHeight() / bitmap.getWidth();
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(0, dp(4), 0, dp(4));
        mAllLayout.addView(imageView, Math.min(index, mAllLayout.getChildCount()), lp);
    }
}
