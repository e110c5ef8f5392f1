/*
 * Checks that the school shown on the community tab can be switched through the school search
 * screen. The test logs in, opens the main screen's 社团 tab, finds the community fragment, clicks
 * through to the selection screen, runs two searches and picks a result. The chosen school must
 * then show on the fragment and be stored in shared preferences.
 */
package net.calralix.wisdomcampus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.community.activity.SchoolSelectActivity;
import net.calralix.wisdomcampus.community.fragment.Community2Fragment;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Switching the school the 社团 tab shows, with the school search. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSelectTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    private static void search(SchoolSelectActivity select, String text) {
        EditText search = (EditText) select.findViewById(R.id.et_search);
        search.setText(text);
        // Fires the keyboard's search action after setting the text, as pressing search would,
        // then settles so the results are shown.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
    }

    @Test
    public void aSearchedSchoolBecomesTheCommunityTabsSchool() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Ui.tab(main, "社团");
        AppDriver.settle();
        Fragment community = null;
        // Scans every fragment in the manager; if more than one is a Community2Fragment the last
        // one wins, and if none is found the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof Community2Fragment) {
                community = f;
            }
        }
        TextView name = (TextView) community.getView().findViewById(R.id.tv_name);
        // Before switching, the tab shows the logged-in user's own school, and the selection
        // screen shows the same school as the current location.
        assertEquals("兰州智慧大学", name.getText().toString());

        community.getView().findViewById(R.id.view_select).performClick();
        SchoolSelectActivity select = (SchoolSelectActivity) AppDriver.followStarted(5000);
        assertEquals("兰州智慧大学", ((TextView) select.findViewById(R.id.tv_location)).getText().toString());

        search(select, "火星");
        // A search with no match shows the empty view.
        assertEquals(View.VISIBLE, select.findViewById(R.id.tv_empty).getVisibility());

        search(select, "西北");
        ListView list = (ListView) select.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // Clicks the single result, passing a row view made by the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.settle();

        // Picking a result finishes the selection screen and updates the name view the fragment
        // already holds, without reopening the tab; id 2 is saved under the community school key.
        assertTrue(select.isFinishing());
        assertEquals("西北生活学院", name.getText().toString());
        assertEquals(2, SharedPreferenceUtils.getInt(main, "FILE_COMMUNITY_SCHOOL", "COMMUNITY_SCHOOL_ID", -1));
    }
}
