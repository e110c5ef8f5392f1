/*
 * Shows the first-launch guide screen; tapping the enter button stores false under
 * KEY_IS_FIRST_OPEN in shared preferences, opens Main2Activity and closes this screen.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.global.AppConstants;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

/**
 * 第一次打开时的引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before navigating, so it is already saved when the main
                // screen starts.
                SharedPreferenceUtils.putBoolean(getApplicationContext(),
                        AppConstants.FILE_NAME_IS_FIRST_OPEN, AppConstants.KEY_IS_FIRST_OPEN, false);
                startActivity(new Intent(GuideActivity.this, Main2Activity.class));
                // finish() removes the guide from the back stack, so Back from the main screen
                // does not return to it.
                finish();
            }
        });
    }
}
