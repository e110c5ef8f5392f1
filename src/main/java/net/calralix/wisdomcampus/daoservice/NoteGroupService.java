/*
 * Fetches NoteGroup rows through the inherited greenDAO mDao in three ways: one group by user and
 * name, one group by id, or all of a user's groups with the most recently updated first.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.NoteGroupDao;
import net.calralix.wisdomcampus.note.NoteGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class NoteGroupService extends BaseService {
    public NoteGroupService(AbstractDao dao) {
        super(dao);
    }


    public NoteGroup queryByName(String userId, String groupName) {
        // Both user id and name must match. unique() returns null if no group matches and throws
        // DaoException if the user has two groups with this name.
        NoteGroup loginedUserNoteGroup = (NoteGroup) mDao.queryBuilder().where(NoteGroupDao.Properties.UserId.eq(userId), NoteGroupDao.Properties.Name.eq(groupName)).unique();
        return loginedUserNoteGroup;
    }

    public NoteGroup queryNoteGroupById(long noteGroupId) {
        // Returns null when no group has this id.
        NoteGroup result = (NoteGroup) this.mDao.queryBuilder().where(NoteGroupDao.Properties.Id.eq(noteGroupId)).unique();


        return result;
    }

    public List<NoteGroup> queryAllByUpdateTimeDesc(String userId) {
        QueryBuilder queryBuilder = this.mDao.queryBuilder().where(NoteGroupDao.Properties.UserId.eq(userId));
        // Descending update time puts the group changed most recently at index 0.
        queryBuilder.orderDesc(NoteGroupDao.Properties.UpdateTime);
        List<NoteGroup> result = queryBuilder.list();


        return result;


    }
}
