/*
 * Final step of the courier application flow. Opening it posts an EmpApplyEvent, which
 * EmpStepOneActivity receives and uses to finish itself. The title bar's back button closes this
 * screen with the same slide animation used by step one.
 */
package net.calralix.wisdomcampus.market.activity;

import android.os.Bundle;
import android.view.View;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.model.event.EmpApplyEvent;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

public class EmpStepThreeActivity extends BaseActivity {
    private CustomTitlebar customTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_step_three);
        // The event is posted in onCreate without checking savedInstanceState, so it fires again
        // whenever this activity is created, including after recreation.
        EventBus.getDefault().post(new EmpApplyEvent());
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    EmpStepThreeActivity.this.finish();
                }
            }
        });
    }
    /**
     * Pairs the exit with the slide animation, so leaving this screen animates like the earlier
     * steps.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
