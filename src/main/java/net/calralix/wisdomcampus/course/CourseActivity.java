/*
 * Shows the user's weekly timetable. Every course stored through CourseManager is loaded into list
 * and drawn by CourseTableView. Tapping a cell finds the course in that same list by period and
 * day and shows it in a detail dialog. The title bar's right icon opens a two-item popup whose
 * second item starts CourseAddActivity under REQUEST_CODE; a Course returned under RESULT_CODE is
 * appended to list and the table is redrawn. A 25-week picker and a horizontal strip of week
 * numbers 1 to 25 are also built. initViews must run before initEvents, because initEvents
 * attaches listeners to the views it finds.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.orhanobut.logger.Logger;
import com.xyzlf.poplib.PopCommon;
import com.xyzlf.poplib.PopModel;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;
import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.HorizontalListView;

/**
 * 个人课表
 */
public class CourseActivity extends BaseActivity implements CourseTableView.OnCourseItemClickListener{
    //启动、关闭页面标识
    public static final String RESULT_KEY = "CourseActivity_KEY";
    /**
     * Sent to CourseAddActivity as an extra, and also the result code onActivityResult requires
     * before it reads a returned course.
     */
    public static final int RESULT_CODE = 1;
    /**
     * Tags the startActivityForResult call so onActivityResult can tell this screen's request
     * apart from others.
     */
    public static final int REQUEST_CODE = 2;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private RelativeLayout mViewSelectWeek;
    private CourseTableView mCourseTableView;

    /**
     * Course cache shared by the table and the click lookup. initEvents replaces it with the
     * stored courses, onActivityResult appends to it, and onCourseItemClick searches it.
     */
    List<Course> list = new ArrayList<>();
    private Context mContext;
    private RelativeLayout mSelectView;
    private HorizontalListView horizontalListview;
    private HorizontalAdapter horizontalAdapter;
    /**
     * Backs HorizontalAdapter directly, so the strip shows whatever this list holds.
     */
    List<String> weeksAll = new ArrayList<>();

    private PromptDialog promptDialog;

    /**
     * 是否展示选择框(默认关闭)
     */
    private  boolean showSelectView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        initViews();
        initParams();
        initEvents();
    }



    private void initViews() {
        mCourseTableView = (CourseTableView) findViewById(R.id.course_table_view);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mViewSelectWeek = (RelativeLayout) findViewById(R.id.view_select_week);
        mSelectView = (RelativeLayout) findViewById(R.id.select_view);
        horizontalListview = (HorizontalListView) findViewById(R.id.h_listview);
    }

    private void initParams() {
        mContext = this;
        promptDialog = new PromptDialog(this);
    }

    private void initEvents() {
        mCourseTableView.setOnCourseItemClickListener(this);
        mIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //后退到主页面
                finish();
            }
        });
        mIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开Pop选择方式导入或手动导入
                showItemPop(v);
            }
        });

        mViewSelectWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择周次(目前默认固定周次)
                List<String> data = new ArrayList<String>();
                // Builds labels for weeks 1 to 25; index i becomes week i+1.
                for (int i = 0; i < 25; i++) {
                    data.add("第 " + (i+1) + " 周");
                }
                if (data.size() > 0) {
                    OptionPicker picker = new OptionPicker(CourseActivity.this,data);
                    picker.setCanceledOnTouchOutside(false);
                    picker.setDividerRatio(1.0F);
                    // Opens the picker on the first week, whatever week was picked before.
                    picker.setSelectedIndex(0);
                    picker.setCycleDisable(true);
                    picker.setTextSize(16);
                    picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int position, String item) {
                            // TODO 选择周次处理回调
                        }
                    });
                    picker.show();
                }
            }
        });

        // Reloads every stored course, then redraws the table from the full list rather than from
        // single added courses.
        list =  CourseManager.getInstance().queryAll();
        mCourseTableView.updateCourseViews(list);

        //水平scrollview周次
        for (int i = 0; i < 25; i++){
            weeksAll.add(""+(i+1));
        }
        horizontalAdapter = new HorizontalAdapter(weeksAll);
        horizontalListview.setAdapter(horizontalAdapter);
        //点击水平滚动条切换下方课表
        horizontalListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //TODO 切换周次  显示logger
                Logger.i("click "+"第 "+weeksAll.get(position)+" 周");
            }
        });
    }

    /*
     * 点击课程弹框显示课程详情
     * */
    @Override
    public void onCourseItemClick(TextView textView, int position, int day, String courseName) {
        // Logs the tapped cell's text and coordinates before building the detail dialog.
        Logger.i(textView.getText().toString()+","+position+","+day+","+courseName);
        MaterialDialog mMaterialDialog = new MaterialDialog(CourseActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog supplies the container through
        // setContentView.
        View view = layoutInflater.inflate(R.layout.item_course_show,null,false);

        TextView text_view_course_name= (TextView) view.findViewById(R.id.course_name);
        //地点
        TextView text_view_address = (TextView) view.findViewById(R.id.addr);
        //节数
        TextView text_view_period= (TextView) view.findViewById(R.id.period);
        //老师
        TextView text_view_teacher= (TextView) view.findViewById(R.id.teacher);

        Course course = null;
        // The loop runs over every course with no break, so if two courses share the same period
        // and day, the later one in list is shown.
        for (Course course1:list) {
            // Matches the stored period (saved 1-based by CourseAddActivity) against the position
            // the table view reports.
            if(course1.getPeriod()==position&&course1.getDay()==day){
                course = course1;
            }
        }
        // With no match, the dialog still opens, showing the layout's default texts.
        if (course != null) {
            // Null fields are shown as empty text.
            text_view_course_name.setText(course.getName()==null?"":course.getName());
            text_view_address.setText(course.getClassRoomName()==null?"":course.getClassRoomName());
            text_view_period.setText("第 "+course.getPeriod()+" 节");
            text_view_teacher.setText(course.getTeacher()==null?"":course.getTeacher());
        }
        mMaterialDialog.setContentView(view)
                .setCanceledOnTouchOutside(true)
                .show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request and result codes must match, so any other result is ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE){
            //接收CourseAddActivity intent跳转传值处理
            Course course = (Course) data.getSerializableExtra(RESULT_KEY);
             // Appends to the in-memory list only, then redraws the table from the whole list.
             list.add(course);
            mCourseTableView.updateCourseViews(list);
        }
    }
    /*
    * 弹出一键导入或手动添加Pop
    * */
    private void showItemPop(View v) {
        int[] location = new int[2];
        // Screen coordinates of the tapped icon anchor the popup.
        v.getLocationOnScreen(location);
        // A 15dp horizontal offset converted to pixels for the current screen density.
        int offsetX = CustomTitlebar.dp2px(getApplicationContext(), 15f);
        // Places the popup's top at the icon's bottom edge, e.g. an icon at y=60 with height 48
        // gives 108.
        int y = location[1] + v.getHeight();
        PopModel popModel1 = new PopModel();
        popModel1.setItemDesc("一键导入");
        PopModel popModel2 = new PopModel();
        popModel2.setItemDesc("手动添加");
        List<PopModel> items = new ArrayList<PopModel>();
        items.add(popModel1);
        items.add(popModel2);
        PopCommon popCommon = new PopCommon(this, items, new PopCommon.OnPopCommonListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order the items were added: 0 is one-click import, 1 is
                // manual add.
                switch (position) {
                    case 0:
                        //TODO 一键导入
                        promptDialog.showInfo("暂不支持一键导入");
                        break;
                    case 1:
                        //手动添加
                        Intent intent = new Intent(mContext,CourseAddActivity.class);
                        // Passes this screen's key and code so the add screen knows which
                        // identifiers to reply with.
                        intent.putExtra(CourseAddActivity.RESULT_KEY, CourseActivity.RESULT_KEY);//跳转业务页面标识
                        intent.putExtra(CourseAddActivity.RESULT_CODE, CourseActivity.RESULT_CODE);//跳转业务页面标识
                        startActivityForResult(intent, CourseActivity.REQUEST_CODE);
                        break;
                }
            }

        });
        popCommon.showPop(v, offsetX, y);
    }

    /**
     * Holds a reference to the given list, not a copy, so changes to weeksAll show up after a data
     * refresh.
     */
    class HorizontalAdapter extends BaseAdapter {
        private  List<String> weeks;

        public HorizontalAdapter(List<String> weeks) {
            this.weeks = weeks;
        }

        @Override
        public int getCount() {
            return weeks.size();
        }

        @Override
        public Object getItem(int i) {
            return weeks.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view means no recycled row is available, so a row is inflated and its
            // TextView cached in a tag; recycled rows reuse the cached holder instead of calling
            // findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_week, null, false);
                holder.weekNo = (TextView) view.findViewById(R.id.week_no);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String week = weeks.get(i);
            holder.weekNo.setText(week);
            return view;
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        class ViewHolder{
            TextView weekNo;
        }

    }
}
