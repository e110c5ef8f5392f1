package net.calralix.wisdomcampus.account;

import android.app.Activity;
import android.widget.GridView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.mine.model.MineGridModel;

/** Small finger work on the app's screens beyond the shared steps: a Me-grid entry, a text in the dialog. */
public final class Ui extends AppDriver {

    private Ui() {
    }

    /** Clicks the entry of the Me page's grid with this name. */
    public static void clickMineItem(Activity main, String name) {
        GridView grid = main.findViewById(R.id.gv_mine);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((MineGridModel) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(row(grid, i), i, i);
                return;
            }
        }
        throw new AssertionError("no Me entry " + name);
    }

    /** Whether the dialog shown last shows this text. */
    public static boolean dialogShows(String text) {
        return dialogTexts().contains(text);
    }
}
