/*
 * Checks the Me page's 校园通知 list for a logged-in user. openList builds a new main screen and opens
 * the list each time, so a second call reloads from the server. unreadMarkShown tells whether a
 * row's unread badge is visible. The tests open a notification and expect it read on the next
 * load, and delete one by long press and expect it gone after reloading.
 */
package net.calralix.wisdomcampus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.NotificationDetailActivity;
import net.calralix.wisdomcampus.activity.NotificationListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's notifications (Me → 校园通知): list, detail, read mark, delete. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** Opens the notification list from the Me page and lets its first refresh arrive. */
    private static ListView openList() {
        Main2Activity main = Ui.main(1);
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        // Selects the last bottom-bar entry, the Me page holding the 校园通知 grid entry.
        bar.setSelectedItemId(bar.getMenu().size() - 1);
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.gv_mine), "校园通知");
        Activity list = AppDriver.followStarted(5000);
        assertTrue(list instanceof NotificationListActivity);
        // The idle and the settle let the list's first refresh arrive before the ListView is
        // returned.
        Ui.idle(150);
        Ui.settle();
        return list.findViewById(R.id.list_view);
    }

    private static boolean unreadMarkShown(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, so rows not laid out on screen are checked
            // too. The first row whose texts contain the title decides the result.
            View row = list.getAdapter().getView(i, null, list);
            if (Ui.texts(row).contains(title)) {
                return row.findViewById(R.id.tv_noti_list_unread).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void listsTheUsersNotificationsOpensOneAndMarksItRead() {
        ListView list = openList();
        List<String> rows = Ui.rows(list);
        assertEquals(rows.toString(), 4, rows.size());
        // Ui.rows joins a row's texts with spaces, so the row only has to start with the title.
        assertTrue(rows.get(0), rows.get(0).startsWith("期中考试安排"));
        assertTrue(unreadMarkShown(list, "期中考试安排"));
        assertFalse(unreadMarkShown(list, "校园招聘会"));

        Ui.clickItem(list, "期中考试安排");
        Activity detail = AppDriver.followStarted(5000);
        assertTrue(detail instanceof NotificationDetailActivity);
        assertTrue(AppDriver.visibleTexts(detail).contains("各位同学：第10周进行期中考试，具体考场安排见教务处通知。"));
        // Lets the request that marks the notification read reach the server before the list is
        // reopened.
        AppDriver.settle();

        // the server keeps it read: a new list shows no unread mark
        assertFalse(unreadMarkShown(openList(), "期中考试安排"));
        assertTrue(unreadMarkShown(openList(), "班会通知"));
    }

    @Test
    public void aDeletedNotificationIsGoneFromTheServer() {
        ListView list = openList();
        // Ui.longClickItem calls the list's long-click listener directly, which opens the dialog
        // whose 删除 button deletes the row.
        Ui.longClickItem(list, "班会通知");
        Ui.clickText(Ui.dialog(), "删除");
        AppDriver.settle();
        assertFalse(Ui.rows(list).toString().contains("班会通知"));

        // A reloaded list has 3 rows instead of 4, so the delete reached the server.
        List<String> rows = Ui.rows(openList());
        assertEquals(rows.toString(), 3, rows.size());
        assertFalse(rows.toString().contains("班会通知"));
    }
}
