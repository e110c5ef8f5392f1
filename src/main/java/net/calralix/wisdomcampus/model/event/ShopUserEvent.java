/*
 * Pairs a ShopUser with an int status code set once at construction.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.market.v2.ShopUser;

public class ShopUserEvent {

    /**
     * Non-final with no initializer, so it holds 0 unless some code assigns it; an event built
     * with status 0 compares equal to it.
     */
    public static int STATUS_DELETE;

    private int status;
    private ShopUser user;

    public ShopUserEvent(int status, ShopUser user) {
        this.status = status;
        this.user = user;
    }

    public int getStatus() {
        return status;
    }

    public ShopUser getUser() {
        return user;
    }
}
