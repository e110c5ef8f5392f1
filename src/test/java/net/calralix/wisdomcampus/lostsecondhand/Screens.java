package net.calralix.wisdomcampus.lostsecondhand;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Small steps on the app's screens shared by the lost-and-found, second-hand and community tests. */
public final class Screens {

    private Screens() {
    }

    /** Main2Activity's Me tab → the grid's item → the page it opens, loaded. */
    public static Activity openMine(String item) {
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        AppDriver.settle();
        clickRow((GridView) main.findViewById(R.id.gv_mine), item);
        Activity page = AppDriver.followStarted(5000);
        idle(200);
        return page;
    }

    /** Lets the screen's postDelayed work (auto refresh after 150 ms) run, then waits for the answers. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.settle();
    }

    /** The first visible view under root whose text is exactly text (null if none). */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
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

    /** Clicks the view showing text in the activity's window. */
    public static void click(Activity activity, String text) {
        TextView view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + AppDriver.visibleTexts(activity), view);
        clickUp(view);
    }

    /** Clicks the view showing text under root. */
    public static void click(View root, String text) {
        TextView view = findText(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), view);
        clickUp(view);
    }

    /** Clicks the view showing text in the latest dialog. */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        clickUp(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the latest dialog. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The visible texts under view, each followed by "|". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** Each row's texts (see {@link #texts}), the list's load-more footer left out. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = 0; i < count; i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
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

    /** Clicks the view or the nearest clickable view that holds it (a list row's own layout, a tab). */
    private static void clickUp(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners() && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        (v == null ? view : v).performClick();
    }

    /** Clicks the view showing text in the popup window shown last. */
    public static void clickInPopup(String text) {
        PopupWindow popup = app().getLatestPopupWindow();
        assertNotNull("no popup", popup);
        shadowOf(Looper.getMainLooper()).idle();
        View root = popup.getContentView();
        if (root instanceof AdapterView) {
            clickRow((AdapterView<?>) root, text);
        } else {
            TextView view = findText(root, text);
            assertNotNull("no \"" + text + "\" in the popup", view);
            clickUp(view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of a RecyclerView showing text (after letting it lay out). */
    public static void clickItem(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item \"" + text + "\"");
    }

    /** The texts of a RecyclerView's items, each item's joined with "|". */
    public static List<String> items(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            if (sb.length() > 0) {
                items.add(sb.toString());
            }
        }
        return items;
    }

    /** Picks item on the option wheel of the picker dialog shown last and confirms it. */
    public static void chooseOption(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no picker", dialog);
        NumberPicker wheel = findWheel(dialog.getWindow().getDecorView());
        assertNotNull("no wheel", wheel);
        List<String> values = Arrays.asList(wheel.getDisplayedValues());
        assertTrue(item + " not in " + values, values.contains(item));
        wheel.setValue(values.indexOf(item));
        clickInDialog("确定");
    }

    private static NumberPicker findWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Position of the first row of a list whose view shows text (-1 if none). */
    public static int rowWith(AdapterView<?> list, String text) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list);
            if (findText(row, text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row of the list showing text. */
    public static void clickRow(AdapterView<?> list, String text) {
        int row = rowWith(list, text);
        assertTrue("no row \"" + text + "\"", row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, (ViewGroup) list), row, row);
    }

    /** Rows of a list, each row's view found as the list would bind it. */
    public static View row(AdapterView<?> list, int position) {
        return ((ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list);
    }

    /**
     * Adds a picture through the photo wall's "+" cell: the user allows the permissions, the
     * picker lists the picture put in the app's take-photo folder, the user ticks it and taps 完成,
     * and the picker's answer goes back to the screen.
     */
    public static void addPhoto(Activity screen, ViewGroup photoWall) {
        app().grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        dir.mkdirs();
        File photo = new File(dir, "photo_" + System.nanoTime() + ".png");
        try (InputStream in = Screens.class.getResourceAsStream("/stubs/server/pics/lost_card.png");
             FileOutputStream out = new FileOutputStream(photo)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View plus = photoWall.getChildAt(photoWall.getChildCount() - 1);
        assertNotNull("no + cell", plus);
        plus.performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!(grid.getChildAt(i) instanceof TextView)) {
                cell = grid.getChildAt(i);
            }
        }
        assertNotNull("the picker shows no picture", cell);
        cell.performClick();
        String done = null;
        for (String text : AppDriver.visibleTexts(picker)) {
            if (text.startsWith("完成(1/")) {
                done = text;
            }
        }
        assertNotNull("no 完成 on " + AppDriver.visibleTexts(picker), done);
        click(picker, done);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches the activity the app started last, with its extras carried through a Parcel as
     * Android carries them between screens (a Serializable extra arrives as a copy).
     */
    public static Activity followParceled(long timeoutMs) {
        assertTrue("no screen started", AppDriver.waitFor(() -> app().peekNextStartedActivity() != null, timeoutMs));
        Intent next = app().getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Screens.class.getClassLoader());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(copy.getComponent().getClassName());
            return AppDriver.launch(cls, copy);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }
}
