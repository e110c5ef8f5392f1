/*
 * Read-only notice whose only exposed value is its title.
 */
package net.calralix.wisdomcampus.model;

/**
 * 公告
 */
public class AppNotice {

    private int id;
    private String title;

    public String getTitle() {
        return title;
    }
}
