/*
 * Tests the local database through the manager singletons, run under Robolectric. It covers how
 * the logged-in user and session replace the old ones and go at logout, how notes stay in their
 * group ordered by last operation time, and how courses are filtered by week parity and period. It
 * also covers how notifications are paged by type, and how cart lines merge, stop at a count of 20
 * and post badge events on the default EventBus. The helpers user, note and line build rows that
 * carry the fields the assertions later read. Ids taken from queryMaxId() + 1 make the row counts
 * depend on each table starting empty for the test.
 */
package net.calralix.wisdomcampus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.dao.DaoSession;
import net.calralix.wisdomcampus.dao.DatabaseCore;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.daomanager.CourseManager;
import net.calralix.wisdomcampus.daomanager.NoteGroupManager;
import net.calralix.wisdomcampus.daomanager.NoteManager;
import net.calralix.wisdomcampus.daomanager.NotificationManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.Notification;
import net.calralix.wisdomcampus.model.Session;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.BuyerCartSkuEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.note.Note;
import net.calralix.wisdomcampus.note.NoteGroup;
import net.calralix.wisdomcampus.utils.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: opened through DatabaseCore, rows kept by the daomanagers. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test body can rely on the server and then its started
        // services being up.
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /**
     * Builds a user whose mobile is "1380000" followed by the id without its first character. For
     * example, "10001" gives "13800000001", the number the login calls in these tests use. The id
     * must not be empty, because substring(1) throws on an empty string.
     */
    private static User user(String serviceId, String alias, int host, long createTime) {
        User user = new User();
        user.setServiceId(serviceId);
        user.setAlias(alias);
        user.setMobile("1380000" + serviceId.substring(1));
        user.setSex(112);
        user.setHost(host);
        user.setCreateTime(createTime);
        return user;
    }

    @Test
    public void theLoggedInUserAndSessionReplaceTheOldOnesAndGoAtLogout() {
        // The session is available before init is called, and calling init again keeps the same
        // DaoSession instance.
        DaoSession session = DatabaseCore.getDaoSession();
        assertNotNull(session);
        DatabaseCore.init(RuntimeEnvironment.getApplication());
        assertSame(session, DatabaseCore.getDaoSession());

        UserManager users = UserManager.getInstance();
        // save stores a user without making it the host, while saveHost stores it as the host.
        assertTrue(users.save(user("10002", "李老师", 4, 1L)));          // a user shown somewhere, not logged in
        assertTrue(users.saveHost(user("10003", "小红", 3, 2L)));
        assertTrue(users.saveHost(user("10001", "小明", 3, 3L)));
        // After two saveHost calls there is one host, the later one. list() counting 2 shows the
        // first host row was replaced and the plainly saved user stayed.
        assertEquals("10001", users.getHost().getServiceId());
        assertEquals(2, users.list().size());
        users.updateAvatar("/sdcard/me.png");
        // The path is read back through getHost(), so updateAvatar must write it to the current
        // host row.
        assertEquals("/sdcard/me.png", UserManager.getInstance().getHost().getPortrait());

        SessionManager sessions = SessionManager.getInstance();
        long now = System.currentTimeMillis();
        // After both saves, the second session's tokens are the ones returned, so only one session
        // is kept and the earlier one is overwritten.
        sessions.saveOrUpdate(new Session(null, "old-token", "old-refresh", now + 60000, now - 1000));
        sessions.saveOrUpdate(new Session(null, "new-token", "new-refresh", now + 60000, now));
        assertEquals("new-token", sessions.getAccessToken());
        assertEquals("new-refresh", sessions.getRefreshToken());
        // This session's fourth value is already in the past (now − 1), and getAccessToken then
        // returns null even though the session was just stored.
        sessions.saveOrUpdate(new Session(null, "ended-token", "r", now - 1, now + 1000));
        assertNull(sessions.getAccessToken());

        // Each manager logs out separately. The host user goes, the non-host user saved earlier
        // stays, and no session remains.
        users.logout();
        sessions.logout();
        assertNull(UserManager.getInstance().getHost());
        assertEquals("10002", users.list().get(0).getServiceId());
        assertNull(SessionManager.getInstance().getSession());
    }

    @Test
    public void notesAreKeptInTheirGroupNewestFirst() {
        NoteGroupManager groups = NoteGroupManager.getInstance();
        // save does not assign ids, so each group takes queryMaxId() + 1 before it is built.
        NoteGroup study = new NoteGroup(groups.queryMaxId() + 1, "10001", "学习", "2018-05-01 08:00:00", "2018-05-01 08:00:00");
        assertTrue(groups.save(study));
        // A second group with the same user and name is refused and save returns false.
        assertFalse(groups.save(new NoteGroup(groups.queryMaxId() + 1, "10001", "学习", "", "")));
        assertTrue(groups.save(new NoteGroup(groups.queryMaxId() + 1, "10001", "生活", "2018-05-02 08:00:00", "2018-05-02 08:00:00")));
        // Groups come newest update first, so the 05-02 group comes before the 05-01 one.
        assertEquals("生活", groups.queryAllByUpdateTimeDesc("10001").get(0).getName());
        assertEquals("学习", groups.queryNoteGroupById(study.getId()).getName());

        NoteManager notes = NoteManager.getInstance();
        Note first = note(notes.queryMaxId() + 1, study, "高数作业", 1000L);
        notes.save(first);
        Note second = note(notes.queryMaxId() + 1, study, "英语单词", 2000L);
        notes.save(second);
        // Two saves ending at id 2 only holds if the note table starts empty for this test.
        assertEquals(2L, notes.queryMaxId());
        // queryByFolder orders notes by last operation time, newest first, so the note at 2000
        // comes before the one at 1000.
        assertEquals(Arrays.asList("英语单词", "高数作业"), titles(notes.queryByFolder(study.getId())));

        first.setTitle("高数作业（已交）");
        first.setLastOprTime(3000L);
        // Raising the first note's time to 3000 and updating it moves that note to the front.
        notes.update(first);
        assertEquals(Arrays.asList("高数作业（已交）", "英语单词"), titles(notes.queryByFolder(study.getId())));

        // Removing a note leaves the rest of the folder in the same order.
        notes.remove(second);
        assertEquals(Arrays.asList("高数作业（已交）"), titles(notes.queryByFolder(study.getId())));
    }

    /**
     * Copies the group's user id, id and name so the note lands in that group's folder. The same
     * time fills both time fields, and the remaining values are fixed.
     */
    private static Note note(long id, NoteGroup group, String title, long time) {
        return new Note(id, group.getUserId(), group.getId(), group.getName(), title, "内容", 0, "#ffffff", 0, time, time);
    }

    private static List<String> titles(List<Note> notes) {
        List<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.getTitle());
        }
        return titles;
    }

    @Test
    public void coursesAreFoundByTheirWeeksAndDeletedPerUser() {
        CourseManager courses = CourseManager.getInstance();
        // Three of the four courses belong to one user. The 0, 1 or 2 before the weeks string is
        // read by the queries below as every week, odd weeks or even weeks. The every-week course
        // has null weeks.
        courses.save(Arrays.asList(
                new Course(null, "10001", "高等数学", "王老师", "A101", "", 1, 1, 2, 0, null),
                new Course(null, "10001", "大学英语", "李老师", "B202", "", 2, 3, 2, 1, "01,03,05"),
                new Course(null, "10001", "体育", "赵老师", "操场", "", 3, 5, 2, 2, "02,04"),
                new Course(null, "10003", "线性代数", "钱老师", "A102", "", 1, 1, 2, 0, null)));

        // an odd week shows every-week courses and the odd-week ones that name it
        assertEquals(Arrays.asList("高等数学", "大学英语"), names(courses.queryByWeek("10001", 3, 0, 1)));
        // Week 7 is odd but is not named in "01,03,05", so only the every-week course is left.
        assertEquals(Arrays.asList("高等数学"), names(courses.queryByWeek("10001", 7, 0, 1)));
        // Week 4 with the even value picks the every-week course and the one naming "04", and
        // leaves out the odd-week course.
        assertEquals(Arrays.asList("高等数学", "体育"), names(courses.queryByWeek("10001", 4, 0, 2)));
        // Only this user's three courses are counted; the other user's course is not.
        assertEquals(3, courses.queryByUserId("10001").size());

        // the home page shows today's courses from the current period on, of this week's parity
        int today = DateUtils.getCurrentWeek();
        // today % 7 + 1 is the next weekday, wrapping 7 back to 1, so that course never falls on
        // today.
        courses.save(Arrays.asList(
                new Course(null, "10002", "晚自习", "", "", "", today, 12, 1, 1, null),
                new Course(null, "10002", "双周讨论", "", "", "", today, 12, 1, 2, null),
                new Course(null, "10002", "明天的课", "", "", "", today % 7 + 1, 12, 1, 0, null)));
        // A term that starts today puts today in week 1.
        String termStart = DateUtils.dateToString(new Date(), "yyyy-MM-dd");      // week 1: an odd week
        // Of the two courses today, only the odd-week one matches week 1, and the next day's
        // course is left out.
        assertEquals(Arrays.asList("晚自习"), names(courses.queryHomeShow("10002", termStart)));

        // delete removes one row, and deleteByUserId then removes that user's other two.
        courses.delete(courses.queryByUserId("10001").get(0));
        assertEquals(2, courses.queryByUserId("10001").size());
        courses.deleteByUserId("10001");
        assertTrue(courses.queryByUserId("10001").isEmpty());
        // Four rows remain: the other user's one course plus the three added for the home-page
        // check.
        assertEquals(4, courses.queryAll().size());
    }

    private static List<String> names(List<Course> list) {
        List<String> names = new ArrayList<>();
        for (Course course : list) {
            names.add(course.getName());
        }
        return names;
    }

    @Test
    public void notificationsComeNewestFirstTenAtATimeOrByPage() {
        List<Notification> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(new Notification(null, 100 + i, 1, "通知" + i, "", "", 0, i * 1000L));
        }
        list.add(new Notification(null, 200, 2, "活动", "", "", 0, 500L));
        NotificationManager notifications = NotificationManager.getInstance();
        // All thirteen rows, of two types, are saved in one call.
        assertTrue(notifications.saveOrUpdate(list));

        // queryLastTen keeps only the given type and at most ten rows, newest time first. So 通知12
        // leads and 通知1 and 通知2 are left out.
        List<Notification> lastTen = notifications.queryLastTen(1);
        assertEquals(10, lastTen.size());
        assertEquals("通知12", lastTen.get(0).getTitle());
        assertEquals(112, notifications.queryMaxId());

        // page 1 of 5 rows of type 1: the sixth to tenth newest
        List<Notification> page = notifications.queryPaging(1, 5, 1);
        assertEquals(5, page.size());
        // Pages count from zero: page 0 holds 通知12 down to 通知8, so page 1 starts at 通知7.
        assertEquals("通知7", page.get(0).getTitle());

        Notification read = lastTen.get(0);
        read.setReadStatus(1);
        // Marking the newest row read and updating it shows up in a fresh query.
        assertTrue(notifications.update(read));
        assertEquals(1, notifications.queryLastTen(1).get(0).getReadStatus());
    }

    /** Counts the cart badge events. */
    public static class Badges {
        BuyerCartSkuEvent last;

        @Subscribe
        public void onBadge(BuyerCartSkuEvent event) {
            last = event;
        }
    }

    @Test
    public void aCartLineCountsUpToTwentyAndLeavesTheCart() {
        // The login gives the account whose lines are saved under user "10001" below.
        assertTrue(AppDriver.login("13800000001", "123456"));
        Badges badges = new Badges();
        // Registered before any save, so every badge event posted during the test is caught.
        EventBus.getDefault().register(badges);
        try {
            BuyerCartSkuManager cart = BuyerCartSkuManager.getInstance();
            cart.save(line("3201", 3001));
            // Saving the same sku and shop again raises the count of the existing line instead of
            // adding a line. The list stays at two lines, one with count 2.
            cart.save(line("3201", 3001));
            cart.save(line("3202", 3002));
            cart.save(line("3299", 0));       // a line without a shop is not kept
            assertEquals(2, cart.list("10001").size());
            assertEquals(2, cart.list("10001", 3001).get(0).getCount());
            // The last badge event posted after these saves carries a count of 2.
            assertEquals(2, badges.last.getCount());

            // Twenty-five more single-unit saves would reach 27, but the count stops at 20.
            for (int i = 0; i < 25; i++) {
                cart.save(line("3201", 3001));
            }
            assertEquals(20, cart.list("10001", 3001).get(0).getCount());

            // Deleting the line posts an event whose message is "1". clearShop then removes the
            // other shop's line, and the count falls to 0.
            cart.delete(cart.list("10001", 3001).get(0));
            assertEquals(1, cart.list("10001").size());
            assertEquals("1", badges.last.getMsg());
            cart.clearShop("10001", 3002);
            assertTrue(cart.list("10001").isEmpty());
            assertEquals(0, badges.last.getCount());
            AppDriver.settle();
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(badges);
        }
    }

    /**
     * Each call builds a new line for user "10001" with count 1, so each save adds exactly one
     * unit.
     */
    private static BuyerCartSku line(String sku, int shopId) {
        BuyerCartSku line = new BuyerCartSku();
        line.setUserId("10001");
        line.setShopId(shopId);
        line.setSku(sku);
        line.setSkuName("商品" + sku);
        line.setSaleUnitPrice("2.50");
        line.setCount(1);
        return line;
    }
}
