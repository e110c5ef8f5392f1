/*
 * Read-only banner item: title, image path and link url; the id has no accessor.
 */
package net.calralix.wisdomcampus.model;

/**
 * 轮播图
 */
public class AppImage {

    private int id;
    private String title;
    private String path;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
