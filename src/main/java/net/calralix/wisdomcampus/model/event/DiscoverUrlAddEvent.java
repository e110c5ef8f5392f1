/*
 * Holds one URL string given to the constructor and returns it unchanged, with no validation or
 * null check.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 添加课程链接
 */
public class DiscoverUrlAddEvent {


    private String url;

    public DiscoverUrlAddEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
