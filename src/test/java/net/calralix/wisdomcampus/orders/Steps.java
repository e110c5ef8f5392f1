package net.calralix.wisdomcampus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.mine.model.MineGridModel;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.Order;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps on the app's screens shared by the orders, appointments, coupons and printing tests. */
final class Steps {

    private Steps() {
    }

    static void login(String mobile, String password) {
        assertTrue(AppDriver.login(mobile, password));
        drainStarted();
    }

    /** Opens an entry of Main2Activity's Me page as a click on its grid does. */
    static Activity openMine(String name) {
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        drainStarted();
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        bar.setSelectedItemId(bar.getMenu().size() - 1);
        GridView grid = main.findViewById(R.id.gv_mine);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((MineGridModel) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Activity opened = follow();
                load();
                return opened;
            }
        }
        throw new AssertionError("no Me entry " + name);
    }

    /** Me → 我的店铺 → the shop's row → its manager screen. */
    static Activity openShopManager(String name) {
        ListView shops = openMine("我的店铺").findViewById(R.id.list_view);
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            if (name.equals(((ShopModel) shops.getAdapter().getItem(i)).getName())) {
                shops.performItemClick(shops.getAdapter().getView(i, null, shops), i, i);
                AppDriver.settle();
                Activity manager = follow();
                load();
                return manager;
            }
        }
        throw new AssertionError("no shop " + name);
    }

    /** Launches the screen the app started last. */
    static Activity follow() {
        Activity opened = AppDriver.followStarted(5000);
        assertNotNull("no screen was opened", opened);
        return opened;
    }

    /** Lets delayed starts (list refreshes) run and their requests be answered. */
    static void load() {
        idle(300);
        AppDriver.settle();
        idle(300);
        AppDriver.settle();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // already handled
        }
    }

    /** Clicks the view and opens the screen it starts. */
    static Activity open(Activity activity, int id) {
        return open(activity.findViewById(id));
    }

    static Activity open(View view) {
        view.performClick();
        AppDriver.settle();
        Activity opened = follow();
        load();
        return opened;
    }

    /** Clicks the view and lets the request it makes be answered. */
    static void press(View view) {
        view.performClick();
        AppDriver.settle();
        idle(10);
        AppDriver.settle();
    }

    static void press(Activity activity, int id) {
        press(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The visible texts of the activity's window, joined by "|". */
    static String screen(Activity activity) {
        return String.join("|", AppDriver.visibleTexts(activity));
    }

    // ---- lists ----

    /** The row of the order in a ListView of orders, made fresh by its adapter. */
    static View orderRow(ListView list, String orderKey) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Order && orderKey.equals(((Order) item).getOrderKey())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no order " + orderKey);
    }

    static int orderPosition(ListView list, String orderKey) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Order && orderKey.equals(((Order) item).getOrderKey())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the order's row in the list as a finger does, and opens the screen it starts. */
    static Activity openOrder(ListView list, String orderKey) {
        int position = orderPosition(list, orderKey);
        assertTrue("no order " + orderKey, position >= 0);
        return open(list, position);
    }

    /** Taps the list's row at the position and opens the screen it starts. */
    static Activity open(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.settle();
        Activity opened = follow();
        load();
        return opened;
    }

    static void layout(View view) {
        idle(50);
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The bound row of a RecyclerView. */
    static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The number of items a BaseQuickAdapter list holds (its load-more and empty rows left out). */
    static int items(RecyclerView list) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    static Activity openRow(RecyclerView list, int position) {
        View row = row(list, position);
        row.performClick();
        AppDriver.settle();
        Activity opened = follow();
        load();
        return opened;
    }

    /** A finger tap on a child view of a RecyclerView's row, as the list's touch listener sees it. */
    static void tap(RecyclerView list, View child) {
        android.graphics.Rect rect = new android.graphics.Rect();
        child.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(child, rect);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle(10);
        AppDriver.settle();
    }

    /** The visible texts under the view, joined by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- dialogs ----

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the button of the latest dialog that shows the text, and lets its request be answered. */
    static void answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        idle(10);
        TextView view = findText(dialog.getWindow().getDecorView(), button);
        assertNotNull("no \"" + button + "\" in " + dialogTexts(), view);
        press(view);
    }

    /** Picks the item on the latest picker dialog's wheel and confirms it. */
    static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no picker", dialog);
        NumberPicker wheel = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertNotNull("no wheel", wheel);
        String[] shown = wheel.getDisplayedValues();
        int index = -1;
        for (int i = 0; shown != null && i < shown.length; i++) {
            if (item.equals(shown[i])) {
                index = i;
            }
        }
        assertTrue(item + " not offered", index >= 0);
        wheel.setValue(wheel.getMinValue() + index);
        answer("确定");
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void assertShows(Activity activity, String text) {
        String shown = screen(activity);
        assertTrue(text + " not in " + shown, shown.contains(text));
    }

    static void assertVisible(View view, boolean visible) {
        assertEquals(visible ? View.VISIBLE : View.GONE, view.getVisibility());
    }
}
