/*
 * Totals of participants and their scores, for activities and for other activities, kept as four
 * strings. Because they are text, callers must parse them before any arithmetic and handle null
 * for any field never set.
 */
package net.calralix.wisdomcampus.model.community;

/**
 * 统计参加活动或其他活动的人数的总和与分数
 */
public class CommunityScoreAndCount {

    //参加活动的总人数
    private String activeTotal;
    //参加活动总分
    private String activeScore;
    //参加其他活动的总人数
    private String otherTotal;
    //参加其他活动总分
    private String otherScore;

    public String getActiveTotal() {
        return activeTotal;
    }

    public void setActiveTotal(String activeTotal) {
        this.activeTotal = activeTotal;
    }

    /**
     * Returned exactly as stored; no numeric format is enforced here.
     */
    public String getActiveScore() {
        return activeScore;
    }

    public void setActiveScore(String activeScore) {
        this.activeScore = activeScore;
    }

    public String getOtherTotal() {
        return otherTotal;
    }

    public void setOtherTotal(String otherTotal) {
        this.otherTotal = otherTotal;
    }

    public String getOtherScore() {
        return otherScore;
    }

    public void setOtherScore(String otherScore) {
        this.otherScore = otherScore;
    }
}
