/*
 * Notification detail screen: it takes a NotiContent from the intent extras under
 * "NotificationDetailActivity_KEY" and fills the title, type, time and content views. The title
 * bar's left icon closes it.
 */
package net.calralix.wisdomcampus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.service.NotiContent;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 通知详情：显示列表传来的通知（"NotificationDetailActivity_KEY"）
 */
public class NotificationDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        CustomTitlebar customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvType = (TextView) findViewById(R.id.tv_type);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);

        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // If there are no extras or no entry under the key, content is null and the views keep
        // their layout text. An extra of another type makes the cast throw a ClassCastException.
        NotiContent content = bundle == null ? null
                : (NotiContent) bundle.getSerializable("NotificationDetailActivity_KEY");
        if (content != null) {
            tvTitle.setText(content.getTitle());
            tvType.setText(content.getTypeName());
            tvTime.setText(content.getAddTime());
            tvContent.setText(content.getContent());
        }
    }
}
