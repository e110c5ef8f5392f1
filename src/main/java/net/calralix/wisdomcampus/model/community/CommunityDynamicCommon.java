/*
 * One row of a post's comment list. type selects whether the row shows the post, a comment or the
 * title, and the other fields are normally left null.
 */
package net.calralix.wisdomcampus.model.community;

/**
 * 社团动态评论页的一行：type 1 动态内容，2 评论，3 评论标题
 */
public class CommunityDynamicCommon {

    private int type;
    /**
     * Despite the name, this holds a CommunityDynamic, not a CommunityActivity; type 1 rows fill
     * it.
     */
    private CommunityDynamic communityActivity;
    private CommunityDynamicComment comment;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CommunityDynamic getCommunityActivity() {
        return communityActivity;
    }

    public void setCommunityActivity(CommunityDynamic communityActivity) {
        this.communityActivity = communityActivity;
    }

    public CommunityDynamicComment getComment() {
        return comment;
    }

    public void setComment(CommunityDynamicComment comment) {
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
