/*
 * Shows and edits a user's course reminder settings: three switches (notify, sound, vibrate) and a
 * lead time of 0 to 59 minutes. Each setting is written to a per-user shared-preferences file as
 * soon as it changes. onCreate must bind the views, then load the context and the logged-in user,
 * then wire events that read the stored values and attach the listeners. The picked lead time is
 * tracked against the value loaded at start. When the user leaves through the title-bar back icon
 * or the back key, a changed lead time makes the screen send the user's full course list to
 * CourseService twice before it finishes.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.suke.widget.SwitchButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class CourseSettingsActivity extends BaseActivity {
    private Context context;

    //用户
    private User user;

    /**
     * originalMin keeps the lead time as loaded when the screen opened, and laterMin keeps the
     * latest picked value; finishThiePage compares the two to decide whether reminders must be
     * restarted.
     */
    private String originalMin;
    private String laterMin;

    //控件
    private CustomTitlebar customTitleBar;
    private SwitchButton switchNotify;
    private SwitchButton switchSound;
    private SwitchButton switchVibrate;
    private RelativeLayout viewTime;
    private TextView timeNotify;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_settings);

        // initViews must run before initEvents, which reads and wires the views, and initParams
        // must too, since initEvents needs context and user for every preference key.
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);

        switchNotify = (SwitchButton) findViewById(R.id.switch_notify);
        switchSound = (SwitchButton) findViewById(R.id.switch_sound);
        switchVibrate = (SwitchButton) findViewById(R.id.switch_vibrate);

        viewTime = (RelativeLayout) findViewById(R.id.view_time);

        timeNotify = (TextView) findViewById(R.id.time_notify);
    }


    private void initParams() {
        context = this;
        user = LoginCheck.getLoginedUser();
    }

    private void initEvents() {
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    //记得结束此活动
                    finishThiePage();
                }
            }
        });

        // 总开关
        boolean flagNotify = SharedPreferenceUtils.getBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_NOTIFY", true);
        // Preferences sit in a file whose name ends with the user's service id, so each account
        // keeps its own settings; each switch reads true when nothing is stored yet.
        switchNotify.setChecked(flagNotify);
        boolean flagSound = SharedPreferenceUtils.getBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_SOUND", true);
        switchSound.setChecked(flagSound);
        boolean flagVibrate = SharedPreferenceUtils.getBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_VIBRATE", true);
        switchVibrate.setChecked(flagVibrate);
        final String timeValue = SharedPreferenceUtils.getString(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_TIME", "10");
        // Both copies start equal, so leaving without picking a time skips the reminder restart.
        originalMin = timeValue;
        laterMin = timeValue;
        timeNotify.setText("课前 " + timeValue + " 分钟");

        // Each switch writes its new state straight to preferences on change, and toggling a
        // switch does not restart the reminder service; only a lead-time change does that, at
        // exit.
        switchNotify.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferenceUtils.putBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_NOTIFY", isChecked);
            }
        });

        switchSound.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferenceUtils.putBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_SOUND", isChecked);
            }
        });

        switchVibrate.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferenceUtils.putBoolean(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_VIBRATE", isChecked);
            }
        });

        viewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> list = new ArrayList<>();
                // Options are the strings "0" to "59", so an item's index equals its minute value;
                // that lets setSelectedIndex take the parsed laterMin directly, and a stored "10"
                // preselects index 10.
                for (int i = 0; i < 60; i++) {
                    list.add(i + "");
                }
                OptionPicker picker = new OptionPicker(CourseSettingsActivity.this, list);
                picker.setCanceledOnTouchOutside(true);
                picker.setSelectedIndex(Integer.valueOf(laterMin));
                picker.setCycleDisable(false);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int index, String item) {
                        // A pick is saved at once and also recorded in laterMin, which the exit
                        // check compares with originalMin.
                        SharedPreferenceUtils.putString(context, "FILE_COURSE_SETTINGS_" + user.getServiceId(), "COURSE_SETTINGS_TIME", item);
                        laterMin = item;
                        timeNotify.setText("课前 " + item + " 分钟");
                    }
                });
                picker.show();
            }
        });
    }

    /**
     * 结束此页面前做的事情
     */
    private void finishThiePage() {

        // Only a changed lead time triggers the restart: the user's whole course list goes to
        // CourseService twice, first with remind code 2 and then with code 1 plus a week type, in
        // that order.
        if (!originalMin.equals(laterMin)) {

            List<Course> list = CourseManager.getInstance().queryByUserId(user.getServiceId());
            Intent addIntent = new Intent(context, CourseService.class);
            Bundle bundle = new Bundle();
            // The cast requires the list returned by queryByUserId to be Serializable at runtime,
            // otherwise it throws ClassCastException.
            bundle.putSerializable("CourseService.COURSE_LIST", (Serializable) list);
            addIntent.putExtra("CourseService.STR_COURSE_REMIND", 2);
            addIntent.putExtras(bundle);
            context.startService(addIntent);
            //提醒时间改变以后按新的时间重新开启服务
            int calWeek = DateUtils.calWeeks(SharedPreferenceUtils.getString(context, "FILE_START_TIME_" + user.getSchoolId(), "ST_TIME", ""));
            // Week parity picks the type: week 4 gives 2, week 3 gives 1.
            int weekType = calWeek % 2 == 0 ? 2 : 1;
            Intent addIntent2 = new Intent(context, CourseService.class);
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("CourseService.COURSE_LIST", (Serializable) list);
            addIntent2.putExtra("CourseService.STR_COURSE_REMIND", 1);
            addIntent2.putExtra("CourseService.WEEK_TYPE", weekType);
            addIntent2.putExtras(bundle2);
            context.startService(addIntent2);
        }
        // finish runs on every path, so this method is the single exit for both the title-bar back
        // icon and the hardware back key.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through finishThiePage so a changed lead time is also applied on
        // hardware back; other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThiePage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
