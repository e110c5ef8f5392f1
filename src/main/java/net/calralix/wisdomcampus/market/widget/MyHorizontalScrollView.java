/*
 * A horizontal strip built from an adapter. initDatas empties a LinearLayout container, asks the
 * adapter for a fresh view for each position, wires each view's click to the OnItemClickListener
 * with its position, and scrolls back to the start. The container is the layout's first child when
 * that child is a LinearLayout; otherwise one is created here on first use.
 */
package net.calralix.wisdomcampus.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.calralix.wisdomcampus.market.adapter.MyHorizontalScrollViewAdapter;

/**
 * 横向滚动的商品条：initDatas 时按适配器生成各项，点击某项回调 OnItemClickListener
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout mContainer;
    /**
     * It is read at click time, so a listener set after initDatas still receives clicks; while it
     * is null, clicks are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 点击商品条中的一项，position 为它在适配器中的位置
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 按适配器重新生成全部项，并滚回开头
     */
    public void initDatas(MyHorizontalScrollViewAdapter adapter) {
        LinearLayout container = getContainer();
        // Removing the old items first keeps repeated calls from stacking duplicate rows.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView means the adapter must build a new view for every
            // position; nothing is recycled.
            View item = adapter.getView(i, null, container);
            // Each click handler captures its own final copy of the index.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, position);
                    }
                }
            });
            container.addView(item);
        }
        scrollTo(0, 0);
    }

    /**
     * 布局里的 LinearLayout 子控件；没有时自己创建一个横向的
     */
    private LinearLayout getContainer() {
        if (mContainer == null) {
            // When the first child is not a LinearLayout, a new container is added.
            // HorizontalScrollView accepts only one direct child, so in that case the layout must
            // have no child at all.
            if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
                mContainer = (LinearLayout) getChildAt(0);
            } else {
                mContainer = new LinearLayout(getContext());
                mContainer.setOrientation(LinearLayout.HORIZONTAL);
                // WRAP_CONTENT width lets the row grow wider than the screen, which is what makes
                // it scroll.
                addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return mContainer;
    }
}
