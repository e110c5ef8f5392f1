/*
 * Builds the list of notifications to show from NotiContent rows through the inherited greenDAO
 * mDao, scoped to the logged-in user's service id.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.NotiContentDao;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.service.NotiContent;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.greenrobot.greendao.AbstractDao;

public class NotiContentService  extends BaseService{

    public NotiContentService(AbstractDao dao) {
        super(dao);
    }

    public List<NotiContent> queryShowList() {
        User user = LoginCheck.getLoginedUser();
        // Without a logged-in user the id stays the empty string.
        String userId="";
        if(user != null)
            userId=user.getServiceId();

        // The two where() calls and the whereOr() are joined with AND. A row must have system flag
        // 1 and read status other than 2, and its receiver must equal the user's id or be null.
        // Rows are sorted newest added first.
        List<NotiContent> result = mDao.queryBuilder().where(NotiContentDao.Properties.System.eq(1))
                .where(NotiContentDao.Properties.ReadStatus.notEq(2))
                .whereOr(NotiContentDao.Properties.Recvmsg.eq(userId), NotiContentDao.Properties.Recvmsg.isNull())
                .orderDesc(NotiContentDao.Properties.AddTime).list();
        return result;
    }
}
