// Stand-in for IndicatorDialog (com.jiang.android.indicatordialog): the options of a pop-up list with
// an arrow pointing at the view it is shown for.
package com.jiang.android.indicatordialog;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

public class IndicatorBuilder {
    /** Arrow on the top edge: the list opens below the anchor (other values: above it). */
    public static final int TOP = 12;
    /** The list's right edge lines up with the anchor's (other values: centred on it). */
    public static final int GRAVITY_RIGHT = 689;

    final Activity activity;
    int width;
    int height;
    int arrowDirection = TOP;
    int bgColor = 0xFFFFFFFF;
    int gravity = GRAVITY_RIGHT;
    float arrowRectage = 0.5f;
    int radius;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;

    public IndicatorBuilder(Activity activity) {
        this.activity = activity;
    }

    /** Width in px. */
    public IndicatorBuilder width(int width) {
        this.width = width;
        return this;
    }

    /** Height in px; MATCH_PARENT or WRAP_CONTENT fits the rows. */
    public IndicatorBuilder height(int height) {
        this.height = height;
        return this;
    }

    public IndicatorBuilder ArrowDirection(int arrowDirection) {
        this.arrowDirection = arrowDirection;
        return this;
    }

    public IndicatorBuilder bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public IndicatorBuilder gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Where the arrow's tip sits along the list's width, 0 to 1. */
    public IndicatorBuilder ArrowRectage(float arrowRectage) {
        this.arrowRectage = arrowRectage;
        return this;
    }

    /** Corner radius in px. */
    public IndicatorBuilder radius(int radius) {
        this.radius = radius;
        return this;
    }

    public IndicatorBuilder layoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** The rows: a BaseAdapter, or any RecyclerView adapter that handles its own clicks. */
    public IndicatorBuilder adapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public IndicatorDialog create() {
        return new IndicatorDialog(this);
    }
}
