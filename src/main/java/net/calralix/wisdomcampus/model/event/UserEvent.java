/*
 * Holds the user whose profile changed and a code for which field changed; both fields are final.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.User;

/**
 * 登录用户的资料已修改。type：2 昵称，3 个性签名。
 */
public class UserEvent {

    private final User user;
    private final int type;

    public UserEvent(User user, int type) {
        this.user = user;
        this.type = type;
    }
}
