/*
 * Serializable holder for one resource's safety grading: an id, the resource name, three doubles
 * labelled high, middle and low, and a pass line. The values are only stored and returned; no
 * method here compares them with each other or with a score.
 */
package net.calralix.wisdomcampus.model;

import java.io.Serializable;

/**
 * 安全度等级实体类
 */
public class SafeRankDegree implements Serializable {
    /**
     * Fixed serial id; changing it breaks reading instances serialized with the present value.
     */
    private static final long serialVersionUID = -625063675017375055L;

    // id
    private long id;

    // 资源名
    private String resourceName;

    // 高
    private double height;

    // 中
    private double middle;

    // 低
    private double low;

    // 通行分
    private double passLine;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getMiddle() {
        return middle;
    }

    public void setMiddle(double middle) {
        this.middle = middle;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getPassLine() {
        return passLine;
    }

    public void setPassLine(double passLine) {
        this.passLine = passLine;
    }

    /**
     * Leaves the four doubles at 0.0, id at 0 and resourceName null.
     */
    public SafeRankDegree() {

    }

    /**
     * Copies the arguments as given; no order among height, middle, low and passLine is checked,
     * so callers must supply consistent values.
     */
    public SafeRankDegree(long id, String resourceName, double height, double middle, double low, double passLine) {
        this.id = id;
        this.resourceName = resourceName;
        this.height = height;
        this.middle = middle;
        this.low = low;
        this.passLine = passLine;
    }
}
