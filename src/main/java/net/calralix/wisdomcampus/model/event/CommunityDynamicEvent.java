/*
 * Wraps a CommunityDynamic with an int status. Both fields are final, so the pairing cannot change
 * after construction.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.community.CommunityDynamic;

public class CommunityDynamicEvent {

    private final CommunityDynamic communityDynamic;
    private final int status;

    /**
     * These codes are public static but not final, so their values of 1, 2 and 0 hold only as long
     * as no code reassigns them.
     */
    public static int UPDATE_LIKE_COUNT = 1;
    public static int UPDATE_COMMENT_COUNT = 2;

    public static int PUBLISH = 0;

    public CommunityDynamicEvent(CommunityDynamic communityDynamic, int status) {
        this.communityDynamic = communityDynamic;
        this.status = status;
    }

    public CommunityDynamic getCommunityDynamic() {
        return communityDynamic;
    }

    public int getStatus() {
        return status;
    }
}
