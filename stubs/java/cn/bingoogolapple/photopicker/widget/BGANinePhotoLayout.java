// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): shows up to nine photos in a grid
// (one photo large, four in two columns, otherwise three columns) and reports taps to its delegate.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BGANinePhotoLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private final ArrayList<String> mData = new ArrayList<>();
    private Delegate mDelegate;
    private int mCurrentClickItemPosition;
    private final int mGap;

    public BGANinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGANinePhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gap between photos is fixed here at 4dp, and attrs goes only to ViewGroup; the
        // library's own view reads its spacing and other settings from custom XML attributes,
        // which this stub ignores.
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setData(List<String> photos) {
        mData.clear();
        if (photos != null) {
            for (int i = 0; i < photos.size() && i < MAX_COUNT; i++) {
                mData.add(photos.get(i));
            }
        }
        while (getChildCount() > mData.size()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < mData.size()) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = indexOfChild(v);
                    mCurrentClickItemPosition = position;
                    if (mDelegate != null && position >= 0 && position < mData.size()) {
                        mDelegate.onClickNinePhotoItem(BGANinePhotoLayout.this, v, position, mData.get(position), mData);
                    }
                }
            });
            addView(imageView);
        }
        for (int i = 0; i < mData.size(); i++) {
            Glide.with(getContext()).load(mData.get(i)).centerCrop()
                    .placeholder(new ColorDrawable(0xFFE0E0E0)).into((ImageView) getChildAt(i));
        }
        requestLayout();
    }

    public ArrayList<String> getData() {
        return mData;
    }

    public int getItemCount() {
        return mData.size();
    }

    public String getCurrentClickItem() {
        return mData.get(mCurrentClickItemPosition);
    }

    public int getCurrentClickItemPosition() {
        return mCurrentClickItemPosition;
    }

    private int columns() {
        int count = mData.size();
        return count == 1 ? 1 : (count == 4 ? 2 : 3);
    }

    private int cellSize(int width) {
        int cell = (width - 2 * mGap) / 3;
        return mData.size() == 1 ? 2 * cell + mGap : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = mData.size();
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
        if (mData.isEmpty() || width <= 0) {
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

    public interface Delegate {
        void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models);
    }
}
