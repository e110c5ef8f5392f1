/*
 * Robolectric tests for societies, run through the app's screens against the stub server: the list
 * of all societies and its search, the user's own societies, a society's detail page, and applying
 * and its answer. The static helpers openCommunityTab, openAll and openSociety each build on the
 * one before, and CommunityDynamicTest uses them too. Each helper launches a new Main2Activity, so
 * every call reloads data from the server. Tests switch users within one run by logging in again,
 * and they check results both on screen and in the stored SocietyUser records read through
 * TestHooks.
 */
package net.calralix.wisdomcampus.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.CommonMembersActivity;
import net.calralix.wisdomcampus.activity.CommunityAllActivity;
import net.calralix.wisdomcampus.activity.CommunityDetailActivity;
import net.calralix.wisdomcampus.activity.CommunityMyActivity;
import net.calralix.wisdomcampus.activity.CommunityPendingActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.community.fragment.Community2Fragment;
import net.calralix.wisdomcampus.lostsecondhand.Screens;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/** Societies: all and mine, a society's page and members, applying and the manager's answer. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() {
        // The server and the started services are brought up in this order for every test, and the
        // same tab index is stored each time.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", 1);
    }

    /** Main2Activity (school bar) → the 社团 tab; returns its Community2Fragment, loaded. */
    static Community2Fragment openCommunityTab() {
        // A new main activity is launched on each call, so repeated calls give fresh lists rather
        // than reusing an earlier fragment.
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        AppDriver.settle();
        Screens.clickText(main.findViewById(R.id.bottom_bar), "社团");
        Screens.load();
        // The fragment is found by type among all fragments the manager holds, so tab order does
        // not matter.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Community2Fragment) {
                return (Community2Fragment) fragment;
            }
        }
        // The error carries the visible texts and the fragment list so a failed lookup shows what
        // screen was reached.
        throw new AssertionError("no community tab " + AppDriver.visibleTexts(main) + main.getSupportFragmentManager().getFragments());
    }

    /** The 社团 tab's button → CommunityAllActivity, loaded. */
    static CommunityAllActivity openAll() {
        openCommunityTab().getView().findViewById(R.id.fab_community).performClick();
        CommunityAllActivity all = (CommunityAllActivity) AppDriver.followStarted(5000);
        Screens.load();
        return all;
    }

    /** All societies → tap one → its CommunityDetailActivity, with its members loaded. */
    static CommunityDetailActivity openSociety(String name) {
        CommunityAllActivity all = openAll();
        Screens.clickRow((ListView) all.findViewById(R.id.rlv_community_all_activity), name);
        // The detail screen is the activity reached from the tapped row, and its members are
        // loaded before it is returned.
        CommunityDetailActivity detail = (CommunityDetailActivity) Screens.followParceled(5000);
        Screens.load();
        return detail;
    }

    @Test
    public void listsAllSocietiesOfTheSchoolAndMine() {
        assertTrue(AppDriver.login("13800000001", "123456"));

        CommunityAllActivity allPage = openAll();
        ListView list = (ListView) allPage.findViewById(R.id.rlv_community_all_activity);
        String all = Screens.rows(list).toString();
        // The first user's school lists three societies, and a fourth seeded one is absent from
        // that school's list.
        assertTrue(all, all.contains("青年志愿者协会") && all.contains("街舞社") && all.contains("书法协会") && !all.contains("吉他社"));
        ((android.support.v7.widget.SearchView) allPage.findViewById(R.id.search_view_community_all_activity)).setQuery("街舞", false);
        allPage.findViewById(R.id.tv_search).performClick();
        Screens.load();
        List<String> found = Screens.rows(list);
        assertEquals(found.toString(), 1, found.size());
        assertTrue(found.get(0), found.get(0).contains("街舞社"));

        // The user's own societies are the two they belong to.
        CommunityMyActivity mine = (CommunityMyActivity) Screens.openMine("我的社团");
        List<String> rows = Screens.rows((ListView) mine.findViewById(R.id.list_view));
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("青年志愿者协会") && rows.toString().contains("街舞社"));
    }

    @Test
    public void aSocietysPageShowsItsMembersDynamicsAndActivities() {
        assertTrue(AppDriver.login("13800000001", "123456"));

        CommunityDetailActivity detail = openSociety("街舞社");
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("兰州智慧大学") && texts.contains("每周三、周五晚七点排练"));
        // The join button is hidden because this user is a member of the society.
        assertEquals(View.GONE, detail.findViewById(R.id.text_view_want_to_join).getVisibility());

        // The detail screen is kept and clicked again after each sub-screen is opened, so members,
        // dynamics and activities are each reached from the same page.
        detail.findViewById(R.id.member_layout).performClick();
        CommonMembersActivity members = (CommonMembersActivity) Screens.followParceled(5000);
        Screens.load();
        List<String> names = AppDriver.visibleTexts(members);
        assertTrue(names.toString(), names.contains("李老师") && names.contains("小明"));

        detail.findViewById(R.id.dynamic_layout).performClick();
        Activity dynamics = Screens.followParceled(5000);
        Screens.load();
        List<String> dynamicRows = Screens.rows((ListView) dynamics.findViewById(R.id.list_view));
        assertEquals(dynamicRows.toString(), 1, dynamicRows.size());
        assertTrue(dynamicRows.get(0), dynamicRows.get(0).contains("新学期招新"));
        detail.findViewById(R.id.activity_layout).performClick();
        Activity activities = Screens.followParceled(5000);
        Screens.load();
        List<String> activityRows = Screens.rows((ListView) activities.findViewById(R.id.list_view));
        assertEquals(activityRows.toString(), 1, activityRows.size());
        assertTrue(activityRows.get(0), activityRows.get(0).contains("街舞基础公开课"));
    }

    @Test
    public void anApplicationIsAcceptedByTheSocietysManager() {
        assertTrue(AppDriver.login("13800000016", "123456"));
        CommunityDetailActivity detail = openSociety("书法协会");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.text_view_want_to_join).getVisibility());
        detail.findViewById(R.id.text_view_want_to_join).performClick();
        assertTrue(AppDriver.waitFor(() -> "申请已发送，请等待结果".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The application is stored as one SocietyUser row for the applicant's user id, which is
        // waited for because the request is sent in the background.
        assertTrue(AppDriver.waitFor(() -> TestHooks.count("SocietyUser", "userId", "16001") == 1, 5000));

        assertTrue(AppDriver.login("13800000002", "654321"));
        CommunityDetailActivity managed = openSociety("书法协会");
        // The society's manager sees the pending entry that the applicant does not see.
        assertEquals(View.VISIBLE, managed.findViewById(R.id.pending_layout).getVisibility());
        managed.findViewById(R.id.pending_layout).performClick();
        CommunityPendingActivity pending = (CommunityPendingActivity) Screens.followParceled(5000);
        ListView applicants = (ListView) pending.findViewById(R.id.list_view);
        // The applicant row's texts are joined by bars, ending with the agree and refuse labels.
        assertEquals("[小骑|兰州智慧大学|同意|拒绝|]", Screens.rows(applicants).toString());
        // The row is built straight from the adapter, so the click acts on that view and the
        // result label is checked on it.
        View row = applicants.getAdapter().getView(0, null, applicants);
        row.findViewById(R.id.agree).performClick();
        AppDriver.settle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.process_result).getVisibility());

        // After logging back in, the applicant finds the society among their own.
        assertTrue(AppDriver.login("13800000016", "123456"));
        String mine = Screens.rows((ListView) Screens.openMine("我的社团").findViewById(R.id.list_view)).toString();
        assertTrue(mine, mine.contains("书法协会"));
    }

    @Test
    public void theManagerRefusesAPendingApplication() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        CommunityDetailActivity managed = openSociety("青年志愿者协会");
        managed.findViewById(R.id.pending_layout).performClick();
        CommunityPendingActivity pending = (CommunityPendingActivity) Screens.followParceled(5000);
        ListView applicants = (ListView) pending.findViewById(R.id.list_view);
        View row = applicants.getAdapter().getView(0, null, applicants);
        row.findViewById(R.id.reject).performClick();
        AppDriver.settle();

        // After refusing, the row's result label reads the refused text, and the test expects
        // exactly two SocietyUser rows for user id 10002.
        assertEquals("已拒绝", ((android.widget.TextView) row.findViewById(R.id.process_result)).getText().toString());
        assertEquals(2, TestHooks.count("SocietyUser", "userId", "10002"));
        managed = openSociety("青年志愿者协会");
        managed.findViewById(R.id.pending_layout).performClick();
        pending = (CommunityPendingActivity) Screens.followParceled(5000);
        // Reopening the pending page after the refusal shows its explanation label.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.explanation_label).getVisibility());
    }

    /** Who may apply: not a member, not one who has applied, not a user without a verified real name. */
    @Test
    public void onlyVerifiedOutsidersMayApply() {
        assertTrue(AppDriver.login("13800000002", "654321"));
        // This user sees no join button on a society they belong to, nor on one they have already
        // applied to, and sees no pending entry where they are not the manager.
        assertEquals(View.GONE, openSociety("街舞社").findViewById(R.id.text_view_want_to_join).getVisibility());
        CommunityDetailActivity applied = openSociety("青年志愿者协会");
        assertEquals(View.GONE, applied.findViewById(R.id.text_view_want_to_join).getVisibility());
        assertEquals(View.GONE, applied.findViewById(R.id.pending_layout).getVisibility());

        // 小红 (other school, real name not verified) picks this school on the tab and looks at its societies.
        assertTrue(AppDriver.login("13900000003", "123456"));
        Community2Fragment tab = openCommunityTab();
        // A user from another school first picks this school on the tab, with the search sent
        // through the keyboard's search action, before the society list can show its societies.
        tab.getView().findViewById(R.id.view_select).performClick();
        Activity select = AppDriver.followStarted(5000);
        EditText search = (EditText) select.findViewById(R.id.et_search);
        search.setText("兰州");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle();
        Screens.clickRow((ListView) select.findViewById(R.id.list_view), "兰州智慧大学");
        Screens.load();
        tab.getView().findViewById(R.id.fab_community).performClick();
        CommunityAllActivity all = (CommunityAllActivity) AppDriver.followStarted(5000);
        Screens.load();
        Screens.clickRow((ListView) all.findViewById(R.id.rlv_community_all_activity), "书法协会");
        CommunityDetailActivity other = (CommunityDetailActivity) Screens.followParceled(5000);
        Screens.load();
        other.findViewById(R.id.text_view_want_to_join).performClick();
        // Tapping join without a verified real name shows a dialog, and only one SocietyUser row
        // is found for that user id afterwards.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("你还未实名认证，无法加入"));
        assertEquals(1, TestHooks.count("SocietyUser", "userId", "10003"));
    }
}
