/*
 * Singleton wrapper that passes note saves, updates, deletes and queries to the service from
 * DatabaseUtil, which is resolved once when SingleHolder is first loaded. queryMaxId derives the
 * highest id from the full list rather than asking the service for it.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.NoteService;
import net.calralix.wisdomcampus.note.Note;

/**
 * 描述: 备忘对象管理
 */
public class NoteManager {

    private static NoteService noteService;

    static class SingleHolder {
        private static final NoteManager instance = new NoteManager();
    }

    private NoteManager() {
        if (noteService == null) {
            noteService = DatabaseUtil.getNoteService();
        }
    }

    public static NoteManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 保存新的备忘录
     */
    public void save(Note note) {
        noteService.save(note);
    }

    /**
     * 获取当前的最大编号
     */
    public long queryMaxId() {
        // Loads every note and returns the id of the final one. With ids 1, 2, 5 in that order it
        // gives 5, and with no notes it gives 0. This relies on queryAll returning notes in
        // ascending id order.
        List<Note> all = noteService.queryAll();
        if (all.size() > 0) {
            return all.get(all.size() - 1).getId();
        }
        return 0L;
    }

    /**
     * 更新data
     */
    public void update(Note note) {
        noteService.update(note);
    }

    /**
     * 更新数据
     */
    public void update(List<Note> notes) {
        // Batch overload: a List argument selects this one, and a single Note selects the other.
        noteService.update(notes);
    }

    /**
     * 获取所有数据
     */
    public List<Note> queryAll() {
        return noteService.queryAll();
    }

    /**
     * 根据分组查询所有数据
     * @param folderId 分组编号
     */
    public List<Note> queryByFolder(long folderId) {
        return noteService.queryByFolder(folderId);
    }

    /**
     * 移除记事
     */
    public void remove(Note note) {
        noteService.delete(note);
    }

}
