/*
 * Page result that exposes only the pageData list, which is null if the data lacks it.
 */
package net.calralix.wisdomcampus.model;

import java.util.List;

/**
 * 分页查询的返回：{"pageData":[…],"total":…,"draw":…}，这里只读 pageData。
 */
public class ReturnPageModel<T> {

    private List<T> pageData;

    public List<T> getPageData() {
        return pageData;
    }
}
