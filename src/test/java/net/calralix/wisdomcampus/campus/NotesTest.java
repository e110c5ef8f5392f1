/*
 * Drives the notes feature through its screens under Robolectric: home, folder list, a folder's
 * note list, the editor and the note page. Each test starts the server, runs the started services
 * and logs in before touching the UI. The static helpers chain: openNotes returns the folder
 * screen that createFolder and openFolder work on, newNote opens the editor from a list, and type
 * fills it in. A finished screen's result reaches the screen that started it only through
 * returnResult, so each save or pick is followed by that call. The picture test writes a PNG into
 * external storage first so the picker has a photo to list.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.daomanager.NoteManager;
import net.calralix.wisdomcampus.home.Ui;
import net.calralix.wisdomcampus.note.Note;
import net.calralix.wisdomcampus.note.NoteEditActivity;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.note.NoteListActivity;
import net.calralix.wisdomcampus.note.NoteShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

/** Cloud notes (home → 云笔记): folders, a note with text and a picture, the list, the note shown. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Before
    public void setUp() {
        // Order matters: login talks to the server started here, and the assertion fails every
        // test up front if logging in does not succeed.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** Home → 云笔记. */
    static NoteFolderActivity openNotes() {
        Main2Activity main = Ui.main(1);
        // Clicks the entry labelled 云笔记 in the study list of the home screen.
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.dslv_study), "云笔记");
        // Waits up to 5000 ms for the screen the click started; the instanceof check fails the
        // test if any other screen opened.
        Activity notes = AppDriver.followStarted(5000);
        assertTrue(notes instanceof NoteFolderActivity);
        // A short idle so the folder list has been filled before callers read it.
        Ui.idle(100);
        return (NoteFolderActivity) notes;
    }

    /** Title bar + → folder name → 确定. */
    static void createFolder(NoteFolderActivity notes, String name) {
        notes.findViewById(R.id.iv_right).performClick();
        ((EditText) Ui.dialog().findViewById(R.id.name)).setText(name);
        // Ui.dialog() is asked again here and is expected to return the same dialog the name was
        // typed into.
        Ui.clickText(Ui.dialog(), "确定");
        Ui.idle(100);
    }

    /** Taps the folder and opens its note list. */
    static NoteListActivity openFolder(NoteFolderActivity notes, String name) {
        RecyclerView folders = notes.findViewById(R.id.recyclerView);
        // itemWith picks the row of the recycler that holds the folder name, and tap clicks that
        // row.
        Ui.tap(folders, Ui.itemWith(folders, name));
        Activity list = AppDriver.followStarted(5000);
        assertTrue(list instanceof NoteListActivity);
        Ui.idle(200);
        return (NoteListActivity) list;
    }

    /** Hands the finished activity's result back to the one that started it, as Android does. */
    static void returnResult(Activity from, Activity to) {
        // The finished activity's shadow holds the result code and data it set before finishing.
        ShadowActivity finished = shadowOf(from);
        // Only a finishing activity has a final result, so handing it back earlier would pass a
        // result still open to change.
        assertTrue(from.isFinishing());
        // The intent the finished activity was started with is passed as the request, so
        // Robolectric can match it to the request code the starter used.
        shadowOf(to).receiveResult(from.getIntent(), finished.getResultCode(), finished.getResultIntent());
        Ui.idle(100);
    }

    /** The list's + → the editor for a new note, with the intent the list started it with. */
    static NoteEditActivity newNote(NoteListActivity list) {
        list.findViewById(R.id.fab).performClick();
        NoteEditActivity edit = (NoteEditActivity) AppDriver.followStarted(5000);
        // The cast already fails on the wrong screen; this check fails the test when nothing was
        // returned.
        assertTrue(edit != null);
        return edit;
    }

    /** Types the title and the text of the note being edited. */
    static EditText type(NoteEditActivity edit, String title, String body) {
        ((EditText) edit.findViewById(R.id.et_new_title)).setText(title);
        ViewGroup content = edit.findViewById(R.id.et_new_content);
        // The content editor holds blocks; the first block's first child is the text field of the
        // opening paragraph.
        EditText text = (EditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        text.setText(body);
        // Puts the caret after the typed text and gives the field focus, so a picture inserted
        // afterwards follows the text, as the saved content checked in the test requires.
        text.setSelection(text.length());
        text.requestFocus();
        return text;
    }

    /** A photo taken earlier, in the folder the note editor gives the picker. */
    private static File photo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/NotePhoto");
        // mkdirs does nothing when the folder already exists, so repeated runs are fine.
        dir.mkdirs();
        File file = new File(dir, "blackboard.png");
        // A small solid-colour bitmap is enough to give the picker a real image file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336633);
        // try-with-resources closes the stream so the PNG is complete on disk before the picker
        // lists the folder.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void createAFolderWriteANoteWithAPictureAndShowIt() throws Exception {
        // Written before the notes screen opens, so the photo is already there when the picker
        // scans the folder.
        photo();
        NoteFolderActivity notes = openNotes();
        // A fresh account shows only the default folder; after creation the new folder is listed
        // ahead of it.
        assertEquals("[默认文件夹]", Ui.texts(notes.findViewById(R.id.recyclerView)).toString());
        createFolder(notes, "课堂笔记");
        assertEquals("[课堂笔记, 默认文件夹]", Ui.texts(notes.findViewById(R.id.recyclerView)).toString());

        NoteListActivity list = openFolder(notes, "课堂笔记");
        NoteEditActivity edit = newNote(list);
        assertTrue(AppDriver.visibleTexts(edit).contains("课堂笔记"));
        type(edit, "线代第三章", "矩阵的秩");
        ViewGroup content = edit.findViewById(R.id.et_new_content);

        // the picture: permission granted, the photo picked in the picker
        edit.findViewById(R.id.iv_right2).performClick();
        // The click asks for storage and camera permission; calling the callback with request code
        // 1 and both granted answers it as the user would.
        edit.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Activity picker = AppDriver.followStarted(5000);
        assertTrue(picker instanceof BGAPhotoPickerActivity);
        GridView photos = find(picker.getWindow().getDecorView(), GridView.class);
        // Builds the grid cell at position 1 and clicks it to select the photo.
        photos.getAdapter().getView(1, null, photos).performClick();
        // The done button's label counts the selected photos against the limit.
        Ui.clickText(picker, "完成(1/3)");
        returnResult(picker, edit);
        // Polls for up to 10 s until the editor's content holds exactly one image block.
        assertTrue(AppDriver.waitFor(() -> images(content) == 1, 10000));

        edit.findViewById(R.id.iv_right).performClick();
        returnResult(edit, list);
        List<Note> saved = NoteManager.getInstance().queryAll();
        assertEquals(1, saved.size());
        // The note is stored as its text followed by an img tag whose src is the picture's file
        // path; the message shows the content if this fails.
        assertTrue(saved.get(0).getContent(), saved.get(0).getContent().startsWith("矩阵的秩<img src=\""));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Ui.idle(100);
        // the row: title, then the content (the picture tag is shown as [图片] only for paths without '_')
        List<String> row = Ui.texts(Ui.itemWith(rows, "线代第三章"));
        // Index 0 of the row is the title, index 1 the content.
        assertTrue(row.toString(), row.get(1).startsWith("矩阵的秩"));

        Ui.clickText(rows, "线代第三章");
        Activity show = AppDriver.followStarted(5000);
        assertTrue(show instanceof NoteShowActivity);
        ViewGroup shown = show.findViewById(R.id.tv_note_content);
        assertTrue(AppDriver.waitFor(() -> images(shown) == 1, 10000));
        List<String> texts = AppDriver.visibleTexts(show);
        // The page shows the title, the folder name and the text together.
        assertTrue(texts.toString(), texts.contains("线代第三章") && texts.contains("课堂笔记") && texts.contains("矩阵的秩"));

        // the picture deleted from the storage: the note still shows its text, and the loss is told
        show.finish();
        // The regex pulls the src path out of the stored content; (?s) lets .* cross line breaks,
        // and delete must return true for the test to go on.
        assertTrue(new File(saved.get(0).getContent().replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1")).delete());
        Ui.clickText(rows, "线代第三章");
        Activity again = AppDriver.followStarted(5000);
        // Reopening the note must raise this toast within 10 s, while the text below still shows.
        assertTrue(AppDriver.waitFor(() -> "图片已丢失，请重新插入！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(again).contains("矩阵的秩"), 10000));
    }

    @Test
    public void editANoteFromItsPageAndDeleteItFromTheList() {
        NoteListActivity list = openFolder(openNotes(), "默认文件夹");
        NoteEditActivity edit = newNote(list);
        type(edit, "周会", "带电脑");
        // iv_right saves the note and finishes the editor, whose result then goes back to the
        // list.
        edit.findViewById(R.id.iv_right).performClick();
        returnResult(edit, list);
        RecyclerView rows = list.findViewById(R.id.recyclerView);

        Ui.clickText(rows, "周会");
        Activity show = AppDriver.followStarted(5000);
        show.findViewById(R.id.iv_right).performClick();
        // The edit button on the note page starts the editor for that note, not a new one.
        NoteEditActivity change = (NoteEditActivity) AppDriver.followStarted(5000);
        assertTrue(AppDriver.waitFor(() -> Ui.texts(change.findViewById(R.id.et_new_content)).contains("带电脑"), 10000));
        ((EditText) change.findViewById(R.id.et_new_title)).setText("周会纪要");
        change.findViewById(R.id.iv_right).performClick();
        // The result goes to the note page here, since the note page started this editor.
        returnResult(change, show);
        assertTrue(AppDriver.visibleTexts(show).contains("周会纪要"));
        Ui.idle(100);
        // The list row follows the new title too, after the short idle.
        assertEquals("周会纪要", Ui.texts(Ui.itemWith(rows, "周会纪要")).get(0));
        assertEquals("周会纪要", NoteManager.getInstance().queryAll().get(0).getTitle());

        // A long press on the row opens a dialog with a 删除 entry.
        Ui.itemWith(rows, "周会纪要").performLongClick();
        Ui.clickText(Ui.dialog(), "删除");
        Ui.idle(100);
        assertTrue(Ui.texts(rows).isEmpty());
        // Both the visible list and the store must be empty after the delete.
        assertTrue(NoteManager.getInstance().queryAll().isEmpty());
    }

    /** Image blocks of a rich text editor or view. */
    static int images(View view) {
        // Counts ImageView leaves depth first; for a block with a text field and one picture the
        // count is 1.
        int n = 0;
        if (view instanceof android.widget.ImageView) {
            // An ImageView counts once and its own children are not searched.
            return 1;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += images(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View view, Class<T> type) {
        // Pre-order search: the view itself is checked before its children, and the first match
        // found wins.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // No match anywhere in the tree gives null.
        return null;
    }
}
