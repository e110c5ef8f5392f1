/*
 * Holds one page of orders. pageData stays null unless it is filled from outside, and the total
 * count is not read.
 */
package net.calralix.wisdomcampus.model.skill;

import java.util.List;

/**
 * 订单分页查询的返回：{"pageData":[…],"total":…}
 */
public class OrderServer {

    private List<Order> pageData;

    public List<Order> getPageData() {
        return pageData;
    }
}
