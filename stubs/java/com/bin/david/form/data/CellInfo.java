// Stand-in for SmartTable (com.bin.david.form): the content cell being drawn.
package com.bin.david.form.data;

public class CellInfo {
    /** Row of the cell among the data rows, from 0. */
    public int position;
}
