/*
 * Shows the date-selection layout and nothing more; it reads no extras, keeps no state and wires
 * no listeners.
 */
package net.calralix.wisdomcampus.market.activity;

import android.os.Bundle;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;

public class SelectDateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
    }
}
