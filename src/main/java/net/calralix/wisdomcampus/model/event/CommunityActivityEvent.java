/*
 * Pairs an int status with a CommunityActivity object. Both are set by the constructor and exposed
 * only through getters, so neither can be replaced after creation.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.community.CommunityActivity;

public class CommunityActivityEvent {

    /**
     * This is the only status code declared, and the constructor does not check status against it,
     * so any int passes through.
     */
    public final static int UPDATE_CHECKINACTIVE = 1;

    private int status;

    private CommunityActivity communityActivity;

    public CommunityActivityEvent(int status, CommunityActivity communityActivity) {
        this.status = status;
        this.communityActivity = communityActivity;
    }

    public int getStatus() {
        return status;
    }

    public CommunityActivity getCommunityActivity() {
        return communityActivity;
    }
}
