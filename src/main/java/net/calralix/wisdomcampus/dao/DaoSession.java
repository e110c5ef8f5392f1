/*
 * Builds and holds one DAO for each entity type of the app's greenDAO database, all sharing the
 * Database passed to the constructor. For each DAO, the constructor takes its config from the
 * supplied map and sets up that copy's identity scope. It then creates the DAO on that config and
 * registers it under its entity class, in that order, so generic session calls can find the DAO
 * for an entity. The configs are kept as fields because clear() needs them to empty each identity
 * scope. The DAOs are exposed through plain getters.
 */
package net.calralix.wisdomcampus.dao;

import java.util.Map;

import net.calralix.wisdomcampus.course.Course;
import net.calralix.wisdomcampus.model.Conversation;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.Message;
import net.calralix.wisdomcampus.model.Notification;
import net.calralix.wisdomcampus.model.NotificationType;
import net.calralix.wisdomcampus.model.SafeRankDegree;
import net.calralix.wisdomcampus.model.Session;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.model.service.AppFunction;
import net.calralix.wisdomcampus.model.service.NotiContent;
import net.calralix.wisdomcampus.note.Note;
import net.calralix.wisdomcampus.note.NoteGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * This session's own copies of each DAO's configuration; each copy carries the identity scope
     * that clear() empties.
     */
    private final DaoConfig courseDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig dictItemDaoConfig;
    private final DaoConfig buyerCartSkuDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig notificationTypeDaoConfig;
    private final DaoConfig safeRankDegreeDaoConfig;
    private final DaoConfig appFunctionDaoConfig;
    private final DaoConfig notiContentDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig noteGroupDaoConfig;

    /**
     * One DAO instance per entity type, created once in the constructor and never replaced, since
     * the fields are final.
     */
    private final CourseDao courseDao;
    private final ConversationDao conversationDao;
    private final DictItemDao dictItemDao;
    private final BuyerCartSkuDao buyerCartSkuDao;
    private final MessageDao messageDao;
    private final NotificationDao notificationDao;
    private final NotificationTypeDao notificationTypeDao;
    private final SafeRankDegreeDao safeRankDegreeDao;
    private final AppFunctionDao appFunctionDao;
    private final NotiContentDao notiContentDao;
    private final SessionDao sessionDao;
    private final UserDao userDao;
    private final NoteDao noteDao;
    private final NoteGroupDao noteGroupDao;

    /**
     * daoConfigMap must hold an entry for each of the fourteen DAO classes below. If one is
     * missing, get returns null and the clone call throws NullPointerException. type decides which
     * kind of identity scope each config receives.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Gives the shared Database to AbstractDaoSession before any DAO is built.
        super(db);

        // Works on a clone so that initIdentityScope changes only this session's config, not the
        // template in the map that other sessions may be built from.
        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        // With the Session scope type, entities loaded through this DAO are cached by key, so
        // loading the same id twice returns the same object until clear() runs.
        courseDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        dictItemDaoConfig = daoConfigMap.get(DictItemDao.class).clone();
        dictItemDaoConfig.initIdentityScope(type);

        buyerCartSkuDaoConfig = daoConfigMap.get(BuyerCartSkuDao.class).clone();
        buyerCartSkuDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        notificationTypeDaoConfig = daoConfigMap.get(NotificationTypeDao.class).clone();
        notificationTypeDaoConfig.initIdentityScope(type);

        safeRankDegreeDaoConfig = daoConfigMap.get(SafeRankDegreeDao.class).clone();
        safeRankDegreeDaoConfig.initIdentityScope(type);

        appFunctionDaoConfig = daoConfigMap.get(AppFunctionDao.class).clone();
        appFunctionDaoConfig.initIdentityScope(type);

        notiContentDaoConfig = daoConfigMap.get(NotiContentDao.class).clone();
        notiContentDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        noteGroupDaoConfig = daoConfigMap.get(NoteGroupDao.class).clone();
        noteGroupDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, and each one receives
        // this session as its owner.
        courseDao = new CourseDao(courseDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        dictItemDao = new DictItemDao(dictItemDaoConfig, this);
        buyerCartSkuDao = new BuyerCartSkuDao(buyerCartSkuDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        notificationTypeDao = new NotificationTypeDao(notificationTypeDaoConfig, this);
        safeRankDegreeDao = new SafeRankDegreeDao(safeRankDegreeDaoConfig, this);
        appFunctionDao = new AppFunctionDao(appFunctionDaoConfig, this);
        notiContentDao = new NotiContentDao(notiContentDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        noteGroupDao = new NoteGroupDao(noteGroupDaoConfig, this);

        // Registration keys each DAO by its entity class, which is how the base session's generic
        // entity methods pick the DAO; for example, a BuyerCartSku passed to them is routed to
        // buyerCartSkuDao.
        registerDao(Course.class, courseDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(DictItem.class, dictItemDao);
        registerDao(BuyerCartSku.class, buyerCartSkuDao);
        registerDao(Message.class, messageDao);
        registerDao(Notification.class, notificationDao);
        registerDao(NotificationType.class, notificationTypeDao);
        registerDao(SafeRankDegree.class, safeRankDegreeDao);
        registerDao(AppFunction.class, appFunctionDao);
        registerDao(NotiContent.class, notiContentDao);
        registerDao(Session.class, sessionDao);
        registerDao(User.class, userDao);
        registerDao(Note.class, noteDao);
        registerDao(NoteGroup.class, noteGroupDao);
    }
    
    /**
     * Empties the identity scope of all fourteen configs, so later loads build entities from the
     * database again instead of returning cached instances. Stored rows are not touched.
     */
    public void clear() {
        courseDaoConfig.clearIdentityScope();
        conversationDaoConfig.clearIdentityScope();
        dictItemDaoConfig.clearIdentityScope();
        buyerCartSkuDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        notificationDaoConfig.clearIdentityScope();
        notificationTypeDaoConfig.clearIdentityScope();
        safeRankDegreeDaoConfig.clearIdentityScope();
        appFunctionDaoConfig.clearIdentityScope();
        notiContentDaoConfig.clearIdentityScope();
        sessionDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        noteDaoConfig.clearIdentityScope();
        noteGroupDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance created in the constructor, so every caller on this session
     * shares that DAO and its identity scope.
     */
    public CourseDao getCourseDao() {
        return courseDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public DictItemDao getDictItemDao() {
        return dictItemDao;
    }

    public BuyerCartSkuDao getBuyerCartSkuDao() {
        return buyerCartSkuDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public NotificationTypeDao getNotificationTypeDao() {
        return notificationTypeDao;
    }

    public SafeRankDegreeDao getSafeRankDegreeDao() {
        return safeRankDegreeDao;
    }

    public AppFunctionDao getAppFunctionDao() {
        return appFunctionDao;
    }

    public NotiContentDao getNotiContentDao() {
        return notiContentDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public NoteGroupDao getNoteGroupDao() {
        return noteGroupDao;
    }

}
