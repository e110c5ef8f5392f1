/*
 * Collects one course from the user (name, room, teacher, weekday and a start-to-end period
 * range), checks it, saves it through CourseManager, posts a CourseEvent on the default EventBus
 * and closes. Intent extras may preselect the weekday (GET_DAY, 1-based, 0 for none) and the start
 * period (GET_PERIOD, a 0-based index). initParams reads them before initEvents, so loadDay and
 * loadPeriod can show these defaults. The fields selectDay, period and spNo carry the chosen
 * values: the pickers overwrite them and the save handler reads them.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DoublePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.model.event.CourseEvent;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加课表
 */
public class CourseAddActivity extends BaseActivity{
    //启动、关闭页面标识
    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_CODE = "RESULT_CODE";
    public static final String GET_DAY = "GET_DAY";
    public static final String GET_PERIOD = "GET_PERIOD";
    private CustomTitlebar mCustomTitleBar;
    private EditText mTextViewNameValue;
    private EditText mTextViewAddressValue;
    private RelativeLayout mViewDay;
    private TextView mTextViewDayValue;
    private RelativeLayout mViewPeriod;
    private TextView mTextViewPeriodValue;
    private EditText mTextViewTeacherValue;
    /**
     * 星期几
     */
    private int selectDay = 0;
    /**
     * 上课节数
     */
    private int period;
    /**
     * Number of periods the course spans, computed from the picked start and end.
     */
    private int spNo;
    private Context mContext;
    private int resultCode;
    private String resultKey;
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_add);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mTextViewNameValue = (EditText) findViewById(R.id.text_view_name_value);
        mTextViewAddressValue = (EditText) findViewById(R.id.text_view_address_value);
        mViewDay = (RelativeLayout) findViewById(R.id.view_day);
        mTextViewDayValue = (TextView) findViewById(R.id.text_view_day_value);
        mViewPeriod = (RelativeLayout) findViewById(R.id.view_period);
        mTextViewPeriodValue = (TextView) findViewById(R.id.text_view_period_value);
        mTextViewTeacherValue = (EditText) findViewById(R.id.text_view_teacher_value);
    }

    private void initParams() {
        promptDialog = new PromptDialog(this);
        mContext = this;
        // Falls back to CourseActivity.RESULT_CODE when the caller passed no code.
        resultCode = getIntent().getIntExtra(RESULT_CODE,CourseActivity.RESULT_CODE);
        resultKey = getIntent().getStringExtra(RESULT_KEY);
        // Missing extras give 0, which means no weekday and the first period.
        selectDay = getIntent().getIntExtra(GET_DAY,0);
        period =  getIntent().getIntExtra(GET_PERIOD,0);

    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        //返回跳转
                        finish();
                        break;
                    case R.id.tv_right:
                        // Each check shows a prompt and breaks out of the switch, so nothing is
                        // saved until every check passes. They run in order: name, day text,
                        // period text, day value, then span.
                        if(StringUtils.isNullOrEmpty(mTextViewNameValue.getText().toString().trim())){
                            promptDialog.showInfo("课程名字不能为空");
                            break;
                        }
                        if(StringUtils.isNullOrEmpty(mTextViewDayValue.getText().toString().trim())){
                            promptDialog.showInfo("上课日期不能为空。");
                            break;
                        }
                        if(StringUtils.isNullOrEmpty(mTextViewPeriodValue.getText().toString().trim())){
                            promptDialog.showInfo("上课节数不能为空。");
                            break;
                        }
                        // Checks the stored value as well as the label, since saving uses
                        // selectDay, not the text.
                        if(selectDay==0){
                            promptDialog.showInfo("上课日期不能为空。");
                            break;
                        }
                        //结束节次早于开始节次
                        if(spNo<1){
                            promptDialog.showInfo("至少选择一节课");
                            break;
                        }
                        Course course = new Course();
                        // Description is the name followed by the room in parentheses, e.g.
                        // "Math(A101)".
                        course.setDes(mTextViewNameValue.getText().toString().trim()+"("+mTextViewAddressValue.getText().toString().trim()+")");
                        course.setDay(selectDay);
                        course.setSpanNum(spNo);
                        // Stored 1-based, so index 0 is saved as period 1; CourseActivity's lookup
                        // compares against this value.
                        course.setPeriod(period+1);
                        course.setName(mTextViewNameValue.getText().toString().trim());
                        course.setTeacher(mTextViewTeacherValue.getText().toString().trim());
                        course.setClassRoomName(mTextViewAddressValue.getText().toString().trim());
                        course.setUserId(LoginCheck.getLoginedUser().getServiceId());

                        // Save, then event, then keyboard hide, then finish. The event carries the
                        // same object that was just saved.
                        CourseManager.getInstance().save(course);
                        //发送课程事件
                        EventBus.getDefault().post(new CourseEvent(1,course));
                        //保存课程成功后-隐藏键盘
                        KeyBoardUtils.closeKeybord(mTextViewTeacherValue, getApplicationContext());

                        finish();
                        break;
                }
            }
        });

        loadDay();

        loadPeriod();
    }

    /*
    * 上课开始时间结束时间
    * */
    private void loadPeriod() {
        final ArrayList<String> firstData = new ArrayList<String>();
        firstData.add("第一节");
        firstData.add("第二节");
        firstData.add("第三节");
        firstData.add("第四节");
        firstData.add("第五节");
        firstData.add("第六节");
        firstData.add("第七节");
        firstData.add("第八节");
        firstData.add("第九节");
        firstData.add("第十节");
        firstData.add("第十一节");
        firstData.add("第十二节");
        final ArrayList<String> secondData = new ArrayList<String>();
        secondData.add("到第一节");
        secondData.add("到第二节");
        secondData.add("到第三节");
        secondData.add("到第四节");
        secondData.add("到第五节");
        secondData.add("到第六节");
        secondData.add("到第七节");
        secondData.add("到第八节");
        secondData.add("到第九节");
        secondData.add("到第十节");
        secondData.add("到第十一节");
        secondData.add("到第十二节");
        //最后一节只能选单节课
        if (period == 11) {
            spNo = 1;
        } else {
            spNo = 2;
        }
        // Default label covers the start period and the one after it, e.g. period 3 shows the
        // fourth through the fifth period with spNo 2; period 11 shows the twelfth alone.
        mTextViewPeriodValue.setText(firstData.get(period) + secondData.get(period == 11 ? period : period + 1));
        mViewPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoublePicker picker = new DoublePicker(CourseAddActivity.this,
                        firstData, secondData);
                picker.setDividerVisible(true);
                //默认选中当前节次及其下一节
                picker.setSelectedIndex(period,period==11?period:(1+period));
                picker.setOnPickListener(new DoublePicker.OnPickListener() {
                    @Override
                    public void onPicked(int firstLevel, int secondLevel) {
                        Logger.i(firstData.get(firstLevel) + " " +
                                secondData.get(secondLevel));
                        // Inclusive span, e.g. start index 2 and end index 4 gives 3 periods.
                        spNo = secondLevel - firstLevel + 1;
                        // The start index is saved even when the range is reversed; the save check
                        // on spNo rejects that case later.
                        period = firstLevel;
                        mTextViewPeriodValue.setText(firstData.get(firstLevel) + secondData.get(secondLevel));
                    }
                });
                picker.show();
            }
        });

    }

    /*
    * 上课日期-星期几
    * */
    private void loadDay() {
        final String[] strs = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // Created once and reused on every click; the listener is replaced each time it opens.
        final OptionPicker picker = new OptionPicker(this, strs);
        //取当前星期
        if (selectDay > 0) {
            // selectDay is 1-based, so 7 maps to strs[6], the last label.
            mTextViewDayValue.setText(strs[selectDay-1]);
        }
        mViewDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.setCanceledOnTouchOutside(false);
                //selectDay从1开始, 选项下标从0开始
                picker.setSelectedIndex(selectDay > 0 ? selectDay - 1 : 0);
                picker.setCycleDisable(true);
                picker.setTextSize(16);
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int position, String item) {
                        Logger.i("index=" + position + ", item=" + item);
                        mTextViewDayValue.setText(item);
                        // Stores the 0-based picker position as a 1-based weekday, e.g. position 0
                        // becomes 1.
                        selectDay = (position+1);
                    }
                });
                picker.show();
            }
        });

    }

}
