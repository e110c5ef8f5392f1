/*
 * Tests the helpers the screens rely on: date texts relative to now, week counting from a term
 * start, time arithmetic, string cleanup and masking, span building in TextParser, and the login
 * gate in LoginCheck. Expected dates are computed from the current clock so the tests hold
 * whatever day they run. The one case that could fall on today or yesterday is guarded. The login
 * test starts logged out, then logs in through AppDriver, and checks that the school ids follow
 * the logged-in user and the stored preference.
 */
package net.calralix.wisdomcampus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the common jobs rest on: DateUtils, StringUtils, TextParser, LoginCheck. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Millisecond units for the ago() offsets below.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /**
     * The helper reads the clock again later, so the offsets below add a second of margin (for
     * example 5 minutes + 1000 ms) to keep each case inside its bucket.
     */
    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    /**
     * Date-only form, the one calWeeks accepts and FriendlyDate returns for old dates.
     */
    private static String day(Date date) {
        return DateUtils.dateToString(date, "yyyy-MM-dd");
    }

    @Test
    public void datesReadAsTheListsShowThemAndWeeksCountFromTheTermStart() {
        Date now = new Date();
        // Today and yesterday read as a word plus the time. A date in another year reads as the
        // full date, and an earlier day of this year reads as month, day and time.
        assertEquals("今天 " + DateUtils.dateToString(now, "HH:mm"), DateUtils.friendlyDate2(now));
        // calWeekAfter with false steps back here, by one day.
        Date yesterday = DateUtils.calWeekAfter(now, 1, false);
        assertEquals("昨天 " + DateUtils.dateToString(yesterday, "HH:mm"), DateUtils.friendlyDate2(yesterday));
        Date longAgo = DateUtils.stringtoDate("2017-03-05 08:09:10", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2017-03-05", DateUtils.friendlyDate2(longAgo));
        // On January 1 or 2, the first of January is today or yesterday and would read as a word,
        // so this case is only checked later in the year. getMonth is taken as 1-based.
        if (DateUtils.getMonth(now) > 1 || DateUtils.getDay(now) > 2) {
            Date earlier = DateUtils.stringtoDate(DateUtils.getYear(now) + "-01-01 09:30:00", "yyyy-MM-dd HH:mm:ss");
            assertEquals("01-01 09:30", DateUtils.friendlyDate2(earlier));
        }

        // FriendlyDate picks the largest fitting unit: under a minute, then minutes, hours and
        // days. At 40 days it falls back to the plain date.
        assertEquals("刚刚", DateUtils.FriendlyDate(ago(30 * 1000L)));
        assertEquals("5分钟前", DateUtils.FriendlyDate(ago(5 * MINUTE + 1000)));
        assertEquals("3小时前", DateUtils.FriendlyDate(ago(3 * 60 * MINUTE + 1000)));
        assertEquals("2天前", DateUtils.FriendlyDate(ago(2 * DAY + 1000)));
        assertEquals(day(ago(40 * DAY)), DateUtils.FriendlyDate(ago(40 * DAY)));

        // calWeeks counts from the term start, beginning at 1: 7 days ago gives 2 and 14 days ago
        // gives 3. A trailing time is accepted, and null gives 1.
        assertEquals(1, DateUtils.calWeeks(day(now)));
        assertEquals(2, DateUtils.calWeeks(day(ago(7 * DAY))));
        assertEquals(3, DateUtils.calWeeks(day(ago(14 * DAY)) + " 00:00:00"));
        assertEquals(1, DateUtils.calWeeks(null));

        // Minutes wrap around midnight (23:50 plus 20 gives 00:10) and may be negative. Text that
        // is not a time comes back unchanged.
        assertEquals("00:10:00", DateUtils.calMinutesAfter("23:50:00", 20));
        assertEquals("07:50:00", DateUtils.calMinutesAfter("08:00:00", -10));
        assertEquals("八点", DateUtils.calMinutesAfter("八点", 10));
        // formatHM pads the hour to two digits and drops the seconds.
        assertEquals("08:05", DateUtils.formatHM("8:05:00"));
        // A date that does not match the pattern yields null instead of throwing, and a null date
        // formats to an empty string.
        assertNull(DateUtils.stringtoDate("2018/05/01", "yyyy-MM-dd"));
        assertEquals("", DateUtils.dateToString(null, "yyyy"));

        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7, and getCurrentWeek shifts that to Monday 1 to
        // Sunday 7, so Wednesday's 4 becomes 3. getWeekStr instead takes 0 as Sunday.
        assertEquals(weekday == Calendar.SUNDAY ? 7 : weekday - 1, DateUtils.getCurrentWeek());
        assertEquals("周日", DateUtils.getWeekStr(0));
        assertEquals("周三", DateUtils.getWeekStr(3));
    }

    @Test
    public void stringsAreCheckedShortenedAndHidden() {
        assertTrue(StringUtils.isNullOrEmpty(null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        // Only null and "" count as empty; a single space does not.
        assertFalse(StringUtils.isNullOrEmpty(" "));

        // converntReturn turns both CRLF and LF into a literal backslash-n for storage.
        // replaceLine turns it back into LF, so a CRLF returns as a plain LF.
        String stored = StringUtils.converntReturn("第一行\r\n第二行\n第三行");
        assertEquals("第一行\\n第二行\\n第三行", stored);
        assertEquals("第一行\n第二行\n第三行", StringUtils.replaceLine(stored));
        // replaceBlank drops the tab, CR and LF but keeps the plain space.
        assertEquals("小明 文具店", StringUtils.replaceBlank("小明\t 文具店\r\n"));

        assertEquals("9999", StringUtils.formatLikeNumber("9999"));
        // Up to 9999 the text is kept. 12345 is 1.2345 ten-thousands and shows one decimal as
        // "1.2万". Non-numeric text is returned as given.
        assertEquals("1.2万", StringUtils.formatLikeNumber("12345"));
        assertEquals("--", StringUtils.formatLikeNumber("--"));
        // The phone keeps its first three and last four digits. The 18-character id keeps four at
        // each end and masks the ten between them.
        assertEquals("138****0001", StringUtils.phoneHide("13800000001"));
        assertEquals("6205**********1224", StringUtils.idCardHide("620502200011201224"));
        // Pads 7 with zeros to a width of 5.
        assertEquals("00007", StringUtils.buildLineNumber(5, 7));

        String note = "开头<img src=\"/sdcard/a.png\"/>中间<img src=\"b.jpg\">";
        // The text between image tags and the tags themselves come out as separate pieces, in
        // order, for both self-closed and open tags.
        assertEquals(Arrays.asList("开头", "<img src=\"/sdcard/a.png\"/>", "中间", "<img src=\"b.jpg\">"),
                StringUtils.cutStringByImgTag(note));
        assertEquals("/sdcard/a.png", StringUtils.getImgSrc("<img src=\"/sdcard/a.png\"/>"));
        // Splits on commas, trims each entry and drops blank ones.
        assertEquals(Arrays.asList("a.png", "b.png"), StringUtils.getPicList("a.png, ,b.png"));
    }

    @Test
    public void textPartsKeepTheirSizeColourStrikeAndClick() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda count clicks.
        int[] clicks = {0};
        TextParser parser = new TextParser();
        parser.append("价格：", 14, Color.GRAY);
        // The last argument turns the strike on (1) or off (0), so only the first price is struck.
        parser.appendStrikethrough("12.00￥", 10, Color.GRAY, 1);
        parser.appendStrikethrough("9.90￥", 16, Color.RED, 0);
        parser.append(" [查看图片]", 12, Color.BLUE, v -> clicks[0]++);
        // Passing true also installs LinkMovementMethod, which a ClickableSpan needs in order to
        // receive taps.
        parser.parse(view, true);

        Spanned text = (Spanned) view.getText();
        assertEquals("价格：12.00￥9.90￥ [查看图片]", text.toString());
        assertEquals(1, text.getSpans(0, text.length(), StrikethroughSpan.class).length);
        // Offsets follow the text lengths. "价格：" is 3 chars, so the struck price spans 3 to 9, the
        // second price spans 9 to 14, and the link starts at 14.
        assertEquals(3, text.getSpanStart(text.getSpans(0, text.length(), StrikethroughSpan.class)[0]));
        AbsoluteSizeSpan[] sizes = text.getSpans(9, 10, AbsoluteSizeSpan.class);
        assertEquals(16, sizes[0].getSize());
        assertEquals(Color.RED, text.getSpans(9, 10, ForegroundColorSpan.class)[0].getForegroundColor());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(14, text.getSpanStart(links[0]));
        // Calling onClick directly runs the listener that was given to append.
        links[0].onClick(view);
        assertEquals(1, clicks[0]);
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void loginCheckRunsTheActionOnlyForALoggedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        int[] runs = {0};

        // With no login, the action is not run and LoginActivity is started instead.
        LoginCheck.checkLogin(screen, () -> runs[0]++);
        Intent toLogin = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginCheck.checkLogin(app, () -> runs[0]++);
        // Started from the Application rather than from an Activity, the intent carries
        // FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, runs[0]);
        // With no logged-in user, both school ids read -1.
        assertEquals(-1, LoginCheck.getUserSchoolId());
        assertEquals(-1, LoginCheck.getMarketSelectedSchoolId(app));

        assertTrue(AppDriver.login("13800000001", "123456"));
        // Once logged in, the action runs at once and no screen is started.
        LoginCheck.checkLogin(screen, () -> runs[0]++);
        assertEquals(1, runs[0]);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, LoginCheck.getUserSchoolId());
        assertEquals(1, LoginCheck.getDiscoverSelectedSchoolId(app));
        // The market selection is read from this preference and can differ from the user's school.
        // The discover selection is kept apart and stays 1.
        SharedPreferenceUtils.putInt(app, "FILE_LIFE_SCHOOL", "KEY_CURRENT_SCHOOL_ID", 2);
        assertEquals(2, LoginCheck.getMarketSelectedSchoolId(app));
        assertEquals(1, LoginCheck.getDiscoverSelectedSchoolId(app));
    }
}
