/*
 * Drives the app's start-up under Robolectric against a server run by AppDriver. Each launch test
 * seeds SharedPreferences, builds SplashActivity and takes the activity it starts, then checks
 * which screen opened and what school and tab values were stored. The other two tests call the
 * InitComponentService actions directly and check that they fill the dictionary, safety-level and
 * function tables, and that a login check logs out a session the server has forgotten. setUp
 * starts the server and then calls AppDriver.runStartedServices before every test.
 */
package net.calralix.wisdomcampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.calralix.wisdomcampus.activity.GuideActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.SplashActivity;
import net.calralix.wisdomcampus.daomanager.AppFunctionManager;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SafeRankDegreeManager;
import net.calralix.wisdomcampus.service.InitComponentService;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The start: App → SplashActivity → GuideActivity / Main2Activity, and the services App starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used for every preference read and write below.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The server is started before the started services are run.
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    /**
     * Reads an int from SCHOOL_TAB_INDEX.FILE and returns -1 when the key was never written, so a
     * check against 1, 2 or 4 fails if nothing was stored.
     */
    private int stored(String key) {
        return SharedPreferenceUtils.getInt(context, "SCHOOL_TAB_INDEX.FILE", key, -1);
    }

    /**
     * Builds and sets up SplashActivity, then returns the activity it starts, with 10000 as the
     * limit passed to followStarted.
     */
    private Activity launchSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppDriver.followStarted(10000);
    }

    @Test
    public void firstLaunchStoresTheSchoolsTabAndOpensTheGuide() {
        SharedPreferenceUtils.putInt(context, "SCHOOL_TAB_INDEX.FILE", "SCHOOL_ID", 2);

        Activity guide = launchSplash();

        assertTrue(guide instanceof GuideActivity);
        assertEquals(4, stored("TAB_INDEX"));
        assertEquals(2, stored("SCHOOL_ID"));
        // Entering from the guide opens Main2Activity and writes is_first_open as false. It is
        // read with a default of true, so false proves it was written.
        guide.findViewById(R.id.btn_enter).performClick();
        assertTrue(AppDriver.followStarted(5000) instanceof Main2Activity);
        assertFalse(SharedPreferenceUtils.getBoolean(context, "is_first_open", "is_first_open", true));
    }

    @Test
    public void laterLaunchOpensTheMainScreenWithTheSchoolsBar() {
        // With is_first_open already false, the splash goes straight to Main2Activity and skips
        // the guide.
        SharedPreferenceUtils.putBoolean(context, "is_first_open", "is_first_open", false);
        SharedPreferenceUtils.putInt(context, "SCHOOL_TAB_INDEX.FILE", "SCHOOL_ID", 2);

        Activity main = launchSplash();

        assertTrue(main instanceof Main2Activity);
        List<String> texts = AppDriver.visibleTexts(main);
        // Passing texts.toString() as the message prints every visible text on failure. School 2's
        // bar has 技能 and 圈子 but no 社团.
        assertTrue(texts.toString(), texts.contains("技能") && texts.contains("圈子") && !texts.contains("社团"));
    }

    @Test
    public void launchWithTheServerDownStoresTabOneAndGoesOn() throws Exception {
        SharedPreferenceUtils.putInt(context, "SCHOOL_TAB_INDEX.FILE", "SCHOOL_ID", 2);
        // The finally block restarts the server even when an assertion fails.
        AppDriver.stopServer();
        try {
            Activity next = launchSplash();

            assertTrue(next instanceof GuideActivity);
            // Without a server answer TAB_INDEX falls back to 1, while SCHOOL_ID keeps the seeded
            // 2.
            assertEquals(1, stored("TAB_INDEX"));
            assertEquals(2, stored("SCHOOL_ID"));
        } finally {
            AppDriver.startServer();
        }
    }

    @Test
    public void initComponentServiceLoadsTheDictionarySafetyLevelsAndTheSchoolsFunctions() {
        // Lets the work of the services run in setUp finish before the tables are read.
        AppDriver.settle();
        assertFalse(DictItemManager.getInstance().queryAll().isEmpty());
        assertFalse(SafeRankDegreeManager.getInstance().queryAll().isEmpty());
        // The school's functions are loaded for a logged-in user only.
        assertTrue(AppFunctionManager.getInstance().queryAll().isEmpty());

        // After a login, starting the app-function action again and settling fills the function
        // table.
        assertTrue(AppDriver.login("13800000001", "123456"));
        InitComponentService.startActionAppFunction(context);
        AppDriver.runStartedServices();
        AppDriver.settle();
        assertFalse(AppFunctionManager.getInstance().queryAll().isEmpty());
    }

    @Test
    public void loginCheckKeepsALiveSessionAndLogsOutAnEndedOne() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        InitComponentService.startActionLoginCheck(context);
        AppDriver.runStartedServices();
        AppDriver.settle();
        assertTrue(LoginCheck.isLogin());

        StubServer.reset();   // the server forgets every session
        InitComponentService.startActionLoginCheck(context);
        AppDriver.runStartedServices();
        AppDriver.settle();
        assertFalse(LoginCheck.isLogin());
        // After the forced logout, PERMISSION_STATUS in PERMISSION.FILE is 1. The default read
        // here is 0, so the check proves the value was written.
        assertEquals(1, SharedPreferenceUtils.getInt(context, "PERMISSION.FILE", "PERMISSION_STATUS", 0));
    }
}
