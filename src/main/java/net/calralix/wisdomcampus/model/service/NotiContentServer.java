/*
 * Holds only the page list. pageData has no setter or default, so it stays null unless it is
 * filled from outside.
 */
package net.calralix.wisdomcampus.model.service;

import java.util.List;

/**
 * 服务端通知分页返回：{"pageData":[…],"total":…}，这里只读 pageData
 */
public class NotiContentServer {

    private List<NotiContent> pageData;

    public List<NotiContent> getPageData() {
        return pageData;
    }
}
