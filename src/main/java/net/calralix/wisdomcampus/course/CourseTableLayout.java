/*
 * Builds a scrollable timetable grid of 7 days by 12 sections in code, and subclasses decide
 * through the abstract hooks which item sits in which cell, how cells look and what clicks do. The
 * constructor creates a fixed header row above a ScrollView that holds the section column and the
 * seven day columns. Every change of labels, data, the empty-cell flag or width removes and
 * recreates all cell views through rebuild. Within a column each item is drawn once, at its first
 * section, as a view whose height the subclass sets, and the sections it covers get no empty cell.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;

/**
 * 一周的课程表：第一行是左上角和七天的标题（setDayLabels），下面左侧是 1-12 节，
 * 右侧七列是课程格子。某天某节放哪门课由 compareToCourse 判断，课程格子由 showCourse 填入；
 * 没有课的格子在 setIsShowDefault(true) 时显示为可点击的空白格。
 */
public abstract class CourseTableLayout<T> extends LinearLayout {

    /**
     * Sets the grid size: columns for days 0-6 and rows for sections 0-11, and both the header and
     * the row loops rely on these values.
     */
    private static final int TOTAL_DAY = 7;
    private static final int TOTAL_SECTION = 12;

    protected Context mContext;
    /**
     * 日期标题的默认背景
     */
    protected int mDayTableBgRes = R.color.course_table_bg;

    private boolean isShowDefault;
    private String[] mDayLabels = new String[TOTAL_DAY];
    private List<T> mData = new ArrayList<>();

    private final LinearLayout mHeader;
    private final LinearLayout mBody;
    private final int mSideWidth;
    private final int mSectionHeight;
    private final int mPad;
    /**
     * Width used by the last rebuild. -1 means there has been no rebuild yet, so the first size
     * change always rebuilds.
     */
    private int mBuiltWidth = -1;

    public CourseTableLayout(Context context) {
        this(context, null);
    }

    public CourseTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        mSideWidth = dp(32);
        mSectionHeight = dp(56);
        mPad = dp(1);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(HORIZONTAL);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

        ScrollView scrollView = new ScrollView(context);
        mBody = new LinearLayout(context);
        mBody.setOrientation(HORIZONTAL);
        scrollView.addView(mBody, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
                ScrollView.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll area take all the height left under the 44dp
        // header.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 32dp at density 2.75 is 88.0, and adding 0.5
        // then truncating gives 88; at density 1.5, 56dp gives 84.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 是否为没有课的格子显示可点击的空白格
     */
    public void setIsShowDefault(boolean isShowDefault) {
        this.isShowDefault = isShowDefault;
        // Each setter rebuilds the whole table right away, so setting several properties builds it
        // several times.
        rebuild();
    }

    /**
     * 七天（列 0-6）的标题
     */
    public void setDayLabels(String[] dayLabels) {
        mDayLabels = dayLabels;
        rebuild();
    }

    public void setData(List<T> data) {
        // The caller's list is kept, not copied, so later changes to it show only after the next
        // rebuild.
        mData = data == null ? new ArrayList<T>() : data;
        rebuild();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != mBuiltWidth) {
            // The rebuild is posted rather than run inside onSizeChanged, so the children are
            // replaced after the current layout pass instead of during it.
            post(new Runnable() {
                @Override
                public void run() {
                    rebuild();
                }
            });
        }
    }

    private void rebuild() {
        // Before the first layout, getWidth() returns 0, so the screen width is used. The later
        // size change rebuilds with the real width if it differs.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mBuiltWidth = width;
        // Example: a width of 1080 and a side column of 88 give (1080-88)/7 = 141, leaving 5
        // pixels unused on the right. max(1, ...) keeps the width positive when the view is
        // narrower than the side column.
        int cellWidth = Math.max(1, (width - mSideWidth) / TOTAL_DAY);

        // 表头
        mHeader.removeAllViews();
        TextView first = new TextView(mContext);
        first.setGravity(Gravity.CENTER);
        first.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        first.setBackgroundResource(mDayTableBgRes);
        // The hook runs after the defaults are set, so a subclass can override text size, gravity
        // and background.
        showFirstTextView(first);
        mHeader.addView(first, new LayoutParams(mSideWidth, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < TOTAL_DAY; i++) {
            TextView dayText = new TextView(mContext);
            dayText.setGravity(Gravity.CENTER);
            dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dayText.setTextColor(getResources().getColor(R.color.normal_font_color));
            // Missing, short or null labels become empty strings instead of throwing.
            String label = mDayLabels != null && i < mDayLabels.length && mDayLabels[i] != null ? mDayLabels[i] : "";
            customDayText(dayText, i, label);
            mHeader.addView(dayText, new LayoutParams(cellWidth, LayoutParams.MATCH_PARENT));
        }

        // 左侧节次
        mBody.removeAllViews();
        LinearLayout side = new LinearLayout(mContext);
        side.setOrientation(VERTICAL);
        side.setBackgroundResource(mDayTableBgRes);
        for (int num = 0; num < TOTAL_SECTION; num++) {
            TextView section = new TextView(mContext);
            section.setGravity(Gravity.CENTER);
            section.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            section.setTextColor(getResources().getColor(R.color.font_color_light));
            section.setText(String.valueOf(num + 1));
            side.addView(section, new LayoutParams(mSideWidth, mSectionHeight));
        }
        // Sized to 12 sections so the side column lines up with the day columns, which use the
        // same height.
        mBody.addView(side, new LayoutParams(mSideWidth, mSectionHeight * TOTAL_SECTION));

        // 七列课程
        for (int day = 0; day < TOTAL_DAY; day++) {
            FrameLayout column = new FrameLayout(mContext);
            // Marks the sections of this day that some item takes; these sections get no empty
            // cell.
            boolean[] covered = new boolean[TOTAL_SECTION];
            for (int position = 0; position < mData.size(); position++) {
                T bean = mData.get(position);
                for (int num = 0; num < TOTAL_SECTION; num++) {
                    // Every item is asked about every section of every day, so each rebuild makes
                    // 7 × items × 12 calls.
                    boolean[] condition = compareToCourse(bean, day, num);
                    if (!condition[0]) {
                        continue;
                    }
                    covered[num] = true;
                    // Only the first section ({true,false}) creates a view, and continuation
                    // sections are only marked covered. A two-section course therefore yields one
                    // view, not two.
                    if (!condition[1]) {
                        addCourse(column, bean, day, num, position, cellWidth);
                    }
                }
            }
            // Overlapping items are all drawn into the same FrameLayout, and empty cells fill only
            // the sections that no item covers.
            if (isShowDefault) {
                for (int num = 0; num < TOTAL_SECTION; num++) {
                    if (!covered[num]) {
                        addEmpty(column, day, num, cellWidth);
                    }
                }
            }
            mBody.addView(column, new LayoutParams(cellWidth, mSectionHeight * TOTAL_SECTION));
        }
    }

    private void addCourse(FrameLayout column, final T bean, final int day, final int num, final int position, int cellWidth) {
        final TextView course = new TextView(mContext);
        course.setGravity(Gravity.CENTER);
        course.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        course.setTextColor(getResources().getColor(R.color.white));
        course.setPadding(mPad, mPad, mPad, mPad);
        // Default size of one section; showCourse may replace these params, for example to span
        // several sections.
        course.setLayoutParams(new LayoutParams(cellWidth, mSectionHeight));
        showCourse(course, bean, day, num, mPad, cellWidth, mSectionHeight);
        course.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCourse(course, bean, day, num, position);
            }
        });
        course.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickCourse(course, bean, day, num, position);
                // Returning true consumes the long press, so it is not also treated as a click.
                return true;
            }
        });
        // 以 showCourse 设置的宽高加入本列，再按节次定位
        column.addView(course);
        ((FrameLayout.LayoutParams) course.getLayoutParams()).topMargin = num * mSectionHeight;
    }

    private void addEmpty(FrameLayout column, final int day, final int num, int cellWidth) {
        final TextView empty = new TextView(mContext);
        empty.setBackgroundResource(R.drawable.bg_day_selector_table_shape);
        empty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEmptyCourse(empty, day, num);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, mSectionHeight);
        // Uses the same row offset as the courses: section num starts num × section height below
        // the column top.
        params.topMargin = num * mSectionHeight;
        column.addView(empty, params);
    }

    /**
     * bean 与第 day 列（0-6）第 num 行（0 起）的关系：{true,false} 为课程的第一节，
     * {true,true} 为课程占用的后续节次，{false,false} 为无关
     */
    protected abstract boolean[] compareToCourse(T bean, int day, int num);

    /**
     * 左上角的格子
     */
    protected abstract void showFirstTextView(TextView firstTextView);

    /**
     * 第 current 列（0-6）的日期标题
     */
    protected abstract void customDayText(TextView dayText, int current, String label);

    /**
     * 填入课程格子；width、height 为一列的宽和一节的高
     */
    protected abstract void showCourse(TextView course, T bean, int day, int number, int pad, int width, int height);

    /**
     * Called only for cells added while setIsShowDefault(true) is in effect; day and number are
     * the 0-based column and row.
     */
    protected abstract void onClickEmptyCourse(TextView emptyCourse, int day, int number);

    /**
     * position is the item's index in the data list at the last rebuild, and day and number are
     * those of the item's first section.
     */
    protected abstract void onClickCourse(TextView course, T bean, int day, int number, int position);

    protected abstract void onLongClickCourse(TextView course, T bean, int day, int number, int position);
}
