package net.calralix.wisdomcampus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.Order;

/** Steps on the app's screens shared by the orders, appointments, coupons and printing tests. */
final class Steps extends AppDriver {

    private Steps() {
    }

    /** Logs in and drops the screens the login starts. */
    static void loginAs(String mobile, String password) {
        assertTrue(login(mobile, password));
        drainStarted();
    }

    /** Me → 我的店铺 → the shop's row → its manager screen. */
    static Activity openShopManager(String name) {
        ListView shops = openMine("我的店铺").findViewById(R.id.list_view);
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            if (name.equals(((ShopModel) shops.getAdapter().getItem(i)).getName())) {
                return open(shops, i);
            }
        }
        throw new AssertionError("no shop " + name);
    }

    /** Clicks the view and opens the screen it starts. */
    static Activity open(Activity activity, int id) {
        return open(activity.findViewById(id));
    }

    static Activity open(View view) {
        view.performClick();
        settle();
        return follow();
    }

    /** Clicks the view and lets the request it makes be answered. */
    static void press(View view) {
        view.performClick();
        settle();
        idle(10);
        settle();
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

    // ---- lists ----

    /** The row of the order in a ListView of orders, made fresh by its adapter. */
    static View orderRow(ListView list, String orderKey) {
        int position = orderPosition(list, orderKey);
        assertTrue("no order " + orderKey, position >= 0);
        return row(list, position);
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
        list.performItemClick(row(list, position), position, position);
        settle();
        return follow();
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
        return open(row(list, position));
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
        settle();
    }

    /** The visible texts under the view, each followed by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (String text : visibleTexts(view)) {
            sb.append(text).append('|');
        }
        return sb.toString();
    }

    // ---- dialogs ----

    /** Clicks the button of the dialog shown last that shows the text, and lets its request be answered. */
    static void answer(String button) {
        idle(10);
        clickInDialog(button);
        settle();
        idle(10);
        settle();
    }

    static void assertShows(Activity activity, String text) {
        String shown = String.join("|", visibleTexts(activity));
        assertTrue(text + " not in " + shown, shown.contains(text));
    }

    static void assertVisible(View view, boolean visible) {
        assertEquals(visible ? View.VISIBLE : View.GONE, view.getVisibility());
    }
}
