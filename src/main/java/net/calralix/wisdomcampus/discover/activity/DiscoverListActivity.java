/*
 * Shows the discover list layout and nothing else; it binds no views and loads no data.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.calralix.wisdomcampus.R;

public class DiscoverListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_list);
    }
}
