/*
 * Holds one page of activity score records as the list that getPageData returns.
 */
package net.calralix.wisdomcampus.model.community;

import java.util.List;

/**
 * 我的获奖加分（分页）
 */
public class SocietyActivityScoreModel {

    private List<SocietyActivityScore> pageData;

    public List<SocietyActivityScore> getPageData() {
        return pageData;
    }
}
