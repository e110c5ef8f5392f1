// Stand-in for SmartTable (com.bin.david.form): turns a column value into its cell text.
package com.bin.david.form.data.format;

public interface IFormat<T> {
    String format(T t);
}
