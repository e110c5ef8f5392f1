/*
 * Carries a single int position set at construction, with no range check, so negative values pass
 * through.
 */
package net.calralix.wisdomcampus.model.event;

public class EmpSendingOrderEvent {

    public EmpSendingOrderEvent(int position) {
        this.position = position;
    }

    private int position;

    public int getPosition() {
        return position;
    }
}
