/*
 * First step of a courier application flow. It shows a styled description of the platform and the
 * courier role, and a Next button that opens EmpStepTwoActivity. The activity is registered on
 * EventBus from onCreate to onDestroy. When an EmpApplyEvent arrives, which EmpStepThreeActivity
 * posts as soon as it opens, this screen closes itself.
 */
package net.calralix.wisdomcampus.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.event.EmpApplyEvent;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmpStepOneActivity extends BaseActivity {
    private CustomTitlebar customTitleBar;
    private Button btnNext;
    private TextView tvDesc;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is undone in onDestroy. Registering twice would throw, and
        // never unregistering would keep this activity reachable from EventBus.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_emp_step_one);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvDesc = (TextView) findViewById(R.id.tv_desc);

    }

    private void initParams() {
        context = this;
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    EmpStepOneActivity.this.finish();
                }
            }
        });
        // Each append adds a text segment with its own size and colour, and parse renders all the
        // segments into tvDesc in the order they were added.
        TextParser textParser = new TextParser();
        textParser.append("--- 关于WD校园 ---\n\n", 14, getResources().getColor(R.color.normal_font_color));
        textParser.append("WD校园，是一款大学生生活创业服务平台，给学生提供便捷的校园服务和创业服务，查课表、空闲教室查询、成绩查询、" +
                "失物招领、开店赚钱、技能场服务等，应有尽有，还有更多功能和服务等待解锁，期待你的加入。\n\n", 12, getResources().getColor(R.color.font_color_light));
        textParser.append("--- 加入WD校园 ---\n", 14, getResources().getColor(R.color.normal_font_color));
        textParser.append("\n职位：校园小骑手\n", 14, getResources().getColor(R.color.normal_font_color));
        textParser.append("\n1 工作职责\n\n", 14, getResources().getColor(R.color.normal_font_color));
        textParser.append("给“WD校园”平台用户提供派送服务，并取得相应的派送服务费。\n", 12, getResources().getColor(R.color.font_color_light));
        textParser.append("\n2 工作优势\n\n", 14, getResources().getColor(R.color.normal_font_color));
        textParser.append("只要你有空，开启“接单模式”，就可轻松赚取外快。无押金，无担保。\n\n", 12, getResources().getColor(R.color.font_color_light));
        textParser.parse(tvDesc);
        btnNext.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, EmpStepTwoActivity.class));
                // Uses the same slide pair as finish(), so forward and back navigation animate
                // alike.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Overridden so that every way of closing the screen, including the back button in the title
     * bar and the event handler, uses the slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread, so calling finish() here is allowed even if the event was posted
     * from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmpApplyEvent(EmpApplyEvent event) {
        // Any non-null EmpApplyEvent closes the screen, since the event carries no data that is
        // checked.
        if (event != null) {
            EmpStepOneActivity.this.finish();
        }
    }
}
