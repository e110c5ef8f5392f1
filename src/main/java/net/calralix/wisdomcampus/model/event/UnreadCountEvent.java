/*
 * Carries one final unread count; the constructor accepts any int, including zero or negative
 * values.
 */
package net.calralix.wisdomcampus.model.event;

public class UnreadCountEvent {

    private final int unreadCount;

    public UnreadCountEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
