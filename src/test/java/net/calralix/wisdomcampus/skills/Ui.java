package net.calralix.wisdomcampus.skills;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.mine.model.MineGridModel;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the skills and shops tests do on the app's screens, as a user would. */
public final class Ui {

    private Ui() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server's seed, an empty local database, the started services, the device on the campus. */
    public static void start() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationClient.setTestLocation(36.06, 103.83, "甘肃省", "兰州市", "城关区");
    }

    public static void login(String mobile, String password) {
        assertTrue(AppDriver.login(mobile, password));
        drainStarted();
    }

    /** The main screen with the school's home layout (TAB_INDEX) stored as the splash stores it. */
    public static Main2Activity main(int tabIndex) {
        SharedPreferenceUtils.putInt(context(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", tabIndex);
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        drainStarted();
        load();
        return main;
    }

    /** Selects the bottom bar's tab with that title. */
    public static void tab(Main2Activity main, String title) {
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                bar.setSelectedItemId(menu.getItem(i).getItemId());
                load();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Opens an entry of the Me page as a click on its grid does. */
    public static Activity openMine(String name) {
        Main2Activity main = main(SharedPreferenceUtils.getInt(context(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", 4));
        tab(main, "我的");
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

    /** Lets requests finish and posted work (up to a second of delays) run. */
    public static void load() {
        AppDriver.settle();
        idle(1000);
        AppDriver.settle();
        idle(1000);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void drainStarted() {
        while (shadowOf((Application) context()).getNextStartedActivity() != null) {
            // dropped: screens the test does not follow
        }
    }

    /**
     * Launches the screen the app started last, its extras carried through a Parcel as Android
     * carries them (a Serializable extra arrives as a copy).
     */
    public static Activity follow() {
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent peek = shadowOf((Application) context()).getNextStartedActivity();
            if (peek != null && peek.getComponent() != null) {
                next = peek;
                break;
            }
        }
        assertNotNull("no screen started", next);
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Ui.class.getClassLoader());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(copy.getComponent().getClassName());
            Activity screen = AppDriver.launch(cls, copy);
            load();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    /** Clicks the view and launches the screen it starts for a result. */
    public static ForResult openForResult(Activity parent, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        drainStarted();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            Parcel parcel = Parcel.obtain();
            started.intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            copy.setExtrasClassLoader(Ui.class.getClassLoader());
            Activity screen = AppDriver.launch(cls, copy);
            load();
            return new ForResult(parent, started.intent, screen);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
        return AppDriver.visibleTexts(activity);
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    /** The visible view showing exactly that text under root, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
    }

    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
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
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        return wheels;
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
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

    /** The texts of the dialog shown last. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Clicks the button of the dialog shown last. */
    public static void dialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), label);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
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

    /** The row view the list's adapter makes for that position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of every row of the list, scrolled through from top to bottom. */
    public static List<String> listTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(row(list, i), texts);
        }
        return texts;
    }

    /** The list's laid-out child showing that position (the row a user taps). */
    public static View shownRow(ListView list, int position) {
        layoutTall(list);
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", child);
        return child;
    }

    /** The texts of the list's row at that position. */
    public static List<String> rowTexts(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        collect(row(list, position), texts);
        return texts;
    }

    /** Lays the recycler view out tall enough to hold every row. */
    public static void layout(RecyclerView list) {
        layoutTall(list);
    }

    /** Lays the list out tall enough to hold every row, as if the user scrolled through it. */
    private static void layoutTall(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The recycler view's row at that position, laid out. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The texts shown under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts of every row of the recycler view. */
    public static List<String> texts(RecyclerView list) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /** Taps the list's "上拉加载更多" footer, as reaching the end of the list does, and waits. */
    public static void loadMore(ListView list) {
        layoutTall(list);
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
        layoutTall(list);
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
        list.performItemClick(((ListAdapter) list.getAdapter()).getView(position, null, list), position, position);
    }

    /**
     * Puts a picture on the device, clicks the photo wall's + cell, picks the picture in the picker
     * and hands the picker's result back to the screen.
     */
    public static void addPhoto(Activity screen, ViewGroup photoWall, String seedPicture) {
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        dir.mkdirs();
        File photo = new File(dir, "photo_" + System.nanoTime() + ".png");
        try (InputStream in = Ui.class.getResourceAsStream("/stubs/server/pics/" + seedPicture);
             FileOutputStream out = new FileOutputStream(photo)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        photoWall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        photoWall.layout(0, 0, 1080, photoWall.getMeasuredHeight());
        View plus = photoWall.getChildAt(photoWall.getChildCount() - 1);
        assertNotNull("no + cell", plus);
        plus.performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        View cell = null;
        for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
            if (!(grid.getChildAt(i) instanceof TextView)) {
                cell = grid.getChildAt(i);   // the newest picture comes first
            }
        }
        assertNotNull("the picker shows no picture", cell);
        cell.performClick();
        clickText(picker.getWindow().getDecorView(), "完成(1/" + request.getIntExtra("EXTRA_MAX_CHOOSE_COUNT", 1) + ")");
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
