/*
 * Signals only whether SKUs finished loading, success 0 or fail 1, with no data attached.
 */
package net.calralix.wisdomcampus.model.event;

public class SkuLoadedEvent {

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAIL = 1;

    public SkuLoadedEvent(int status) {
        this.status = status;
    }

    private int status;

    public int getStatus() {
        return status;
    }
}
