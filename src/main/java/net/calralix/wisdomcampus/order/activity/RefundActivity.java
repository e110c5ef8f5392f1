/*
 * Shows a static refund-instructions page with a title bar whose left icon closes it.
 */
package net.calralix.wisdomcampus.order.activity;

import android.os.Bundle;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 退款说明：订单详情页“退款”按钮打开（不传订单），说明退款的办理方式
 */
public class RefundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        CustomTitlebar customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        // The title bar reports clicks on its views through this one action; only the left icon is
        // handled, and other ids are ignored.
        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finish();
            }
        });
    }
}
