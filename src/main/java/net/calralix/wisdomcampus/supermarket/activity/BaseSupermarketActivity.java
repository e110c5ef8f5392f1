/*
 * Gives subclasses a context field and sets their layout from getLayoutId during onCreate. If that
 * layout holds a Toolbar with the id toolbar, it becomes the action bar.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;

/**
 * 店铺页与商品详情页的基类：载入 getLayoutId() 指定的布局，布局中有 toolbar 时作为 ActionBar
 */
public abstract class BaseSupermarketActivity extends BaseActivity {

    protected Context mContext;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        View toolbar = findViewById(R.id.toolbar);
        // The instanceof check also covers a missing view, since null fails it.
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
        }
    }
}
