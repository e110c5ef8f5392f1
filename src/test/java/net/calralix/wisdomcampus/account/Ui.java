package net.calralix.wisdomcampus.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.mine.model.MineGridModel;

import org.robolectric.shadows.ShadowDialog;

/** Small finger work on the app's screens: clicking a text, a Me-grid entry, a dialog button, a picker's item. */
public final class Ui {

    private Ui() {
    }

    /** Clicks the visible view showing exactly this text (or the nearest clickable parent that listens). */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.hasOnClickListeners() ? target : view).performClick();
    }

    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the tab of the main screen's bottom bar with this title. */
    public static void clickTab(Activity main, String title) {
        clickText(main.findViewById(R.id.bottom_bar), title);
    }

    /** Clicks the entry of the Me page's grid with this name. */
    public static void clickMineItem(Activity main, String name) {
        GridView grid = (GridView) main.findViewById(R.id.gv_mine);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((MineGridModel) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no Me entry " + name);
    }

    /** Clicks a button of the dialog shown last (a CircleDialog or a picker). */
    public static void clickDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /** The texts of the dialog shown last. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Turns the wheel of the picker shown last to this item and confirms it. */
    public static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker wheel = findWheel(dialog.getWindow().getDecorView());
        String[] items = wheel.getDisplayedValues();
        for (int i = 0; i < items.length; i++) {
            if (item.equals(items[i])) {
                wheel.setValue(i);
                clickDialog("确定");
                return;
            }
        }
        throw new AssertionError("the picker has no " + item);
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof android.widget.EditText)
                && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
