package net.calralix.wisdomcampus.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import stubs.server.TestHooks;

/** Steps the groups and discover tests share: tapping what a screen shows, its dialogs, popups and pickers. */
public final class UiSteps {

    private UiSteps() {
    }

    /** The main screen with the life bar (TAB_INDEX as SplashActivity stores it), the named tab chosen. */
    public static Main2Activity mainOnTab(int tabIndex, String tab) {
        SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", tabIndex);
        Main2Activity main = AppDriver.launch(Main2Activity.class, new Intent());
        tap(main.getWindow().getDecorView(), tab);
        idle(200);
        return main;
    }

    /** Runs the main looper through delayed posts (the lists refresh 150 ms after they open). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the screens' delayed refreshes run and their answers arrive. */
    public static void load() {
        idle(1100);
        AppDriver.settle();
        idle(1100);
        AppDriver.settle();
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The visible TextView whose text is exactly the given one; null if none. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        TextView view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every row of a list, the rows off screen included. */
    public static List<String> rowTexts(AdapterView<?> list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Scrolls the list to the row that shows the text; that row's view. */
    public static View row(AdapterView<?> list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null || find(row, text) == null) {
                    throw new AssertionError("row \"" + text + "\" is not on screen");
                }
                return row;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list));
    }

    /** Taps the row of a list that shows the text, as a finger on that row would. */
    public static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every item of a RecyclerView, those off screen included. */
    @SuppressWarnings("unchecked")
    public static List<String> itemTexts(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** Scrolls the RecyclerView to the item that shows the text; that item's view. */
    @SuppressWarnings("unchecked")
    public static View item(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (find(holder.itemView, text) != null) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(i);
                if (shown == null) {
                    throw new AssertionError("item \"" + text + "\" is not on screen");
                }
                return shown.itemView;
            }
        }
        throw new AssertionError("no item \"" + text + "\" in " + itemTexts(list));
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog");
        }
        return dialog;
    }

    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    public static void tapInDialog(String text) {
        tap(dialog().getWindow().getDecorView(), text);
    }

    /** Chooses the item of the popup menu (PopCommon) last shown. */
    public static void tapPopup(String item) {
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + item);
    }

    /** Turns the wheels of the picker dialog last shown to the given indexes and presses 确定. */
    public static void pick(int... indexes) {
        Dialog dialog = dialog();
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < indexes.length; i++) {
            NumberPicker wheel = wheels.get(i);
            wheel.setValue(wheel.getMinValue() + indexes[i]);
        }
        tapInDialog("确定");
    }

    public static List<NumberPicker> wheels(Dialog dialog) {
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        return wheels;
    }

    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wheels(group.getChildAt(i), out);
            }
        }
    }

    /** Puts pictures in the camera folder the app's photo picker lists; their paths. */
    public static List<String> takePhotos(String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/TakePhoto");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name);
            copy("/stubs/server/pics/avatar.png", file);
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static void copy(String resource, File to) throws Exception {
        try (InputStream in = UiSteps.class.getResourceAsStream(resource); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Grants what the app asks before it opens the photo picker (storage and camera). */
    public static void grantPhotoPermissions() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /**
     * The photo picker the host just started for a result: ticks the first {@code count} pictures,
     * presses 完成 and hands the picker's answer back to the host.
     */
    public static void pickPhotos(Activity host, int count) {
        ShadowActivity shadow = shadowOf(host);
        Intent request = null;
        Intent started;
        while ((started = shadow.peekNextStartedActivity()) != null) {
            shadow.getNextStartedActivity();
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(BGAPhotoPickerActivity.class.getName())) {
                request = started;
            }
        }
        if (request == null) {
            throw new AssertionError("the photo picker was not opened");
        }
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, request).setup().get();
        GridView grid = firstGrid(picker.getWindow().getDecorView());
        for (int i = 1; i <= count; i++) {   // cell 0 is the camera
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        TextView done = null;
        for (String t : texts(picker)) {
            if (t.startsWith("完成")) {
                done = find(picker.getWindow().getDecorView(), t);
            }
        }
        done.performClick();
        shadow.receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView firstGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = firstGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Forgets the activities started so far (e.g. the permission requests of earlier screens). */
    public static void forgetStarted() {
        while (shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** The activity started since forgetStarted(), or null. */
    public static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The row the server stand-in stored whose field has that value. */
    public static JsonObject stored(String entity, String field, String value) {
        for (JsonObject row : TestHooks.rows(entity)) {
            if (row.has(field) && value.equals(row.get(field).getAsString())) {
                return row;
            }
        }
        throw new AssertionError("no " + entity + " with " + field + " " + value);
    }

    /** The stored likeUser of the row with that id. */
    public static String likeUser(String entity, String id) {
        return stored(entity, "id", id).get("likeUser").getAsString();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
