/*
 * A single process-wide facade over AppFunctionService. On its first getInstance call, the holder
 * class creates the instance, and that instance takes the service from DatabaseUtil. Every query
 * and delete is forwarded unchanged. Only saveOrUpdate catches failures: it prints the stack trace
 * and turns the exception into false. The other methods pass results and exceptions straight
 * through.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.AppFunctionService;
import net.calralix.wisdomcampus.model.service.AppFunction;

public class AppFunctionManager {
    private AppFunctionService appFunctionService;

    private AppFunctionManager() {
        if (appFunctionService == null) {
            appFunctionService = DatabaseUtil.getAppFunctionService();
        }
    }

    public static AppFunctionManager getInstance() {
        return AppFunctionManager.SingleHolder.instance;
    }

    /**
     * Returns true only when the service call completes without throwing.
     */
    public boolean saveOrUpdate(List<AppFunction> list) {
        try {
            appFunctionService.saveOrUpdate(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<AppFunction> queryAll() {
        return appFunctionService.queryAll();
    }

    public List<AppFunction> queryShow() {
        return appFunctionService.queryShow();
    }

    public List<AppFunction> query(int userId, int level, int fatherId) {
        return appFunctionService.query(userId, level, fatherId);
    }

    public List<AppFunction> query(int level, int show) {
        return appFunctionService.query(level, show);
    }
    public void deleteAll(){
        appFunctionService.deleteAll();
    }

    public AppFunction queryById(int functionId) {
        return appFunctionService.queryById(functionId);
    }

    public List<AppFunction> queryByType(int userId, int level) {
    return appFunctionService.queryByType(userId,level);
    }

    /**
     * The JVM initialises SingleHolder on its first access from getInstance, so the instance is
     * created lazily and only once.
     */
    static class SingleHolder {
        private static final AppFunctionManager instance = new AppFunctionManager();
    }
}
