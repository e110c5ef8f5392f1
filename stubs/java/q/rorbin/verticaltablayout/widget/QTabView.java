// Stand-in for the qstumn VerticalTabLayout library (q.rorbin.verticaltablayout).
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import q.rorbin.verticaltablayout.R;

/**
 * One tab: its title in the library's item_qtabview text view, coloured by selection, with an
 * indicator bar on the left while selected.
 */
public class QTabView extends FrameLayout implements ITabView, Checkable {

    private final TextView mTitleView;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorWidth;
    private ITabView.TabTitle mTitle;
    private boolean mChecked;

    public QTabView(Context context) {
        super(context);
        setWillNotDraw(false);
        mTitleView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_qtabview, this, false);
        addView(mTitleView);
        // The indicator colour and its 3dp width are fixed in this stub, unlike the library, where
        // VerticalTabLayout's indicator settings can change them.
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        mIndicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    public QTabView setTitle(ITabView.TabTitle title) {
        mTitle = title;
        if (title != null) {
            mTitleView.setText(title.getContent());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, title.getTextSize());
        }
        refreshTitleColor();
        return this;
    }

    private void refreshTitleColor() {
        if (mTitle != null) {
            mTitleView.setTextColor(mChecked ? mTitle.getColorSelected() : mTitle.getColorNormal());
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setSelected(checked);
        refreshDrawableState();
        refreshTitleColor();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked) {
            canvas.drawRect(0, 0, mIndicatorWidth, getHeight(), mIndicatorPaint);
        }
    }
}
