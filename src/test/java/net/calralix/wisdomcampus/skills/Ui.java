package net.calralix.wisdomcampus.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.calralix.wisdomcampus.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the skills and shops tests do on the app's screens, as a user would. */
public class Ui extends AppDriver {

    private Ui() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server's seed, an empty local database, the started services, the device on the campus. */
    public static void start() {
        startServer();
        runStartedServices();
        settle();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationClient.setTestLocation(36.06, 103.83, "甘肃省", "兰州市", "城关区");
    }

    /** Logs in (it must succeed) and drops the screens the login starts. */
    public static boolean login(String mobile, String password) {
        assertTrue(AppDriver.login(mobile, password));
        drainStarted();
        return true;
    }

    /**
     * Launches the screen the app started last, its extras carried through a Parcel as Android
     * carries them (a Serializable extra arrives as a copy), and lets it load.
     */
    public static Activity follow() {
        Activity screen = followParceled(10000);
        load();
        return screen;
    }

    /** A screen started for a result, and the way to hand its result back to the screen that asked. */
    public static final class ForResult {
        public final Activity screen;
        private final Activity parent;
        private final Intent request;

        ForResult(Activity parent, Intent request, Activity screen) {
            this.parent = parent;
            this.request = request;
            this.screen = screen;
        }

        /** Delivers the finished screen's result to the screen that started it. */
        public void giveBack() {
            assertTrue("the screen has not finished", screen.isFinishing());
            shadowOf(parent).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            load();
        }
    }

    /** Clicks the view and launches (parceled) the screen it starts for a result. */
    public static ForResult openForResult(Activity parent, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        Activity screen = followParceled(0);
        assertEquals(started.intent.getComponent(), screen.getComponentName());
        drainStarted();
        load();
        return new ForResult(parent, started.intent, screen);
    }

    /** Clicks the view and follows the screen the app starts from it. */
    public static Activity open(View view) {
        view.performClick();
        return follow();
    }

    public static Activity open(Activity activity, int id) {
        return open(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static List<String> texts(Activity activity) {
        return visibleTexts(activity);
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    /** The first shown view of that type under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (!root.isShown() && root.getParent() != null) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Turns the wheel to the item showing that label, as a finger does (its listener hears it). */
    public static void turn(NumberPicker wheel, String label) {
        String[] labels = wheel.getDisplayedValues();
        int index = labels == null ? -1 : Arrays.asList(labels).indexOf(label);
        assertTrue("no " + label + " on the wheel", index >= 0);
        int old = wheel.getValue();
        wheel.setValue(wheel.getMinValue() + index);
        NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(wheel, old, wheel.getValue());
        }
    }

    /** The wheels of the picker dialog shown last, left to right. */
    public static List<NumberPicker> wheels() {
        return wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts the view draws (for views that paint their content, such as a table). */
    public static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(1080, Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Clicks the button of the dialog shown last. */
    public static void dialogButton(String label) {
        clickInDialog(label);
    }

    /** The position of the first item of the list's adapter that matches. */
    @SuppressWarnings("unchecked")
    public static <T> int position(AdapterView<?> list, Class<T> type, Predicate<T> match) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        assertNotNull("the list has no adapter", adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && match.test((T) item)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of every row of the list, scrolled through from top to bottom. */
    public static List<String> listTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(row(list, i)));
        }
        return texts;
    }

    /** The list's laid-out child showing that position (the row a user taps). */
    public static View shownRow(ListView list, int position) {
        layout(list);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", child);
        return child;
    }

    /** The texts of the list's row at that position. */
    public static List<String> rowTexts(ListView list, int position) {
        return visibleTexts(row(list, position));
    }

    /** The texts shown under the view. */
    public static List<String> texts(View view) {
        return visibleTexts(view);
    }

    /** The texts of every row of the recycler view. */
    public static List<String> texts(RecyclerView list) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(visibleTexts(list.getChildAt(i)));
        }
        return texts;
    }

    /** Taps the list's "上拉加载更多" footer, as reaching the end of the list does, and waits. */
    public static void loadMore(ListView list) {
        layout(list);
        clickText(list, "上拉加载更多");
        load();
    }

    /** The position of the first item that matches, loading further pages while there are more. */
    public static <T> int find(ListView list, Class<T> type, Predicate<T> match) {
        int at = position(list, type, match);
        for (int page = 0; at < 0 && page < 5 && findTextIn(list, "上拉加载更多"); page++) {
            loadMore(list);
            at = position(list, type, match);
        }
        return at;
    }

    private static boolean findTextIn(ListView list, String text) {
        layout(list);
        return findText(list, text) != null;
    }

    /** Taps the list's "上拉加载更多" footer, as reaching the end of the list does, and waits. */
    public static void loadMore(RecyclerView list) {
        layout(list);
        clickText(list, "上拉加载更多");
        load();
    }

    /** A finger's tap on the child view of the recycler view (for lists that watch touches). */
    public static void tap(RecyclerView list, View child) {
        layout(list);
        tapIn(list, child);
    }

    /** A finger's tap on the descendant view, dispatched to the (laid-out) parent that watches touches. */
    public static void tapIn(ViewGroup list, View child) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(child, rect);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle(10);
    }

    /** The first row of the recycler view that holds a view showing that text. */
    public static View rowWith(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && findText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** A click on the list's row, as the list reports it to its listener. */
    public static void clickRow(AdapterView<?> list, int position) {
        assertTrue("no such row", position >= 0);
        list.performItemClick(row(list, position), position, position);
    }
}
