/*
 * One row of an activity detail list. type selects which of label, activity or comment the row
 * shows, and the other two are normally left null.
 */
package net.calralix.wisdomcampus.model.community;

/**
 * 社团活动详情页的一行：type 1 标签，2 活动信息，3 评论
 */
public class CommunityActivityDetailCommon {

    /**
     * Has a getter but no setter, so it stays 0 unless filled reflectively.
     */
    private int id;
    private int type;
    private String label;
    /**
     * Read on rows of type 2; rows of other types leave it null.
     */
    private CommunityActivity activity;
    private CommunityActivityComment comment;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public CommunityActivity getActivity() {
        return activity;
    }

    public void setActivity(CommunityActivity activity) {
        this.activity = activity;
    }

    public CommunityActivityComment getComment() {
        return comment;
    }

    public void setComment(CommunityActivityComment comment) {
        this.comment = comment;
    }
}
