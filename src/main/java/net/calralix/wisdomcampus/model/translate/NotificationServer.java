/*
 * Holds one notification as read from the server, with its own id, a type id, title, summary, full
 * content and add time. Fields have getters only, and addTime stays a string that is not parsed
 * here.
 */
package net.calralix.wisdomcampus.model.translate;

/**
 * 服务端通知
 */
public class NotificationServer {

    private int id;
    private int typeId;
    private String title;
    private String summary;
    private String content;
    private String addTime;

    public int getId() {
        return id;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getAddTime() {
        return addTime;
    }
}
