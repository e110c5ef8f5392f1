/*
 * Lists the notes in one group through the inherited greenDAO mDao.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.NoteDao;
import net.calralix.wisdomcampus.note.Note;

import org.greenrobot.greendao.AbstractDao;

public class NoteService extends BaseService {
    public NoteService(AbstractDao dao) {
        super(dao);
    }

    public List<Note> queryByFolder(long folderId) {
        // The folder id is matched against the group id column, and notes are ordered by last
        // operation time, latest first.
        List list = mDao.queryBuilder().where(NoteDao.Properties.GroupId.eq(folderId)).orderDesc(NoteDao.Properties.LastOprTime).list();
        return list;
    }
}
