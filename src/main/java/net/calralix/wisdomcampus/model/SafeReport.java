/*
 * Report of another record, made of the time it was filed, the reason, and the id and table name
 * of the reported data. It has setters only, so it is built here for sending, not for reading.
 */
package net.calralix.wisdomcampus.model;

import java.util.Date;

/**
 * 举报。resourceName 为被举报数据所在的表，resourceId 为其 id。
 */
public class SafeReport {

    /**
     * A java.util.Date, so its text form depends on whatever turns it into text.
     */
    private Date addTime;
    private String reason;
    /**
     * Both resource fields are Strings, so numeric ids must be converted before they are set.
     */
    private String resourceId;
    private String resourceName;

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
