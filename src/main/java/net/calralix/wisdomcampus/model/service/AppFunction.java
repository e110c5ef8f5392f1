/*
 * Mutable description of one app entry in a school's function grid: display text and icon, the
 * owning school, type and status codes, what to open and how, an on/off switch, a sort key and two
 * dated subtitles. It can be built in one step through the full constructor, or empty and then
 * filled through setters. The iconResource field is the one value that only local code sets.
 */
package net.calralix.wisdomcampus.model.service;

/**
 * 学校应用模块（功能入口）
 */
public class AppFunction {

    //id
    private long id;

    //名称
    private String name;

    //图标地址
    private String icon;

    //学校id，-1 为通用
    private int schoolId;

    //模块类型
    private int type;

    //状态（0 1 2 8）
    private int status;

    //触发地址
    private String trigge;

    //触发类型：140 原生页面，141 网页
    private int triggeType;

    //开关状态：0 关闭
    private int switchStatus;

    //排序
    private int sequence;

    //副标题1
    private String subDesc1;

    //副标题1时间
    private String subAddTime1;

    //副标题2
    private String subDesc2;

    //副标题2时间
    private String subAddTime2;

    //本地图标资源，不存库
    private int iconResource;

    /**
     * Copies every stored argument in order. iconResource is not a parameter, so it stays 0 until
     * setIconResource is called.
     */
    public AppFunction(long id, String name, String icon, int schoolId, int type, int status, String trigge, int triggeType, int switchStatus, int sequence, String subDesc1, String subAddTime1, String subDesc2, String subAddTime2) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.schoolId = schoolId;
        this.type = type;
        this.status = status;
        this.trigge = trigge;
        this.triggeType = triggeType;
        this.switchStatus = switchStatus;
        this.sequence = sequence;
        this.subDesc1 = subDesc1;
        this.subAddTime1 = subAddTime1;
        this.subDesc2 = subDesc2;
        this.subAddTime2 = subAddTime2;
    }

    /**
     * Every number starts at 0 and every string at null. By the field notes, switchStatus 0 means
     * the entry starts switched off and schoolId 0 is not the shared value -1.
     */
    public AppFunction() {
    }

    /**
     * The id is a long while schoolId is an int, so the two ranges differ.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The string alone is not enough to open the entry. Read it together with getTriggeType to
     * know whether it names a native page (140) or a web page (141).
     */
    public String getTrigge() {
        return trigge;
    }

    public void setTrigge(String trigge) {
        this.trigge = trigge;
    }

    public int getTriggeType() {
        return triggeType;
    }

    public void setTriggeType(int triggeType) {
        this.triggeType = triggeType;
    }

    /**
     * 0 means closed. Any other value is not told apart here.
     */
    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    /**
     * The sort key is only stored. No ordering is applied in this class.
     */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getSubDesc1() {
        return subDesc1;
    }

    public void setSubDesc1(String subDesc1) {
        this.subDesc1 = subDesc1;
    }

    public String getSubAddTime1() {
        return subAddTime1;
    }

    public void setSubAddTime1(String subAddTime1) {
        this.subAddTime1 = subAddTime1;
    }

    public String getSubDesc2() {
        return subDesc2;
    }

    public void setSubDesc2(String subDesc2) {
        this.subDesc2 = subDesc2;
    }

    public String getSubAddTime2() {
        return subAddTime2;
    }

    public void setSubAddTime2(String subAddTime2) {
        this.subAddTime2 = subAddTime2;
    }

    /**
     * Returns 0 when no local icon was set, including after either constructor.
     */
    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }
}
