/*
 * Singleton gateway for announcement content. save, update and the show-list query all pass
 * straight to the service from DatabaseUtil. The private constructor fetches the service once,
 * when getInstance first loads SingleHolder, and stores it in a static field.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.NotiContentService;
import net.calralix.wisdomcampus.model.service.NotiContent;

/**
 * 公告信息管理
 */
public class NotiContentManager {

    private static NotiContentService notiContentService;

    private NotiContentManager() {
        if (notiContentService == null) {
            notiContentService = DatabaseUtil.getNotiContentService();
        }
    }

    static class SingleHolder {
        private static final NotiContentManager instance = new NotiContentManager();
    }

    public static NotiContentManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * No error handling here: unlike the managers that return a boolean, any exception from the
     * service reaches the caller.
     */
    public void save(NotiContent notiContent) {
        notiContentService.save(notiContent);
    }

    public void update(NotiContent notiContent) {
        notiContentService.update(notiContent);
    }

    public List<NotiContent> queryShowList() {
        return notiContentService.queryShowList();
    }
}
