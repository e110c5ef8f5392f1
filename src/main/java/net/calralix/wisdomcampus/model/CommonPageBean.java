/*
 * Page result that exposes only the current page's items list, which is null if the data lacks it.
 */
package net.calralix.wisdomcampus.model;

import java.util.List;

/**
 * 分页查询的返回：{"draw":…,"total":…,"pageData":[…]}
 */
public class CommonPageBean<T> {

    private List<T> pageData;

    public List<T> getPageData() {
        return pageData;
    }
}
