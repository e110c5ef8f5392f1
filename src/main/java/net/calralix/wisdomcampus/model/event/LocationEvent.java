/*
 * Pairs a status with a LocationModel. Here success is 0 and fail is 1, the reverse of
 * SkuCommentEvent and DiscoverSelectedEvent in this package.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.market2.model.LocationModel;

public class LocationEvent {

    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_FAIL = 1;
    private int status;
    private LocationModel location;

    public LocationEvent(int status, LocationModel location) {
        this.status = status;
        this.location = location;
    }

    public int getStatus() {
        return status;
    }

    public LocationModel getLocation() {
        return location;
    }
}
