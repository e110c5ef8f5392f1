/*
 * Checks two rules the home tab depends on. The setUp here starts the server without logging in,
 * so the first test begins as a visitor. The visitor sees only the general banner and functions,
 * and a function needing login opens the login screen. Logging in then fills the school row on the
 * same home view. The second test logs in with an account whose school has no services of its own;
 * that school shows the general functions marked under construction, and they open nothing.
 */
package net.calralix.wisdomcampus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the home tab rests on: the login state and a school without its own services. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    @Test
    public void aVisitorSeesTheGeneralBannerAndFunctionsAndLoggingInBringsTheSchools() {
        // Ui.main stores TAB_INDEX 1 in shared preferences before building Main2Activity, so the
        // home fragment uses the first layout.
        Main2Activity main = Ui.main(1);
        View home = main.findViewById(R.id.fl_content);
        assertEquals(View.GONE, home.findViewById(R.id.rl_school).getVisibility());
        AdapterView<?> study = home.findViewById(R.id.dslv_study);
        assertEquals("[课程表, 云笔记]", Ui.rows(study).toString());

        // the general banner opens its page; a function for logged-in users sends a visitor to log in
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Activity page = AppDriver.followStarted(5000);
        assertTrue(page instanceof NotificationWebviewActivity);
        assertTrue(AppDriver.visibleTexts(page).contains("欢迎使用智慧校园"));
        // The shadow WebView only records the URL it was asked to load, so the test checks the URL
        // rather than the rendered page.
        assertEquals("http://www.campus.example/welcome.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        Ui.clickItem(study, "课程表");
        assertTrue(AppDriver.followStarted(5000) instanceof LoginActivity);

        // The test keeps its earlier home reference, so the school row and grid must update in
        // place after login, without the screen being rebuilt.
        assertTrue(AppDriver.login("13800000001", "123456"));
        Ui.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_school).getVisibility());
        assertEquals("[空教室, 通知公告, 第二课堂, 校园导览]",
                Ui.rows((AdapterView<?>) home.findViewById(R.id.custom_grid_view_school_service)).toString());
    }

    @Test
    public void aSchoolWithoutItsOwnServicesShowsTheGeneralOnesAsUnderConstruction() {
        // Logs in before the main screen is built, so the home layout is created with this school
        // already known.
        assertTrue(AppDriver.login("13900000003", "123456"));
        Main2Activity main = Ui.main(2);
        View home = main.findViewById(R.id.fl_content);

        assertEquals("校园服务（建设中）", ((TextView) home.findViewById(R.id.tv_header_school)).getText().toString());
        AdapterView<?> school = home.findViewById(R.id.cgv_header_school);
        assertEquals("[空教室, 通知公告]", Ui.rows(school).toString());
        assertTrue(Ui.visibleTexts(home).contains("新生报到须知"));

        Ui.clickItem(school, "空教室");
        assertEquals("校园服务正在建设中，敬请期待~~", ShadowToast.getTextOfLatestToast());
        // A 500 ms wait that yields null shows the click only showed the toast and started no
        // screen.
        assertNull(AppDriver.followStarted(500));
    }
}
