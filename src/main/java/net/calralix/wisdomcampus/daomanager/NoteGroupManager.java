/*
 * Singleton gateway to note-group storage through the service from DatabaseUtil. It adds a
 * per-user name check on save and derives a maximum id from the full list. save calls queryByName
 * before writing, so both rely on the same service lookup. The service is resolved once by the
 * SingleHolder initializer and kept in a static field.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.NoteGroupService;
import net.calralix.wisdomcampus.note.NoteGroup;

/**
 * 描述: 备忘分组对象管理
 */
public class NoteGroupManager {

    private static NoteGroupService noteGroupService;

    static class SingleHolder {
        private static final NoteGroupManager instance = new NoteGroupManager();
    }

    private NoteGroupManager() {
        if (noteGroupService == null) {
            noteGroupService = DatabaseUtil.getNoteGroupService();
        }
    }

    public static NoteGroupManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 保存新的分组, 该用户下已有相同名称的分组时不保存并返回false
     */
    public boolean save(NoteGroup noteGroup) {
        // The name check is scoped to the group's user. Users A and B may each have a group named
        // X, but a second X for A returns false and nothing is saved.
        if (queryByName(noteGroup.getUserId(), noteGroup.getName()) != null) {
            return false;
        }
        noteGroupService.save(noteGroup);
        return true;
    }

    /**
     * 删除备忘分组
     */
    public void delete(NoteGroup noteGroup) {
        noteGroupService.delete(noteGroup);
    }

    /**
     * 查询所有数据
     */
    public List<NoteGroup> findAll() {
        return noteGroupService.queryAll();
    }

    /**
     * 查询所有数据, 按照更新时间倒序
     */
    public List<NoteGroup> queryAllByUpdateTimeDesc(String userId) {
        return noteGroupService.queryAllByUpdateTimeDesc(userId);
    }

    /**
     * 根据用户和分组名称查找指定分组
     */
    public NoteGroup queryByName(String userId, String name) {
        return noteGroupService.queryByName(userId, name);
    }

    /**
     * 根据编号查找
     */
    public NoteGroup queryNoteGroupById(long folder) {
        return noteGroupService.queryNoteGroupById(folder);
    }

    /**
     * 当前最大编号
     */
    public long queryMaxId() {
        // Takes the id of the last element of queryAll rather than scanning for the largest. The
        // result is the maximum only when the service returns rows in ascending id order. An empty
        // table yields 0.
        List<NoteGroup> all = noteGroupService.queryAll();
        if (all.size() > 0) {
            return all.get(all.size() - 1).getId();
        }
        return 0L;
    }
}
