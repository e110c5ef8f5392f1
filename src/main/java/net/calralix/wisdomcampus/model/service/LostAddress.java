/*
 * Read-only pair of a pickup address and its default flag. Both are strings with no setters.
 */
package net.calralix.wisdomcampus.model.service;

/**
 * 学校的失物领取地点；defaultStatus 为 "1" 的是默认地点。
 */
public class LostAddress {

    private String address;
    private String defaultStatus;

    public String getAddress() {
        return address;
    }

    public String getDefaultStatus() {
        return defaultStatus;
    }
}
