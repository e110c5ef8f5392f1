// Stand-in for the xyzlf poplib library (com.xyzlf.poplib).
package com.xyzlf.poplib;

/**
 * One line of a {@link PopCommon} menu.
 */
public class PopModel {

    private String itemDesc;

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }
}
