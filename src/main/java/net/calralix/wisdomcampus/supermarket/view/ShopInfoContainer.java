/*
 * Adds nothing to RelativeLayout beyond its two standard constructors, so it inflates from XML and
 * lays out its declared children exactly as a RelativeLayout does.
 */
package net.calralix.wisdomcampus.supermarket.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 店铺页头部的店铺信息区（背景、图标、名称、签名、配送方式、优惠券入口），子控件在布局中声明
 */
public class ShopInfoContainer extends RelativeLayout {

    public ShopInfoContainer(@NonNull Context context) {
        super(context);
    }

    public ShopInfoContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
