/*
 * Carries a selected School plus a type code from 1 to 3. One event class serves three contexts,
 * which are told apart only by the type value.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.School;

public class MarketLocationEvent {

    public final static int TYPE_MARKET = 1;
    public final static int TYPE_DISCOVER = 2;
    public final static int TYPE_ADDRESS = 3;

    private int type;
    private School selectedSchool;

    public MarketLocationEvent(int type, School selectedSchool) {
        this.type = type;
        this.selectedSchool = selectedSchool;
    }

    public int getType() {
        return type;
    }

    public School getSelectedSchool() {
        return selectedSchool;
    }
}
