/*
 * Reports a yes-or-no decision about one User. The agree and user fields are final and set
 * together in the constructor, with no check that user is non-null.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.User;

public class CommunityMembersEvent {

    private final boolean agree;
    private final User user;

    public CommunityMembersEvent(boolean agree, User user) {
        this.agree = agree;
        this.user = user;
    }

    public boolean isAgree() {
        return agree;
    }

    public User getUser() {
        return user;
    }
}
