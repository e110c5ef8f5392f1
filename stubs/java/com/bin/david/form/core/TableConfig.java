// Stand-in for SmartTable (com.bin.david.form): how a table is drawn.
package com.bin.david.form.core;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;

public class TableConfig {
    int minTableWidth;
    boolean showXSequence = true;
    BaseCellBackgroundFormat<CellInfo> contentBackgroundFormat;

    /** The table is stretched to at least this width, in px. */
    public TableConfig setMinTableWidth(int minTableWidth) {
        this.minTableWidth = minTableWidth;
        return this;
    }

    /** Whether a row of column letters (A, B, C…) heads the table. */
    public TableConfig setShowXSequence(boolean showXSequence) {
        this.showXSequence = showXSequence;
        return this;
    }

    public TableConfig setContentBackgroundFormat(BaseCellBackgroundFormat<CellInfo> contentBackgroundFormat) {
        this.contentBackgroundFormat = contentBackgroundFormat;
        return this;
    }
}
