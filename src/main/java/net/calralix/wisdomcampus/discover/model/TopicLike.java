/*
 * Request parameters for liking or unliking a post, comment or reply: the target id, the acting
 * user's id and a 1 or 0 flag, all set through setters only.
 */
package net.calralix.wisdomcampus.discover.model;

/**
 * 点赞/取消点赞的请求参数
 */
public class TopicLike {

    /** 被点赞的内容、评论或回复ID */
    private int modelId;

    /** 点赞用户ID */
    private String userId;

    /** 1点赞 0取消点赞 */
    private int like;

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
