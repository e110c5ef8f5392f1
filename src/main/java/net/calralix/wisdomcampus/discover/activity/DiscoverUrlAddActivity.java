/*
 * Lets the user type a URL and hands it back through EventBus. The title bar's right action posts
 * a DiscoverUrlAddEvent holding the trimmed text and closes the page. The left icon and the back
 * button close it without posting. Every exit goes through finishThisPage, which hides the
 * keyboard first.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.event.DiscoverUrlAddEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

public class DiscoverUrlAddActivity extends AppCompatActivity {

    @BindView(R.id.custom_title_bar)
    CustomTitlebar customTitleBar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.et_url)
    EditText etUrl;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_url_add);
        ButterKnife.bind(this);
        initParams();
        initEvents();
    }


    private void initParams() {
        context = this;
    }

    private void initEvents() {
        // One listener serves both title bar actions, and the clicked view's id selects the
        // branch. Any other id does nothing.
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                                     @Override
                                     public void performAction(View view) {

                                         switch (view.getId()) {
                                             case R.id.iv_left:
                                                 finishThisPage();
                                                 break;
                                             case R.id.tv_right:
                                                 // Posts before finishing. The text is trimmed, so "
                                                 // a.b " is sent as "a.b", and an empty field posts
                                                 // an empty string.
                                                 EventBus.getDefault().post(new DiscoverUrlAddEvent(etUrl.getText().toString().trim()));
                                                 finishThisPage();
                                                 break;
                                         }
                                     }
                                 }

        );


    }

    @Override
    public void onBackPressed() {
        finishThisPage();
    }


    /**
     * Needs context, which initParams sets in onCreate before any click can arrive.
     */
    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(etUrl, context);
        finish();
    }

}
