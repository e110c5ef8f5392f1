package net.calralix.wisdomcampus.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small steps the home and campus tests share: open the main screen, click by text, pick in a wheel. */
public final class Ui {

    private Ui() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Main2Activity with the school's home layout TAB_INDEX (1-3 school bar, 4-7 life bar). */
    public static Main2Activity main(int tabIndex) {
        SharedPreferenceUtils.putInt(context(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", tabIndex);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, new Intent()).setup().get();
        settle();
        return main;
    }

    /** Main2Activity → 服务 (ServiceFragment) → the entry name of the grid titled grid → the screen it opens. */
    public static Activity openService(Main2Activity main, String grid, String name) {
        ListView list = AppDriver.tab(main, "服务").getView().findViewById(R.id.list_view_service);
        for (int i = 0; i < list.getCount(); i++) {
            View row = AppDriver.row(list, i);
            if (findText(row, grid) != null) {
                clickItem((AdapterView<?>) row.findViewById(R.id.custom_grid_view_service), name);
                return AppDriver.follow();
            }
        }
        throw new AssertionError("no grid " + grid + " in " + rows(list));
    }

    /** The view of the main screen's tab fragment of that class. */
    public static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the stand-in's answers arrive, then runs what the screens posted for the next ms. */
    public static void settle() {
        net.calralix.wisdomcampus.AppDriver.settle();
        idle(200);
        net.calralix.wisdomcampus.AppDriver.settle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the item of an adapter view whose row shows the text. */
    public static void clickItem(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = first(list); i < end(list); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + rows(list));
    }

    /** Long-clicks the item of a list view whose row shows the text. */
    public static void longClickItem(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = first(list); i < end(list); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + rows(list));
    }

    /** First item row (after a list's header views). */
    private static int first(AdapterView<?> list) {
        return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
    }

    /** End of the item rows (before a list's footer views, e.g. the load-more footer). */
    private static int end(AdapterView<?> list) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        return list instanceof ListView ? count - ((ListView) list).getFooterViewsCount() : count;
    }

    /** The texts of each row of an adapter view, one string per row. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = first(list); adapter != null && i < end(list); i++) {
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The texts of the TextViews under the view (visible or not), in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, false);
        return out;
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean visibleOnly) {
        if (visibleOnly && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, visibleOnly);
            }
        }
    }

    /** The first view under root that is a TextView showing exactly the text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text in the activity's window. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    public static void clickText(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view " + text + " in " + texts(root));
        }
        // the click goes to the view or to the item around it that listens for clicks
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.hasOnClickListeners() ? target : view).performClick();
    }

    /** A finger tap on the child of a list (the list's touch handling decides what it means). */
    public static void tap(ViewGroup list, View child) {
        touch(list, child, 50);
    }

    /** A finger held on the child of a list until it counts as a long press. */
    public static void press(ViewGroup list, View child) {
        touch(list, child, 1000);
    }

    private static void touch(ViewGroup list, View child, long holdMs) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle(holdMs);
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle(50);
    }

    /** The item view of the list (a child of it) that shows the text. */
    public static View itemWith(ViewGroup list, String text) {
        View view = findText(list, text);
        if (view == null) {
            throw new AssertionError("no item " + text + " in " + texts(list));
        }
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The latest dialog's window. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog");
        }
        return dialog.getWindow().getDecorView();
    }

    /** Sets the wheels of the picker dialog shown last to the given positions and presses 确定. */
    public static void pick(int... positions) {
        View root = dialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(root, wheels);
        for (int i = 0; i < positions.length; i++) {
            wheels.get(i).setValue(positions[i]);
        }
        clickText(root, "确定");
    }

    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wheels(group.getChildAt(i), out);
            }
        }
    }
}
