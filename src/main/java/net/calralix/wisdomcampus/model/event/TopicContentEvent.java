/*
 * Pairs a TopicContentBean with a status (update, add or delete) and an update field naming where
 * the event came from. The status and origin constants share the values 0 to 3, so each must be
 * read through its own getter.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.discover.model.TopicContentBean;

public class TopicContentEvent {

    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_ADD = 1;
    public static final int STATUS_DELETE = 2;

    public static final int FROM_RECOMMEND = 0;
    public static final int FROM_ATTENTION = 1;
    public static final int FROM_DETAIL = 2;
    public static final int FROM_ALL = 3;

    /**
     * eg:FROM_RECOMMEND ....
     */
    private int update;

    private int status;
    private TopicContentBean contentBean;

    public TopicContentEvent(int update, int status, TopicContentBean contentBean) {
        this.update = update;
        this.status = status;
        this.contentBean = contentBean;
    }

    /**
     * Leaves update at its default of 0, which equals FROM_RECOMMEND, so events built here read as
     * coming from the recommend source.
     */
    public TopicContentEvent(int status, TopicContentBean contentBean) {
        this.status = status;
        this.contentBean = contentBean;
    }

    public int getUpdate() {
        return update;
    }

    public int getStatus() {
        return status;
    }

    public TopicContentBean getContentBean() {
        return contentBean;
    }
}
