/*
 * Holds one notification type as read from the server (id, name, description and icon), exposed
 * through getters only, with no setters.
 */
package net.calralix.wisdomcampus.model.translate;

/**
 * 服务端通知类型
 */
public class NotiTypeServer {

    private int id;
    private String name;
    private String description;
    private String icon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
