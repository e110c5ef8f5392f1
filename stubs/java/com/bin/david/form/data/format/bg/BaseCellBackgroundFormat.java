// Stand-in for SmartTable (com.bin.david.form): picks a background colour for each content cell.
package com.bin.david.form.data.format.bg;

public abstract class BaseCellBackgroundFormat<T> {
    public abstract int getBackGroundColor(T t);
}
