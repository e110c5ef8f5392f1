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
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import stubs.server.TestHooks;

/** Steps the groups and discover tests share: tapping what a screen shows, its dialogs, popups and pickers. */
public final class UiSteps extends AppDriver {

    private UiSteps() {
    }

    /** The main screen with the life bar (TAB_INDEX as SplashActivity stores it), the named tab chosen. */
    public static Main2Activity mainOnTab(int tabIndex, String tab) {
        SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "SCHOOL_TAB_INDEX.FILE", "TAB_INDEX", tabIndex);
        Main2Activity main = launch(Main2Activity.class, new Intent());
        clickText(main, tab);
        idle(200);
        return main;
    }

    /** The texts of every row of a list, the rows off screen included. */
    public static List<String> rowTexts(AdapterView<?> list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(visibleTexts(row(list, i)));
        }
        return out;
    }

    /** Scrolls the list to the row that shows the text; that row's view. */
    public static View row(AdapterView<?> list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        int i = rowWith(list, text);
        if (i < 0) {
            throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list));
        }
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        if (row == null || findText(row, text) == null) {
            throw new AssertionError("row \"" + text + "\" is not on screen");
        }
        return row;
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
            out.addAll(visibleTexts(holder.itemView));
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
            if (findText(holder.itemView, text) != null) {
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

    /** Chooses the item of the popup menu (PopCommon) last shown. */
    public static void tapPopup(String item) {
        PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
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
        List<NumberPicker> wheels = wheels(dialog());
        for (int i = 0; i < indexes.length; i++) {
            NumberPicker wheel = wheels.get(i);
            wheel.setValue(wheel.getMinValue() + indexes[i]);
        }
        clickInDialog("确定");
    }

    /** The option wheels of the dialog, in order. */
    public static List<NumberPicker> wheels(Dialog dialog) {
        return wheels(dialog.getWindow().getDecorView());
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

    /** Copies the class-path resource to the file. */
    public static void copy(String resource, File to) throws Exception {
        try (InputStream in = UiSteps.class.getResourceAsStream(resource)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Grants what the app asks before it opens the photo picker (storage and camera). */
    public static void grantPhotoPermissions() {
        shadowOf((Application) app()).grantPermissions(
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
        BGAPhotoPickerActivity picker = launch(BGAPhotoPickerActivity.class, request);
        GridView grid = firstGrid(picker.getWindow().getDecorView());
        for (int i = 1; i <= count; i++) {   // cell 0 is the camera
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        TextView done = null;
        for (String t : visibleTexts(picker)) {
            if (t.startsWith("完成")) {
                done = findText(picker.getWindow().getDecorView(), t);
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

    /** The activity started since drainStarted(), or null. */
    public static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) app()).peekNextStartedActivity();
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
