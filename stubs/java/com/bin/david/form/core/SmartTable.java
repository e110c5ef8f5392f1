// Stand-in for SmartTable (com.bin.david.form): draws a table: its name, optional column letters,
// column titles, one row per data object, and the count row.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;

import java.util.ArrayList;
import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig mConfig = new TableConfig();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Paint mFillPaint = new Paint();
    private final CellInfo mCellInfo = new CellInfo();
    private final int mPadding;
    private final int mRowHeight;
    private TableData<T> mTableData;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(1);
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mRowHeight = (int) (mTextPaint.getFontSpacing() + 2 * mPadding * 0.8f);
    }

    public TableConfig getConfig() {
        return mConfig;
    }

    public void setTableData(TableData<T> tableData) {
        mTableData = tableData;
        requestLayout();
        invalidate();
    }

    /** The text rows to draw, in order; the first cell of a one-cell row spans the table. */
    private List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        if (mTableData == null) {
            return rows;
        }
        List<Column<?>> columns = mTableData.getColumns();
        int n = columns.size();
        if (mTableData.getTableName() != null && mTableData.getTableName().length() > 0) {
            rows.add(new String[]{mTableData.getTableName()});
        }
        // Only the letter row is drawn here; there is never a row-number column, while SmartTable
        // also shows one left of the rows by default.
        if (mConfig.showXSequence) {
            String[] letters = new String[n];
            for (int i = 0; i < n; i++) {
                letters[i] = String.valueOf((char) ('A' + i % 26));
            }
            rows.add(letters);
        }
        String[] titles = new String[n];
        for (int i = 0; i < n; i++) {
            titles[i] = columns.get(i).getColumnName();
        }
        rows.add(titles);
        for (T row : mTableData.getT()) {
            String[] cells = new String[n];
            for (int i = 0; i < n; i++) {
                cells[i] = columns.get(i).getText(row);
            }
            rows.add(cells);
        }
        if (mTableData.isShowCount()) {
            String[] counts = new String[n];
            for (int i = 0; i < n; i++) {
                counts[i] = columns.get(i).getCountText(mTableData.getT());
            }
            rows.add(counts);
        }
        return rows;
    }

    private int firstContentRow() {
        int first = 1;
        if (mTableData.getTableName() != null && mTableData.getTableName().length() > 0) {
            first++;
        }
        if (mConfig.showXSequence) {
            first++;
        }
        return first;
    }

    private float[] columnWidths(List<String[]> rows, int available) {
        int n = mTableData == null ? 0 : mTableData.getColumns().size();
        float[] widths = new float[n];
        for (String[] row : rows) {
            if (row.length != n) {
                continue;
            }
            for (int i = 0; i < n; i++) {
                widths[i] = Math.max(widths[i], mTextPaint.measureText(row[i] == null ? "" : row[i]) + 2 * mPadding);
            }
        }
        float total = 0;
        for (float w : widths) {
            total += w;
        }
        float target = Math.max(mConfig.minTableWidth, available);
        if (n > 0 && total < target) {
            float extra = (target - total) / n;
            for (int i = 0; i < n; i++) {
                widths[i] += extra;
            }
        }
        return widths;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<String[]> rows = rows();
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        float total = 0;
        for (float w : columnWidths(rows, available)) {
            total += w;
        }
        // The view is sized to the whole table and never scrolls or zooms, unlike SmartTable,
        // which scrolls and zooms a larger table inside its own bounds.
        int width = resolveSize((int) Math.ceil(total), widthMeasureSpec);
        int height = resolveSize(rows.size() * mRowHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTableData == null) {
            return;
        }
        List<String[]> rows = rows();
        float[] widths = columnWidths(rows, getWidth());
        float tableWidth = 0;
        for (float w : widths) {
            tableWidth += w;
        }
        int firstContent = firstContentRow();
        int contentRows = mTableData.getT().size();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = (mRowHeight - fm.bottom - fm.top) / 2;
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            float top = r * mRowHeight;
            boolean content = r >= firstContent && r < firstContent + contentRows;
            if (row.length == 1 && widths.length != 1) {
                canvas.drawText(row[0], tableWidth / 2, top + baseline, mTextPaint);
            } else {
                float left = 0;
                for (int c = 0; c < row.length; c++) {
                    if (content && mConfig.contentBackgroundFormat != null) {
                        // Only the data row number is filled in for the background format;
                        // SmartTable's cell info also carries the column, the value and the row
                        // object.
                        mCellInfo.position = r - firstContent;
                        int color = mConfig.contentBackgroundFormat.getBackGroundColor(mCellInfo);
                        if (color != Color.TRANSPARENT) {
                            mFillPaint.setColor(color);
                            canvas.drawRect(left, top, left + widths[c], top + mRowHeight, mFillPaint);
                        }
                    }
                    canvas.drawText(row[c] == null ? "" : row[c], left + widths[c] / 2, top + baseline, mTextPaint);
                    left += widths[c];
                    canvas.drawLine(left, top, left, top + mRowHeight, mLinePaint);
                }
                canvas.drawLine(0, top, 0, top + mRowHeight, mLinePaint);
            }
            canvas.drawLine(0, top, tableWidth, top, mLinePaint);
        }
        canvas.drawLine(0, rows.size() * mRowHeight, tableWidth, rows.size() * mRowHeight, mLinePaint);
    }
}
