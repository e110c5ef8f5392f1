package net.calralix.wisdomcampus.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {
}
