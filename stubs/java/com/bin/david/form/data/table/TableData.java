// Stand-in for SmartTable (com.bin.david.form): the rows, columns and name of a table.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableData<T> {
    private final String tableName;
    private List<T> t;
    private final List<Column<?>> columns;
    private boolean showCount;

    public TableData(String tableName, List<T> t, Column<?>... columns) {
        this.tableName = tableName;
        this.t = t == null ? new ArrayList<T>() : t;
        this.columns = Arrays.asList(columns);
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setT(List<T> t) {
        this.t = t == null ? new ArrayList<T>() : t;
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getT() {
        return t;
    }

    public List<Column<?>> getColumns() {
        return columns;
    }

    public boolean isShowCount() {
        return showCount;
    }
}
