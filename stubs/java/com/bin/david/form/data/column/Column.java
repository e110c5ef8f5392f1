// Stand-in for SmartTable (com.bin.david.form): a table column reading one field of each row object,
// optionally totalled in the count row.
package com.bin.david.form.data.column;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.count.ICountFormat;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

public class Column<T> {
    private final String columnName;
    private final String fieldName;
    private final IFormat<T> format;
    private boolean autoCount;
    private ICountFormat<T, ? extends Number> countFormat;

    public Column(String columnName, String fieldName) {
        this(columnName, fieldName, null);
    }

    public Column(String columnName, String fieldName, IFormat<T> format) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.format = format;
    }

    public void setAutoCount(boolean autoCount) {
        this.autoCount = autoCount;
    }

    public void setCountFormat(ICountFormat<T, ? extends Number> countFormat) {
        this.countFormat = countFormat;
    }

    public String getColumnName() {
        return columnName;
    }

    @SuppressWarnings("unchecked")
    public T getValue(Object row) {
        if (row == null) {
            return null;
        }
        for (Class<?> type = row.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                // The name is looked up as one field, so a dotted path finds nothing and its cells
                // show empty text, unlike SmartTable, which follows such a path into nested
                // objects.
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    public String getText(Object row) {
        T value = getValue(row);
        if (format != null) {
            return format.format(value);
        }
        return value == null ? "" : String.valueOf(value);
    }

    /** Text of the count row: the count format's, or the sum of a numeric column; "" when not counted. */
    public String getCountText(List<?> rows) {
        if (!autoCount) {
            return "";
        }
        if (countFormat != null) {
            countFormat.clearCount();
            for (Object row : rows) {
                countFormat.count(getValue(row));
            }
            return countFormat.getCountString();
        }
        BigDecimal sum = BigDecimal.ZERO;
        boolean numeric = false;
        for (Object row : rows) {
            Object value = getValue(row);
            if (value instanceof Number) {
                numeric = true;
                sum = sum.add(new BigDecimal(value.toString()));
            }
        }
        return numeric ? sum.stripTrailingZeros().toPlainString() : "";
    }
}
