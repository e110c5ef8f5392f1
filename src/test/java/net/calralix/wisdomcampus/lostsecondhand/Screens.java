package net.calralix.wisdomcampus.lostsecondhand;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;

import org.robolectric.RuntimeEnvironment;

/** Small steps on the app's screens shared by the lost-and-found, second-hand and community tests. */
public final class Screens extends AppDriver {

    private Screens() {
    }

    /** The texts of the dialog shown last, each followed by "|" (empty when no dialog shows). */
    public static String dialogText() {
        return joined(dialogTexts());
    }

    /** The visible texts under view, each followed by "|". */
    public static String texts(View view) {
        return joined(visibleTexts(view));
    }

    private static String joined(List<String> texts) {
        StringBuilder sb = new StringBuilder();
        for (String text : texts) {
            sb.append(text).append('|');
        }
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

    /** Clicks the view showing text in the popup window shown last. */
    public static void clickInPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        shadowOf(Looper.getMainLooper()).idle();
        View root = popup.getContentView();
        if (root instanceof AdapterView) {
            clickRow((AdapterView<?>) root, text);
        } else {
            clickText(root, text);
        }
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

    /** The texts of a RecyclerView's items (see {@link #texts}), items without text left out. */
    public static List<String> items(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String item = texts(list.getChildAt(i));
            if (item.length() > 0) {
                items.add(item);
            }
        }
        return items;
    }
}
