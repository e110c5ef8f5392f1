/*
 * Pairs a fail (0) or success (1) status with a TopicBean. The constructor checks neither, so a
 * fail status may still carry a bean and a success may carry null.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.discover.model.TopicBean;

public class DiscoverSelectedEvent {

    public final static int STATUS_FAIL = 0;
    public final static int STATUS_SUCCESS = 1;

    private int status;
    private TopicBean bean;

    public DiscoverSelectedEvent(int status, TopicBean bean) {
        this.status = status;
        this.bean = bean;
    }

    public int getStatus() {
        return status;
    }

    public TopicBean getBean() {
        return bean;
    }

}
