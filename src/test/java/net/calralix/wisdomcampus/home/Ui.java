package net.calralix.wisdomcampus.home;

import static org.junit.Assert.assertTrue;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;

import org.robolectric.RuntimeEnvironment;

/** Steps only the home and campus tests take: list rows, all texts, finger touches, wheels set by position. */
public final class Ui extends AppDriver {

    private Ui() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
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

    /** Long-clicks the item of a list view whose row shows the text. */
    public static void longClickItem(AdapterView<?> list, String text) {
        int i = rowWith(list, text);
        assertTrue("no item " + text + " in " + rows(list), i >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** The texts of each row of an adapter view (its header and footer views left out), one string per row. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int first = 0;
        if (list instanceof ListView) {
            first = ((ListView) list).getHeaderViewsCount();
            count -= ((ListView) list).getFooterViewsCount();
        }
        for (int i = first; i < count; i++) {
            rows.add(String.join(" ", texts(row(list, i))));
        }
        return rows;
    }

    /** The texts of the TextViews under the view (visible or not), in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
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

    /** Sets the wheels of the picker dialog shown last to the given positions and presses 确定. */
    public static void pick(int... positions) {
        List<NumberPicker> wheels = wheels(dialog().getWindow().getDecorView());
        for (int i = 0; i < positions.length; i++) {
            wheels.get(i).setValue(positions[i]);
        }
        clickInDialog("确定");
    }
}
