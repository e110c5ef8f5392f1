/*
 * Message about a shop staff change, holding a type code and the affected User; only the type has
 * a getter.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.User;

/**
 * 店铺员工变动事件。type：1 添加了员工；user 为该员工。
 */
public class EmpEvent {

    private int type;
    private User user;

    public EmpEvent(int type, User user) {
        this.type = type;
        this.user = user;
    }

    public int getType() {
        return type;
    }
}
