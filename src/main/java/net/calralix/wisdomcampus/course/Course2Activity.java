/*
 * Shows the signed-in user's course table one week at a time, choosing the displayed week from the
 * term start time. On create it registers with EventBus, binds the views, stores the context,
 * prompt dialog and logged-in user, then wires the listeners and asks the server for the start
 * time. Whether that request succeeds or fails, initWeek sets currentWeek, selectWeek and the
 * odd/even type, queries CourseManager into mList, draws the table and builds the 20-week picker.
 * Picking a week, importing courses from the "more" popup and CourseEvent posts all update mList
 * and redraw the table, and import and CourseEvent also start CourseService.
 */
package net.calralix.wisdomcampus.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiang.android.indicatordialog.BaseAdapter;
import com.jiang.android.indicatordialog.BaseViewHolder;
import com.jiang.android.indicatordialog.IndicatorBuilder;
import com.jiang.android.indicatordialog.IndicatorDialog;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.course.adapter.WeekSelectAdapter;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.listener.OnMultiClickListener;
import net.calralix.wisdomcampus.model.ReturnMsg;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.CourseEvent;
import net.calralix.wisdomcampus.service.CourseService;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Course2Activity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.iv_right)
    ImageView ivMore;
    @BindView(R.id.rv_weeks)
    RecyclerView rvWeeks;
    @BindView(R.id.layout_course)
    CourseTableLayoutImpl layoutCourse;
    @BindView(R.id.rl_select_week)
    RelativeLayout rlSelectWeek;
    private Context context;
    private PromptDialog promptDialog;
    private User user;
    /**
     * Courses currently drawn in layoutCourse; replaced on each week query and import, appended to
     * by CourseEvent.
     */
    List<Course> mList;
    /**
     * Week parity passed to queries and CourseService: 1 for an odd week, 2 for an even week, 0
     * until initWeek first runs.
     */
    int type = 0;
    /**
     * Week computed from the term start time; the table is told whether the shown week equals this
     * one.
     */
    private int currentWeek = 1;
    /**
     * Week currently shown and highlighted in the title; starts equal to currentWeek and changes
     * when a picker item is clicked.
     */
    private int selectWeek = 1;
    /**
     * Labels for the "more" popup, index-aligned with mICons; position 0 is import and 1 is
     * settings.
     */
    private List<String> mNames = new ArrayList<>();
    private List<Integer> mICons = new ArrayList<>();
    /**
     * Kept as a field so the popup's item click handler can dismiss it.
     */
    IndicatorDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so CourseEvent posts reach this instance; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_course2);
        // Fills the @BindView fields, which must happen before initEvents attaches listeners to
        // them.
        ButterKnife.bind(this);
        // Runs before initEvents because the start-time callbacks read context and user.
        initParams();
        initEvents();
    }

    private void initEvents() {
        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });

        ivMore.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clickMore(v);
            }
        });

        rlSelectWeek.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Toggles the picker; the arrow image follows its visibility so the two always
                // agree.
                if (rvWeeks.getVisibility() == View.VISIBLE) {
                    rvWeeks.setVisibility(View.GONE);
                    ivArrow.setImageResource(R.mipmap.eglass_arrow_down);
                } else if (rvWeeks.getVisibility() == View.GONE) {
                    rvWeeks.setVisibility(View.VISIBLE);
                    ivArrow.setImageResource(R.mipmap.eglass_arrow_up);
                    // Brings an earlier week into view so the selected one is not at the edge,
                    // e.g. week 10 scrolls to index 7 (week 8); weeks 1 to 3 need no scroll.
                    if (selectWeek > 3) {
                        rvWeeks.smoothScrollToPosition(selectWeek - 3);
                    }
                }
            }
        });

        // The table and the week picker are filled only when this request ends, from either
        // callback, via initWeek.
        loadStartDate();
    }

    /**
     * Rebuilds the picker with fixed labels "1" to "20"; scroolPosition (the current week) goes to
     * the adapter and startTime is captured for the click handler.
     */
    private void loadRvWeeks(int scroolPosition, final String startTime) {
        List<String> weekList = new ArrayList<>(20);
        for (int i = 1; i <= 20; i++) {
            weekList.add("" + i);
        }
        //初始化LayoutManager（参数一为Context，参数二位int类型，代表这里是水平滚动列表。要是垂直滚动列表则为VERTICAL，参数三为列表逆序。）
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        //为RecyclerView指定LayoutManager
        rvWeeks.setLayoutManager(mLayoutManager);
        // A new adapter is created on every call, so each initWeek replaces the picker's previous
        // contents.
        final WeekSelectAdapter adapter = new WeekSelectAdapter(weekList, context, scroolPosition);
        ((DefaultItemAnimator) rvWeeks.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.bindToRecyclerView(rvWeeks);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int i) {
                // Adapter positions are zero-based, so position 4 selects week 5, which is odd and
                // gives type 1.
                selectWeek = i + 1;
                tvTitle.setText(String.format("课程表(第%s周)", selectWeek));
                rvWeeks.setVisibility(View.GONE);
                ivArrow.setImageResource(R.mipmap.eglass_arrow_down);
                if (selectWeek % 2 == 0) {
                    type = 2;//双周
                } else {
                    type = 1;//单周
                }

                //查询数据库数据
                mList = CourseManager.getInstance().queryByWeek(user.getServiceId(),
                        selectWeek, 0, type);
                // The last argument is true only when the picked week is the computed current
                // week.
                layoutCourse.initData(Course2Activity.this, selectWeek, startTime,
                        currentWeek == selectWeek);
                layoutCourse.setData(mList);
            }
        });
    }

    /**
     * 加载开学时间
     */
    private void loadStartDate() {
        //请求网络直接,获取学校开学时间
        String timestamp = System.currentTimeMillis() + "";
        // The token is read twice: encrypted for the accessToken parameter and used raw inside the
        // signature below.
        String accessToken = SessionManager.getInstance().getAccessToken();
        //2.参数需要加密
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        //3.生成签名
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance()
                .getAccessToken() + "YOUR_SIGN_KEY");
        // JSON built by hand; the school id is written unquoted, so schoolId 12 gives
        // {"schoolId":12}.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"schoolId\":" + LoginCheck.getLoginedUser().getSchoolId());
        builder.append("}");
        String params = builder.toString();
        Logger.i("未加密params：" + params);
        // Encrypted the same way as the token, with each '%' replaced by '-'.
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        //查询开学时间
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/app-server/zhxyapp/lessonTable/termTime/get")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Read or parse failures become null, which onResponse treats like an
                        // unsuccessful reply.
                        try {
                            String backInfo = response.body().string();
                            ReturnMsg result = new Gson().fromJson(backInfo, ReturnMsg.class);
                            Logger.i("初始化请求返回值：" + backInfo);
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Falls back to the start time cached for this school, or "" if none was
                        // ever cached, which makes initWeek use week 1.
                        String startTime = SharedPreferenceUtils.getString(context,
                                "FILE_START_TIME_" + user.getSchoolId(),
                                "ST_TIME", "");
                        initWeek(startTime);
                    }

                    @Override
                    public void onResponse(Object result, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) result;
                        if (returnMsg != null && returnMsg.success) {//成功返回
                            String startTime = returnMsg.data;
                            // Caches the start time under a per-school file so later failures can
                            // still compute the week.
                            SharedPreferenceUtils.putString(context,
                                    "FILE_START_TIME_" + user.getSchoolId(),
                                    "ST_TIME", startTime);
                            //显示当前周
                            initWeek(startTime);
                        } else {//失败返回
                            String startTime = SharedPreferenceUtils.getString(context,
                                    "FILE_START_TIME_" + user.getSchoolId(),
                                    "ST_TIME", "");
                            initWeek(startTime);
                        }
                    }
                });
    }

    private void initWeek(String startTime) {
        int week = 1;
        // An empty or null start time keeps week 1; otherwise DateUtils.calWeeks supplies the
        // week.
        if (!StringUtils.isNullOrEmpty(startTime)) {
            week = DateUtils.calWeeks(startTime);
        }
        selectWeek = week;
        currentWeek = week;
        tvTitle.setText(String.format("课程表(第%s周)", week));
        // Parity drives both the query and CourseService, e.g. week 6 gives type 2 and week 7
        // gives type 1.
        if (week % 2 == 0) {
            type = 2;//双周
        } else {
            type = 1;//单周
        }
        mList = CourseManager.getInstance().queryByWeek(user.getServiceId(), week, 0, type);
        // Both weeks were just set equal, so the table is always told here that it shows the
        // current week.
        layoutCourse.initData(this, week, startTime, currentWeek == selectWeek);
        layoutCourse.setData(mList);
        // Builds the picker after the week is known so it can mark that week.
        loadRvWeeks(week, startTime);
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        context = this;
        promptDialog = new PromptDialog(this);
        user = LoginCheck.getLoginedUser();
    }

    /**
     * 导入课程
     */
    private void importCourse() {
        // The loading prompt stays up until one of the callbacks replaces it with success or
        // error.
        promptDialog.showLoading("正在导入...");
        String timestamp = System.currentTimeMillis() + "";
        String accessToken = SessionManager.getInstance().getAccessToken();
        //2.参数需要加密
        accessToken = PasswordEncryptor.encrypt(accessToken).replaceAll("%", "-");
        //3.生成签名
        String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance()
                .getAccessToken() + "YOUR_SIGN_KEY");
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Unlike the start-time request, the user's service id is written as a quoted JSON string.
        builder.append("\"id\":\"" + user.getServiceId() + "\"");
        builder.append("}");
        String params = builder.toString();
        Logger.i("未加密params：" + params);
        params = PasswordEncryptor.encrypt(params).replaceAll("%", "-");
        //导入课程
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/app-server/zhxyapp/lessonTable/stu/get")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        try {
                            String backInfo = response.body().string();
                            ReturnMsg result = new Gson().fromJson(backInfo, ReturnMsg.class);
                            Logger.i("导入课程请求返回值：" + backInfo);
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        promptDialog.showError("导入失败");
                    }

                    @Override
                    public void onResponse(Object result, int id) {
                        ReturnMsg returnMsg = (ReturnMsg) result;
                        if (returnMsg != null && returnMsg.success) {//成功返回
                            Gson gson = new Gson();
                            // The reply's data field is itself a JSON array string, parsed here
                            // into Course objects.
                            List<Course> courseList = gson.fromJson(returnMsg.data, new
                                    TypeToken<List<Course>>() {
                                    }.getType());
                            // A null or empty list leaves stored courses and the table untouched,
                            // yet still reports success below.
                            if (courseList != null && courseList.size() > 0) {
                                // Sets the user id on each course object in place, so courseList
                                // itself now carries it.
                                appendUserId(courseList);
                                // Must come before deleteAll, because it reads the user's stored
                                // courses to send to CourseService with flag 2.
                                deleteAlertNotification();
                                CourseManager.getInstance().deleteAll();
                                CourseManager.getInstance().saveOrUpdate(courseList);
                                if (mList != null) {
                                    mList.clear();
                                } else {
                                    mList = new ArrayList<>();
                                }
                                //刷新当前页面
                                mList = CourseManager.getInstance().queryByWeek(user.getServiceId(), selectWeek, 0, type);
                                layoutCourse.setData(mList);
                                //设置开课提醒
                                Intent intent = new Intent(context, CourseService.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CourseService.COURSE_LIST",
                                        (Serializable) courseList);
                                intent.putExtra("CourseService.STR_COURSE_REMIND", 1);
                                intent.putExtra("CourseService.WEEK_TYPE", type);
                                intent.putExtras(bundle);
                                context.startService(intent);
                            }
                            promptDialog.showSuccess("导入成功");
                        } else {//失败返回
                            promptDialog.showError("导入失败");
                        }
                    }
                });
    }


    /**
     * 追加UserId
     *
     * @param courseList
     */
    private List<Course> appendUserId(List<Course> courseList) {
        // Returns a new list holding the same objects; with no logged-in user they are copied
        // unchanged.
        List<Course> result = new ArrayList<>();
        User user = LoginCheck.getLoginedUser();
        if (user != null) {
            for (Course course : courseList
                    ) {
                course.setUserId(user.getServiceId());
                result.add(course);
            }
        } else {
            result.addAll(courseList);
        }
        return result;
    }

    /**
     * 删除所有课程开课提醒
     */
    private void deleteAlertNotification() {
        //删除开课提醒
        List<Course> mList = CourseManager.getInstance().queryByUserId(user.getServiceId());
        Intent intent = new Intent(context, CourseService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CourseService.COURSE_LIST", (Serializable) mList);
        // Flag 2, with no week type, distinguishes this request from the flag 1 requests sent
        // after import or an added course.
        intent.putExtra("CourseService.STR_COURSE_REMIND", 2);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because the handler updates the table view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CourseEvent(CourseEvent event) {
        // Only status 1 is handled; other statuses and null events are ignored.
        if (event != null && 1 == event.getStatus()) {
            Course course = event.getCourse();
            if (course != null) {
                // Appended to the list drawn for the week currently shown and redrawn at once.
                mList.add(course);
                layoutCourse.setData(mList);
                Logger.i("添加课程成功：" + event.getStatus() + "," + mList.size());
                //设置开课提醒
                List<Course> courseList = new ArrayList<>();
                courseList.add(course);
                Intent intent = new Intent(context, CourseService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CourseService.COURSE_LIST", (Serializable) courseList);
                intent.putExtra("CourseService.STR_COURSE_REMIND", 1);
                intent.putExtra("CourseService.WEEK_TYPE", type);
                intent.putExtras(bundle);
                context.startService(intent);
            } else {
                Logger.i("添加课程失败：" + event.getStatus() + "," + mList.size());
            }
        }
    }

    /**
     * 点击更多
     *
     * @param v
     */
    private void clickMore(View v) {
        // Cleared and refilled so repeated opens do not grow the lists; the order fixes position 0
        // as import and 1 as settings.
        mNames.clear();
        mICons.clear();
        mNames.add("导入课表");
        mICons.add(R.mipmap.course_import);
        mNames.add("设置");
        mICons.add(R.mipmap.course_settings);
        dialog = new IndicatorBuilder(this)
                .width(400)
                .height(-1)
                .ArrowDirection(12)
                .bgColor(Color.WHITE)
                .gravity(689)
                .ArrowRectage(0.9f)
                .radius(18)
                .layoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
                .adapter(new BaseAdapter() {
                    @Override
                    public void onBindView(BaseViewHolder holder, int position) {
                        TextView item_name = (TextView) holder.getView(R.id.item_name);
                        item_name.setText(mNames.get(position));
                        item_name.setCompoundDrawablesWithIntrinsicBounds(mICons.get
                                (position), 0, 0, 0);
                        // Hides the divider under the last item only.
                        if (position == mNames.size() - 1) {
                            holder.setVisibility(R.id.item_line, View.GONE);
                        } else {
                            holder.setVisibility(R.id.item_line, View.VISIBLE);
                        }
                    }

                    @Override
                    public int getLayoutID(int i) {
                        return R.layout.item_course_more;
                    }


                    @Override
                    public int getItemCount() {
                        return mNames.size();
                    }

                    @Override
                    public boolean clickable() {
                        return true;
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        super.onItemClick(view, position);
                        // Import only runs after the user confirms in the second dialog, because
                        // it overwrites the existing courses.
                        if (position == 0) {
                            new CircleDialog.Builder(Course2Activity.this)
                                    .setWidth(0.7f)
                                    .setText("导入课程会覆盖已有课程，是否导入？")
                                    .setPositive("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            importCourse();
                                        }
                                    }).configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textColor = Color.RED;
                                }
                            })
                                    .setNegative("取消", null)
                                    .setCancelable(true)
                                    .setCanceledOnTouchOutside(true)
                                    .show();
                        }
                        if (position == 1) {
                            context.startActivity(new Intent(context, CourseSettingsActivity.class));
                        }
                        // Dismisses the popup for either item; the confirm dialog has already been
                        // shown by then.
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(v);
    }
}
