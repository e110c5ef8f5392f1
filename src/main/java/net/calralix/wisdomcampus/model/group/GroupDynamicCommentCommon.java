/*
 * One row of a mixed list. Type decides which of dynamic, comment or title is meaningful; the
 * other two stay null unless they are set.
 */
package net.calralix.wisdomcampus.model.group;

/**
 * 动态详情列表中的一项：type 1 为动态，2 为评论，3 为评论标题。
 */
public class GroupDynamicCommentCommon {

    /**
     * Defaults to 0, which matches none of the listed codes, so callers must set it.
     */
    private int type;
    private GroupDynamic dynamic;
    private GroupDynamicComment comment;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GroupDynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(GroupDynamic dynamic) {
        this.dynamic = dynamic;
    }

    public GroupDynamicComment getComment() {
        return comment;
    }

    public void setComment(GroupDynamicComment comment) {
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
