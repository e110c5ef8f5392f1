// Stand-in for the chanven CommonPullToRefresh library (com.chanven.lib.cptr).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A {@link PtrFrameLayout} with a text header that tells the user what a pull will do.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView mHeaderText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The header is plain text only. The library's classic header also shows a rotating arrow,
        // a progress indicator and the last update time.
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(0xFF666666);
        mHeaderText.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));
        setHeaderView(mHeaderText);
        onHeaderStateChanged(STATE_IDLE);
    }

    @Override
    protected void onHeaderStateChanged(int state) {
        if (mHeaderText == null) {
            return;
        }
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mHeaderText.setText("释放刷新");
                break;
            case STATE_REFRESHING:
                mHeaderText.setText("正在刷新...");
                break;
            default:
                mHeaderText.setText("下拉刷新");
                break;
        }
    }
}
