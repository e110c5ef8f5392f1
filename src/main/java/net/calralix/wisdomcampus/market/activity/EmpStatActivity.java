/*
 * Shows the fixed activity_emp_stat layout with no views wired. It extends AppCompatActivity
 * directly, not BaseActivity.
 */
package net.calralix.wisdomcampus.market.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.calralix.wisdomcampus.R;

public class EmpStatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_stat);
    }
}
