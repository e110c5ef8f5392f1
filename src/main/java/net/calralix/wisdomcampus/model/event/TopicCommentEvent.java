/*
 * Pairs a TopicCommentBean with a status of add (0) or update (1). These values are the reverse of
 * the add and update codes in TopicContentEvent.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.discover.model.TopicCommentBean;

public class TopicCommentEvent {

    public static final int STATUS_ADD = 0;

    public static final int STATUS_UPDATE = 1;

    private int status;
    private TopicCommentBean commentBean;

    public TopicCommentEvent(int status, TopicCommentBean commentBean) {
        this.status = status;
        this.commentBean = commentBean;
    }

    public int getStatus() {
        return status;
    }

    public TopicCommentBean getCommentBean() {
        return commentBean;
    }
}
