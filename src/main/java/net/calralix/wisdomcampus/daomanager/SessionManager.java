/*
 * Singleton store for the cached login session and its tokens, backed by the service from
 * DatabaseUtil. Every getInstance call runs detachAll on the service's DAO before returning the
 * same instance. The token getters read the last session, and only getAccessToken also checks its
 * expiry.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.Date;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.SessionService;
import net.calralix.wisdomcampus.model.Session;

public class SessionManager {
    private static SessionService sessionService;

    static class SingleHolder {
        private static final SessionManager instance = new SessionManager();
    }

    private SessionManager() {
        if (sessionService == null) {
            sessionService = DatabaseUtil.getSessionService();
        }
    }

    public static SessionManager getInstance() {
        SessionManager instance = SingleHolder.instance;
        // Runs on every call, not only the first. It needs the static service already set, which
        // the SingleHolder access on the previous line guarantees; swapping the two lines would
        // hit a null field on the first call.
        sessionService.getDao().detachAll();
        return instance;
    }

    /**
     * 缓存Token
     */
    public boolean saveOrUpdate(Session session) {
        try {
            sessionService.saveOrUpdate(session);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取AccessToken, 无缓存或已过期时返回null
     */
    public String getAccessToken() {
        Session session = sessionService.getLastSession();
        if (session == null) {
            return null;
        }
        // Expire is compared with the current time in epoch milliseconds, so it must be an
        // absolute timestamp. With now at 1000 and expire at 999, null is returned; with equal
        // values the token is still returned.
        if (session.getExpire() < new Date().getTime()) {
            return null;
        }
        return session.getAccessToken();
    }

    public void updateToken(Session session) {

    }

    /**
     * 注销删除token
     */
    public void logout() {
        sessionService.deleteAll();
    }

    /**
     * 获取refreshToken
     */
    public String getRefreshToken() {
        // No expiry check here, so a refresh token is returned even after the access token has
        // expired.
        Session session = sessionService.getLastSession();
        if (session == null) {
            return null;
        }
        return session.getRefreshToken();
    }

    /**
     * 获取缓存的session
     */
    public Session getSession() {
        return sessionService.getLastSession();
    }
}
