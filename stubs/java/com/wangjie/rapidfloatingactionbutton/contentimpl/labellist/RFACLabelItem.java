// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton): one entry of the
// label list menu: a round coloured icon with a label beside it.
package com.wangjie.rapidfloatingactionbutton.contentimpl.labellist;

public class RFACLabelItem {

    private String label;
    private int resId;
    private Integer iconNormalColor;
    private Integer labelColor;
    private Integer labelSizeSp;
    private Object wrapper;

    public RFACLabelItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public RFACLabelItem setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public RFACLabelItem setIconNormalColor(int iconNormalColor) {
        this.iconNormalColor = iconNormalColor;
        return this;
    }

    public RFACLabelItem setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public RFACLabelItem setLabelSizeSp(int labelSizeSp) {
        this.labelSizeSp = labelSizeSp;
        return this;
    }

    /** Any object the caller wants to carry with the item. */
    public RFACLabelItem setWrapper(Object wrapper) {
        this.wrapper = wrapper;
        return this;
    }

    String getLabel() {
        return label;
    }

    int getResId() {
        return resId;
    }

    Integer getIconNormalColor() {
        return iconNormalColor;
    }

    Integer getLabelColor() {
        return labelColor;
    }

    Integer getLabelSizeSp() {
        return labelSizeSp;
    }
}
