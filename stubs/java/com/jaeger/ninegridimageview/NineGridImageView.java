// Stand-in for NineGridImageView (com.jaeger.ninegridimageview): lays out up to nine images in a grid
// (one large, four in two columns, otherwise three columns); the adapter draws them and gets the taps.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private final List<T> mImages = new ArrayList<>();
    private NineGridImageViewAdapter<T> mAdapter;
    private final int mGap;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout attributes are not read here, so the gap is always 4dp and at most nine images
        // ever show. The library's view reads the gap, the single-image size and the largest image
        // count from its layout attributes.
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setImagesData(List<T> images) {
        mImages.clear();
        if (images != null) {
            for (int i = 0; i < images.size() && i < MAX_COUNT; i++) {
                mImages.add(images.get(i));
            }
        }
        while (getChildCount() > mImages.size()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < mImages.size()) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter != null) {
                        mAdapter.onItemImageClick(getContext(), indexOfChild(v), mImages);
                    }
                }
            });
            addView(imageView);
        }
        if (mAdapter != null) {
            for (int i = 0; i < mImages.size(); i++) {
                mAdapter.onDisplayImage(getContext(), (ImageView) getChildAt(i), mImages.get(i));
            }
        }
        requestLayout();
    }

    private int columns() {
        int count = mImages.size();
        return count == 1 ? 1 : (count == 4 ? 2 : 3);
    }

    private int cellSize(int width) {
        int cell = (width - 2 * mGap) / 3;
        return mImages.size() == 1 ? 2 * cell + mGap : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = mImages.size();
        if (count == 0 || width <= 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom());
            return;
        }
        int cell = cellSize(width);
        int rows = (count + columns() - 1) / columns();
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int height = rows * cell + (rows - 1) * mGap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        if (mImages.isEmpty() || width <= 0) {
            return;
        }
        int cell = cellSize(width);
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + mGap);
            int top = getPaddingTop() + (i / columns) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
