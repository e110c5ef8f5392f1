/*
 * Page result whose only content is pageData. The list is null when the source lacks it.
 */
package net.calralix.wisdomcampus.model.community;

import java.util.List;

/**
 * 我签到的第二课堂活动（分页）
 */
public class SecondClazzActivityServerModel {

    private List<SocietyActivityUser> pageData;

    public List<SocietyActivityUser> getPageData() {
        return pageData;
    }
}
