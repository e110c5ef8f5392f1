/*
 * Reports only whether a password action succeeded (0) or failed (1), with no message or cause
 * attached.
 */
package net.calralix.wisdomcampus.model.event;

public class PasswordEvent {

    public PasswordEvent(int status) {
        this.status = status;
    }

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;

    private int status;

    public int getStatus() {
        return status;
    }

}
