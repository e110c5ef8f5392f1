/*
 * Checks the empty-classroom query reached from the home screen's school service grid. openQuery
 * opens the query screen, and choose fills in area, building, date and sections through their
 * pickers. query then opens the result screen and returns the texts of its pinned list, where each
 * floor title comes before that floor's rooms. The tests compare those lists for time slots where
 * seeded lessons occupy some rooms, and check that an incomplete or reversed selection starts no
 * result screen.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzActivity;
import net.calralix.wisdomcampus.activity.ClazzQueryActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.home.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Empty classrooms (home → 空教室): choose area, building, date and sections, get the free rooms. */
@RunWith(RobolectricTestRunner.class)
public class EmptyClassroomTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        // Every test here needs a logged-in user, so a refused login fails the setup.
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** Home → 空教室, with the areas and buildings loaded. */
    static ClazzQueryActivity openQuery() {
        // Ui here is the home package's helper, not the account one; the grid entry is found by
        // its label.
        Main2Activity main = Ui.main(1);
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.custom_grid_view_school_service), "空教室");
        Activity query = AppDriver.followStarted(5000);
        assertTrue(query instanceof ClazzQueryActivity);
        // Settling before returning gives the screen its loaded area and building lists, which
        // choose picks from by position.
        Ui.settle();
        return (ClazzQueryActivity) query;
    }

    /** Picks area, building (positions in their lists), the date and sections first..last (1-12). */
    static void choose(ClazzQueryActivity query, int area, int building, int year, int month, int day, int first, int last) {
        query.findViewById(R.id.view_school).performClick();
        Ui.pick(area);
        query.findViewById(R.id.view_building).performClick();
        Ui.pick(building);
        query.findViewById(R.id.view_date).performClick();
        Ui.idle(100);
        // The date view opens a DatePickerDialog, which the test sets directly and confirms with
        // its positive button. DatePicker months count from 0, so month 9 is passed as 8.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(100);
        query.findViewById(R.id.view_period).performClick();
        // Section numbers 1 to 12 map to picker positions 0 to 11, so sections 1-2 pick positions
        // 0 and 1.
        Ui.pick(first - 1, last - 1);
    }

    /** Query → the free rooms screen, its answer arrived; what its list shows (floor titles and rooms). */
    static List<String> query(ClazzQueryActivity query) {
        query.findViewById(R.id.query).performClick();
        Activity rooms = AppDriver.followStarted(5000);
        assertTrue(rooms instanceof ClazzActivity);
        // The result screen gets a short idle and a settle before its list is read.
        Ui.idle(150);
        Ui.settle();
        return Ui.visibleTexts(rooms.findViewById(R.id.pinned_view));
    }

    @Test
    public void theFreeRoomsOfABuildingAtThatTimeAreListedByFloor() {
        ClazzQueryActivity query = openQuery();
        // 本部校区 / 第一教学楼, Monday 21 September 2026 (week 3), sections 1-2
        choose(query, 0, 0, 2026, 9, 21, 1, 2);
        // Before querying, the query screen shows the chosen area, the building, the formatted
        // date and the section range in words.
        List<String> shown = AppDriver.visibleTexts(query);
        assertTrue(shown.toString(), shown.contains("本部校区") && shown.contains("第一教学楼")
                && shown.contains("2026-09-21") && shown.contains("第一节到第二节"));

        // Rooms are grouped under their floor titles, in order; the rooms busy in that slot are
        // absent.
        assertEquals("[1 楼, 一教103, 2 楼, 一教202, 3 楼, 一教301]", query(query).toString());
    }

    @Test
    public void aRoomIsBusyOnlyInItsLessonsWeeksAndOverlappingSections() {
        ClazzQueryActivity query = openQuery();
        // Thursday: 大学物理 in 一教102, sections 1-2, odd weeks only
        choose(query, 0, 0, 2026, 9, 24, 1, 2);
        // 一教102 is absent only from the first of these two Thursday queries, a week apart, which
        // matches its odd-weeks lesson.
        assertEquals("[1 楼, 一教101, 一教103, 2 楼, 一教201, 一教202, 3 楼, 一教301]", query(query).toString());
        choose(query, 0, 0, 2026, 10, 1, 1, 2);
        assertEquals("[1 楼, 一教101, 一教102, 一教103, 2 楼, 一教201, 一教202, 3 楼, 一教301]", query(query).toString());
        // Monday sections 3-4: 线性代数 (3-4) in 一教103 and 数学分析 (1-3) in 一教201
        choose(query, 0, 0, 2026, 9, 21, 3, 4);
        // 数学分析 runs into section 3, so both lessons overlap sections 3-4, and 一教103 and 一教201 are
        // missing; 一教101 and 一教102, busy in sections 1-2 of the same Monday, are free.
        assertEquals("[1 楼, 一教101, 一教102, 2 楼, 一教202, 3 楼, 一教301]", query(query).toString());
    }

    @Test
    public void aQueryNeedsABuildingAndSectionsInOrder() {
        ClazzQueryActivity query = openQuery();
        // Querying without a building shows a prompt.
        query.findViewById(R.id.query).performClick();
        assertTrue(AppDriver.visibleTexts(query).contains("请选择楼号"));

        query.findViewById(R.id.view_period).performClick();
        // Picking sections 5 to 2, a reversed range, is refused with a toast and leaves the
        // section label empty; no activity starts within 200.
        Ui.pick(4, 1);
        assertEquals("请选择正确的节数", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) query.findViewById(R.id.tv_period_value)).getText().toString());
        assertTrue(AppDriver.followStarted(200) == null);
    }
}
