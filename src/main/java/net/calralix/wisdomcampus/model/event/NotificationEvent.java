/*
 * Carries one final message string, stored as given with no null or empty check.
 */
package net.calralix.wisdomcampus.model.event;

public class NotificationEvent {

    private final String msg;

    public NotificationEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
