/*
 * Checks the school bar's home tab in each of its three layouts, chosen by TAB_INDEX 1 to 3
 * through Ui.main. Each test logs in first and then reads banners, notices and function grids from
 * fl_content. It opens one entry and asserts which activity starts. The layouts use two banner
 * widgets: pages reads the ViewPager inside one kind, and bannerCount reads the RecyclerView
 * adapter inside the other. get, gridUnder and find are view and HTTP helpers shared by the tests.
 */
package net.calralix.wisdomcampus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.ClazzQueryActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;
import net.calralix.wisdomcampus.activity.NotificationWebviewActivity;
import net.calralix.wisdomcampus.activity.SecondClazz2Activity;

import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab of the school bar, in each of its three layouts (TAB_INDEX 1-3). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    @Test
    public void homeFragmentShowsTheSchoolsBannersAndFunctionsAndOpensOne() {
        Main2Activity main = Ui.main(1);
        View home = main.findViewById(R.id.fl_content);

        // Layout 1 uses the Banner widget, so its count comes from the inner ViewPager's adapter,
        // not from child views.
        assertEquals(2, pages(home.findViewById(R.id.banner)));
        AdapterView<?> school = home.findViewById(R.id.custom_grid_view_school_service);
        assertEquals("[空教室, 通知公告, 第二课堂, 校园导览]", Ui.rows(school).toString());
        assertEquals("[课程表, 云笔记]", Ui.rows((AdapterView<?>) home.findViewById(R.id.dslv_study)).toString());
        assertEquals("[失物招领, 问卷调查, 社团]", Ui.rows((AdapterView<?>) home.findViewById(R.id.dslv_life)).toString());

        Ui.clickItem(school, "空教室");
        assertTrue(AppDriver.followStarted(5000) instanceof ClazzQueryActivity);
    }

    @Test
    public void home2FragmentShowsBannersNoticesAndFunctionsAndOpensOne() {
        // Layout 2 uses BannerLayout under banner_header, which is why bannerCount is used here
        // instead of pages.
        Main2Activity main = Ui.main(2);
        View home = main.findViewById(R.id.fl_content);

        assertEquals(2, bannerCount(home.findViewById(R.id.banner_header)));
        List<String> texts = Ui.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("兰州智慧大学") && texts.contains("关于国庆节放假安排的通知"));
        // A draft notice must not reach the home notices even though it exists on the server.
        assertFalse(texts.toString(), texts.contains("（草稿）运动会报名"));
        AdapterView<?> school = home.findViewById(R.id.cgv_header_school);
        assertEquals("[空教室, 通知公告, 第二课堂, 校园导览]", Ui.rows(school).toString());

        Ui.clickItem(school, "通知公告");
        assertTrue(AppDriver.followStarted(5000) instanceof NotificationListActivity);

        // 更多: the school's notice page in the web screen
        home.findViewById(R.id.tv_notify_more).performClick();
        // 更多 opens the school's notice page in the web screen instead of the native list.
        Activity page = AppDriver.followStarted(5000);
        assertTrue(page instanceof NotificationWebviewActivity);
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The shadow WebView does not fetch pages, so the test downloads the loaded URL itself to
        // check what the page would show.
        String html = get(url);
        // The page must list published school notices only, without the draft or the market item.
        assertTrue(html, html.contains("关于国庆节放假安排的通知") && html.contains("校园网络维护公告")
                && !html.contains("（草稿）运动会报名") && !html.contains("校园市场本周新品上架"));
    }

    @Test
    public void home4FragmentShowsBannersNoticesAndFunctionSectionsAndOpensOne() {
        Main2Activity main = Ui.main(3);
        View home = main.findViewById(R.id.fl_content);

        assertEquals(2, bannerCount(home.findViewById(R.id.banner)));
        List<String> texts = Ui.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("兰州智慧大学") && texts.contains("关于国庆节放假安排的通知"));
        assertTrue(texts.toString(), texts.contains("学习服务") && texts.contains("校园服务") && texts.contains("生活服务"));
        assertFalse(texts.toString(), texts.contains("首页公告"));

        // the section's tab scrolls the list to it
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Selects the second tab. The 2000 ms idle lets the list scroll to the 校园服务 section before
        // its grid is searched.
        tabs.getTabAt(1).select();
        Ui.idle(2000);
        Ui.clickItem(gridUnder(home.findViewById(R.id.recycler_view), "校园服务"), "第二课堂");
        assertTrue(AppDriver.followStarted(5000) instanceof SecondClazz2Activity);
    }

    @Test
    public void home4FragmentShowsTheStoredFunctionSectionsWhenTheServerCannotBeReached() {
        // The first build runs with the server up so the app can store the function sections.
        // Stopping the server then forces the second build to show those stored sections.
        Ui.main(3);
        AppDriver.stopServer();
        try {
            View home = Ui.main(3).findViewById(R.id.fl_content);
            List<String> texts = Ui.visibleTexts(home);
            assertTrue(texts.toString(), texts.contains("学习服务") && texts.contains("校园服务") && texts.contains("生活服务"));
        } finally {
            // Restarts the server even if an assertion fails, so the server is running again for
            // whatever runs next.
            AppDriver.startServer();
        }
    }

    @Test
    public void home4FragmentWhoseViewIsMadeAgainShowsItsSchool() {
        Main2Activity main = Ui.main(3);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab0");
        // Detaching and reattaching the same fragment destroys and recreates its view without
        // creating a new fragment. commitNow runs each step at once.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // Lets the recreated view's requests finish before its texts are read.
        AppDriver.settle();
        assertTrue(Ui.visibleTexts(main.findViewById(R.id.fl_content)).contains("兰州智慧大学"));
    }

    @Test
    public void aWebFunctionOpensItsPageInTheWebScreen() {
        Main2Activity main = Ui.main(1);
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.custom_grid_view_school_service), "校园导览");

        Activity page = AppDriver.followStarted(5000);
        assertTrue(page instanceof NotificationWebviewActivity);
        assertTrue(AppDriver.visibleTexts(page).contains("校园导览"));
        WebView web = page.findViewById(R.id.web_view);
        // A web function opens NotificationWebviewActivity with its own URL, shown here by the URL
        // the shadow WebView recorded.
        assertEquals("http://www.campus.example/guide.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The page at url, as the web screen would load it. */
    static String get(String url) {
        // Any failure, from the network to a null body, becomes an AssertionError whose message is
        // the URL, so the failing page is named.
        try {
            return OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                    .execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** Pages of a com.youth.banner.Banner (its ViewPager). */
    private static int pages(View banner) {
        // Scans direct children only and returns the first ViewPager's page count, or 0 if there
        // is none.
        ViewGroup group = (ViewGroup) banner;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewPager) {
                return ((ViewPager) group.getChildAt(i)).getAdapter().getCount();
            }
        }
        return 0;
    }

    /** Images of a BannerLayout (its RecyclerView's adapter). */
    private static int bannerCount(View banner) {
        RecyclerView pager = find(banner, RecyclerView.class);
        // Returns 0 when no RecyclerView or adapter exists yet, so an empty banner fails the count
        // assertion instead of throwing.
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
    }

    /** The function grid of the list item titled title. */
    private static AdapterView<?> gridUnder(RecyclerView list, String title) {
        View item = Ui.findText(list, title);
        // Climbs from the title to the list's direct child, the section item. A missing title
        // leaves item null and ends in the AssertionError below.
        while (item != null && item.getParent() != list) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = item == null ? null : find(item, AdapterView.class);
        if (grid == null) {
            throw new AssertionError("no grid under " + title);
        }
        return grid;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
