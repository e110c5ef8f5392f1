/*
 * Opens the second classroom screen from the school services grid and checks the counts, scores
 * and rows of its two tabs for the logged-in user. The activity tab is read first; the awards list
 * is only read after its tab is chosen, since it loads then.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.SecondClazz2Activity;
import net.calralix.wisdomcampus.fragments.SecondClazzActivityFragment;
import net.calralix.wisdomcampus.fragments.SecondClazzRewardFragment;
import net.calralix.wisdomcampus.home.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The second classroom (home → 第二课堂): my activities and awards, and their counts and scores. */
@RunWith(RobolectricTestRunner.class)
public class SecondClassroomTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /**
     * Reads a TextView's text as a String; a view of another type under that id throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMyActivitiesAndAwardsWithTheirCountsAndScores() {
        Main2Activity main = Ui.main(1);
        // Clicks the 第二课堂 entry of the school services grid on the home screen.
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.custom_grid_view_school_service), "第二课堂");
        Activity second = AppDriver.followStarted(5000);
        assertTrue(second instanceof SecondClazz2Activity);
        Ui.idle(150);
        // The idle and settle let the counts and the first tab's list load before they are read.
        Ui.settle();

        // signed in to 3 second-classroom activities (scores 1, 1.5, 2); 2 awards (3, 2)
        assertEquals("3 次", text(second, R.id.tv_activity_count));
        // The activity score is the sum of the three activities: 1 + 1.5 + 2 = 4.5; the awards
        // give 3 + 2 = 5.
        assertEquals("4.5 分", text(second, R.id.tv_activity_score));
        assertEquals("2 次", text(second, R.id.tv_other_count));
        assertEquals("5 分", text(second, R.id.tv_other_score));

        // The rows are read from the list view inside the activity fragment of the screen.
        List<String> activities = Ui.rows((AdapterView<?>) Ui.fragmentView((SecondClazz2Activity) second,
                SecondClazzActivityFragment.class).findViewById(R.id.list_view));
        assertEquals(activities.toString(), 3, activities.size());
        // A row starts with the activity's title and ends with its score printed with one decimal,
        // such as 获得学分：1.0.
        assertTrue(activities.get(0), activities.get(0).startsWith("校园文明志愿服务") && activities.get(0).endsWith("获得学分：1.0"));
        assertTrue(activities.get(1), activities.get(1).startsWith("大学生职业生涯规划讲座") && activities.get(1).endsWith("获得学分：1.5"));
        // Only the title of the third row is checked.
        assertTrue(activities.get(2), activities.get(2).startsWith("街舞基础公开课"));

        // the awards load when their tab is chosen
        Ui.clickText(second.findViewById(R.id.tab_layout), "获奖");
        Ui.idle(150);
        // Waits again so the awards fragment has fetched its rows before they are read.
        Ui.settle();
        List<String> awards = Ui.rows((AdapterView<?>) Ui.fragmentView((SecondClazz2Activity) second,
                SecondClazzRewardFragment.class).findViewById(R.id.list_view));
        assertEquals(awards.toString(), 2, awards.size());
        assertTrue(awards.get(0), awards.get(0).startsWith("全国大学生数学建模竞赛 省级一等奖"));
        assertTrue(awards.get(1), awards.get(1).startsWith("校园十佳歌手大赛 二等奖"));
    }
}
