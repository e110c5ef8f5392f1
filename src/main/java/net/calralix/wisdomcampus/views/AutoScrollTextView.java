/*
 * Shows a list of strings one at a time on a single line. While auto-scroll runs, it slides the
 * next string up every three seconds. setTextList replaces the list and shows the first entry
 * without animation. startAutoScroll posts a self-repeating task on a main-thread handler, and
 * that task advances currentIndex cyclically. stopAutoScroll or detaching from the window removes
 * the task. A click reports currentIndex, the list position of the entry on screen, to the
 * listener.
 */
package net.calralix.wisdomcampus.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

import net.calralix.wisdomcampus.R;

/**
 * 上下滚动的公告栏：每隔 SCROLL_INTERVAL 毫秒向上滚出下一条
 */
public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final long SCROLL_INTERVAL = 3000;
    private static final long ANIM_DURATION = 300;

    private final ArrayList<String> textList = new ArrayList<>();
    /**
     * A value of -1 means nothing has been shown yet; showNext increments before reading, so the
     * first entry shown is index 0.
     */
    private int currentIndex = -1;
    /**
     * Guards startAutoScroll so that repeated calls do not post the task twice, which would
     * advance twice per interval.
     */
    private boolean scrolling;
    private OnItemClickListener itemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself after every step, so it keeps running until its callbacks are removed from
     * the handler.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            showNext(true);
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // New text enters from one view height below, and old text leaves one height upward; both
        // moves take ANIM_DURATION.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check covers an empty list, where currentIndex stays -1 and the click
                // is ignored.
                if (itemClickListener != null && currentIndex >= 0 && currentIndex < textList.size()) {
                    itemClickListener.onItemClick(currentIndex);
                }
            }
        });
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(getResources().getColor(R.color.normal_font_color));
        return textView;
    }

    /**
     * 设置公告列表，显示第一条
     */
    public void setTextList(ArrayList<String> list) {
        textList.clear();
        if (list != null) {
            textList.addAll(list);
        }
        // Resetting to -1 makes showNext land on index 0. For a null or empty list, showNext
        // returns early and the previous text stays on screen.
        currentIndex = -1;
        showNext(false);
    }

    private void showNext(boolean animate) {
        if (textList.isEmpty()) {
            return;
        }
        // Wraps around; with three entries the indexes go 0, 1, 2, 0.
        currentIndex = (currentIndex + 1) % textList.size();
        if (animate) {
            // setText switches to the other child view and runs the in and out animations, while
            // setCurrentText replaces the shown text without animating.
            setText(textList.get(currentIndex));
        } else {
            setCurrentText(textList.get(currentIndex));
        }
    }

    public void startAutoScroll() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        // The first advance happens one interval after starting, not immediately.
        handler.postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending task once the view leaves the window. Resetting scrolling lets a later
        // startAutoScroll post the task again.
        handler.removeCallbacks(scrollTask);
        scrolling = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 点击当前显示的公告，position 为它在列表中的位置
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
