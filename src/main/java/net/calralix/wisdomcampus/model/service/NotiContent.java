/*
 * Serializable notification record holding a title, summary, recvmsg, content, type, status, time
 * and read flag. The two constructors fill every field except typeName, and one of them also sets
 * system; getTypeName maps known type ids to fixed labels and falls back to the stored name.
 */
package net.calralix.wisdomcampus.model.service;

import java.io.Serializable;

public class NotiContent implements Serializable {
    private static final long serialVersionUID = 3052253281727954141L;
    private long id;
    private String title;
    private String summary;
    private String recvmsg;
    private String content;
    private int typeId;
    private String typeName;
    /**
     * Stays 0 when built with the nine-argument constructor, which has no system parameter.
     */
    private int system;
    private int status;
    private String addTime;
    /**
     * An int, not a boolean, so any value is accepted, and the class attaches no meaning to it.
     */
    private int readStatus;

    /**
     * Leaves system at 0 and typeName null; typeName matters only for type ids outside 160 to 165.
     */
    public NotiContent(long id, String title, String summary, String recvmsg, String content, int typeId, int status,
                       String addTime, int readStatus) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.recvmsg = recvmsg;
        this.content = content;
        this.typeId = typeId;
        this.status = status;
        this.addTime = addTime;
        this.readStatus = readStatus;
    }

    public NotiContent() {
    }

    /**
     * Same as the nine-argument form, with system appended last.
     */
    public NotiContent(long id, String title, String summary, String recvmsg, String content, int typeId, int status,
                       String addTime, int readStatus, int system) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.recvmsg = recvmsg;
        this.content = content;
        this.typeId = typeId;
        this.status = status;
        this.addTime = addTime;
        this.readStatus = readStatus;
        this.system = system;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRecvmsg() {
        return recvmsg;
    }

    public void setRecvmsg(String recvmsg) {
        this.recvmsg = recvmsg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Reads typeId through getTypeId, so ids 160 to 165 return fixed Chinese category labels and
     * ignore the stored typeName. For example, with typeId 163 and setTypeName("x") the label for
     * 163 comes back, not "x"; with typeId 170 the result is "x", or null if setTypeName was never
     * called.
     */
    public String getTypeName() {
        switch (getTypeId()) {
            case 160:
                return "学校通知";
            case 161:
                return "班级通知";
            case 162:
                return "就业指导";
            case 163:
                return "个人通知";
            case 164:
                return "社团通知";
            case 165:
                return "圈子通知";
            default:
                return typeName;
        }
    }

    /**
     * Has no effect on getTypeName for ids 160 to 165.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }
}
