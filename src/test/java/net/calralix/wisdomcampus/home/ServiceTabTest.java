/*
 * Checks the service tab (服务) of the school bar. The first test uses layout 2, where
 * ServiceHomeFragment shows school, study and life grids. The school grid holds only the school's
 * own functions, and each grid opens its screen. The second test uses layout 1, whose service
 * fragment is a list of titled grids searched by Ui.openService. It imports a timetable first so
 * the course screen has a lesson to show.
 */
package net.calralix.wisdomcampus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.LostListActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.OrderPayActivity;
import net.calralix.wisdomcampus.campus.TimetableTest;
import net.calralix.wisdomcampus.course.CourseActivity;
import net.calralix.wisdomcampus.fragments.ServiceHomeFragment;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.survey.SurveyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service tab ("服务") of the school bar. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    @Test
    public void serviceTabListsTheSchoolsStudyAndLifeServicesAndOpensThem() {
        Main2Activity main = Ui.main(2);
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(1);
        Ui.settle();
        // The tab is found by fragment class, because its view is not reached through the
        // activity's own ids.
        View service = Ui.fragmentView(main, ServiceHomeFragment.class);

        AdapterView<?> school = service.findViewById(R.id.custom_grid_view_school_service);
        List<String> schoolRows = Ui.rows(school);
        assertTrue(schoolRows.toString(), schoolRows.contains("空教室") && schoolRows.contains("通知公告"));
        // 校园地图 is not one of this school's functions, so the school grid must leave it out.
        assertFalse(schoolRows.toString(), schoolRows.contains("校园地图"));
        AdapterView<?> study = service.findViewById(R.id.custom_grid_view_study_service);
        AdapterView<?> life = service.findViewById(R.id.custom_grid_view_life_service);
        assertEquals("[课程表, 云笔记]", Ui.rows(study).toString());
        assertEquals("[失物招领, 调查问卷]", Ui.rows(life).toString());

        Ui.clickItem(school, "通知公告");
        assertTrue(AppDriver.followStarted(5000) instanceof NotificationListActivity);
        Ui.clickItem(study, "云笔记");
        assertTrue(AppDriver.followStarted(5000) instanceof NoteFolderActivity);
        Ui.clickItem(life, "调查问卷");
        assertTrue(AppDriver.followStarted(5000) instanceof SurveyActivity);
    }

    /** TAB_INDEX 1's 服务 tab: the school's functions and the app's own open their screens. */
    @Test
    public void serviceTabOfTheFirstHomeOpensTimetableNotesLostAndFoundAndOrders() {
        // Imports a timetable through the timetable test's own steps, so the course screen opened
        // below has a lesson to show.
        TimetableTest.importTimetable(TimetableTest.openTimetable());
        Main2Activity main = AppDriver.main(1);
        ListView service = AppDriver.tab(main, "服务").getView().findViewById(R.id.list_view_service);
        // Row 0 of the service list carries the school's banners, ahead of the titled grids.
        assertNotNull(AppDriver.row(service, 0).findViewById(R.id.banner_service));   // the school's banners

        // Ui.openService finds the row whose grid is titled 学校服务, clicks the named entry, and
        // returns the activity that click started.
        Activity course = Ui.openService(main, "学校服务", "课表管理");
        assertTrue(course instanceof CourseActivity);
        // A course cell's text joins the course and the room with a newline, as in "数据结构\n二教101".
        assertTrue(Ui.texts(course.findViewById(R.id.course_table_view)).contains("数据结构\n二教101"));
        assertTrue(Ui.openService(main, "学校服务", "学习云笔记") instanceof NoteFolderActivity);
        Activity orders = Ui.openService(main, "学校服务", "订单查看");
        assertTrue(orders instanceof OrderPayActivity);
        assertTrue(AppDriver.visibleTexts(orders).contains("订单号：RD2018061000001"));
        // the school's own 失物招领 is the home page's native entry, which this tab does not open
        assertTrue(Ui.openService(main, "生活服务", "失物招领") instanceof LostListActivity);
    }
}
