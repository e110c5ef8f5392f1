/*
 * Singleton over safety-level records. Reads pass straight through, and list writes are wrapped so
 * that a failure prints its stack trace and comes back as false. The service is taken from
 * DatabaseUtil once, when getInstance first loads SingleHolder.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.SafeRankDegreeService;
import net.calralix.wisdomcampus.model.SafeRankDegree;

/**
 * 描述: 五度安全等级对象操作
 */
public class SafeRankDegreeManager {

    private static SafeRankDegreeService safeRankDegreeService;

    static class SingleHolder {
        private static final SafeRankDegreeManager instance = new SafeRankDegreeManager();
    }

    private SafeRankDegreeManager() {
        if (safeRankDegreeService == null) {
            safeRankDegreeService = DatabaseUtil.getSafeRankDegreeService();
        }
    }

    public static SafeRankDegreeManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 查询所有对象返回
     */
    public List<SafeRankDegree> queryAll() {
        return safeRankDegreeService.queryAll();
    }

    /**
     * 保存到本地数据库
     */
    public boolean save(List<SafeRankDegree> safeRankDegrees) {
        // save and saveOrUpdate share one shape: a thrown Exception is caught, printed and
        // reported as false. Callers must check the result rather than expect an exception.
        try {
            safeRankDegreeService.save(safeRankDegrees);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新里面的数据，没有的话添加
     */
    public boolean saveOrUpdate(List<SafeRankDegree> data) {
        try {
            safeRankDegreeService.saveOrUpdate(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据资源名称查询安全等级对象
     */
    public SafeRankDegree queryByResourceName(String resourceName) {
        // Returns whatever single object the service yields for the name. No null handling is
        // added here.
        return safeRankDegreeService.queryByResourceName(resourceName);
    }
}
