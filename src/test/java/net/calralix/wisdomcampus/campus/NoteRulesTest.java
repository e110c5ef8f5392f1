/*
 * Checks the note folder and note rules through the notes screens, using NotesTest's helpers to
 * open folders, create folders and write notes. Folders are checked by the texts of the folder
 * RecyclerView, notes by the texts of a folder's list or by what NoteManager stores. The two
 * deletion tests long-press a folder holding a note and choose 删除, then look for the note in the
 * default folder. The second of them seeds another user's folder first, so the note has to reach
 * the default folder of the logged-in user.
 */
package net.calralix.wisdomcampus.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.daomanager.NoteGroupManager;
import net.calralix.wisdomcampus.daomanager.NoteManager;
import net.calralix.wisdomcampus.home.Ui;
import net.calralix.wisdomcampus.note.Note;
import net.calralix.wisdomcampus.note.NoteEditActivity;
import net.calralix.wisdomcampus.note.NoteFolderActivity;
import net.calralix.wisdomcampus.note.NoteGroup;
import net.calralix.wisdomcampus.note.NoteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The folder and note rules: unique names, the default folder, a removed folder's notes, empty notes, titles. */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        // All note data here belongs to the account logged in before each test.
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    @Test
    public void folderNamesAreUniqueTheDefaultStaysAndARemovedFoldersNotesMoveToIt() {
        NoteFolderActivity notes = NotesTest.openNotes();
        RecyclerView folders = notes.findViewById(R.id.recyclerView);
        NotesTest.createFolder(notes, "默认文件夹");
        // A new folder with the default folder's name is refused with a message, and the list
        // still holds only the default folder.
        assertTrue(AppDriver.visibleTexts(notes).contains("文件夹 默认文件夹 已经存在"));
        assertEquals("[默认文件夹]", Ui.texts(folders).toString());

        // a long press on the default folder offers nothing
        Dialog before = ShadowDialog.getLatestDialog();
        Ui.press(folders, Ui.itemWith(folders, "默认文件夹"));
        assertTrue(ShadowDialog.getLatestDialog() == before);

        NotesTest.createFolder(notes, "临时");
        NoteListActivity list = NotesTest.openFolder(notes, "临时");
        NoteEditActivity edit = NotesTest.newNote(list);
        NotesTest.type(edit, "购物清单", "笔记本两本");
        // The note is saved into 临时 before that folder is removed.
        edit.findViewById(R.id.iv_right).performClick();

        Ui.press(folders, Ui.itemWith(folders, "临时"));
        // Deleting from the long-press dialog removes the folder; after a short idle, the list is
        // back to the default folder alone and the note shows inside it.
        Ui.clickText(Ui.dialog(), "删除");
        Ui.idle(100);
        assertEquals("[默认文件夹]", Ui.texts(folders).toString());
        List<String> moved = Ui.texts(NotesTest.openFolder(notes, "默认文件夹").findViewById(R.id.recyclerView));
        assertTrue(moved.toString(), moved.contains("购物清单"));
    }

    @Test
    public void aRemovedFoldersNotesMoveToThisUsersDefaultFolderWhenAnotherUserHasFoldersToo() {
        // another user of the device made the first folder, id 1
        NoteGroupManager.getInstance().save(new NoteGroup(1L, "10002", "默认文件夹", "2018-06-01 08:00:00", "2018-06-01 08:00:00"));
        NoteFolderActivity notes = NotesTest.openNotes();
        RecyclerView folders = notes.findViewById(R.id.recyclerView);
        NotesTest.createFolder(notes, "临时");
        NoteEditActivity edit = NotesTest.newNote(NotesTest.openFolder(notes, "临时"));
        NotesTest.type(edit, "购物清单", "笔记本两本");
        edit.findViewById(R.id.iv_right).performClick();

        Ui.press(folders, Ui.itemWith(folders, "临时"));
        Ui.clickText(Ui.dialog(), "删除");
        Ui.idle(100);
        List<String> moved = Ui.texts(NotesTest.openFolder(notes, "默认文件夹").findViewById(R.id.recyclerView));
        assertTrue(moved.toString(), moved.contains("购物清单"));
    }

    @Test
    public void anEmptyNoteIsRefusedAndAnUntitledOneTakesItsTitleFromTheText() {
        NoteListActivity list = NotesTest.openFolder(NotesTest.openNotes(), "默认文件夹");
        NoteEditActivity edit = NotesTest.newNote(list);
        edit.findViewById(R.id.iv_right).performClick();
        // Saving with neither title nor text shows a prompt and stores nothing.
        assertTrue(AppDriver.visibleTexts(edit).contains("请输入内容"));
        assertTrue(NoteManager.getInstance().queryAll().isEmpty());

        // With an empty title the note takes the first 20 characters of its text as its title:
        // here the text is cut after 填, its twentieth character.
        NotesTest.type(edit, "", "第一章习题答案：选择题一至十题全选A，填空题见课本第二十页");
        edit.findViewById(R.id.iv_right).performClick();
        List<Note> saved = NoteManager.getInstance().queryAll();
        assertEquals(1, saved.size());
        assertEquals("第一章习题答案：选择题一至十题全选A，填", saved.get(0).getTitle());
    }
}
