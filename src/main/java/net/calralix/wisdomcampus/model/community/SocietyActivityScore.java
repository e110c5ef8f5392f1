/*
 * Read-only award entry with a description, a double credit and a String addTime. There are no
 * setters, so values arrive only through reflection-based filling.
 */
package net.calralix.wisdomcampus.model.community;

/**
 * 获奖加分
 */
public class SocietyActivityScore {

    // 获奖说明
    private String description;
    // 学分
    private double score;
    private String addTime;

    public String getDescription() {
        return description;
    }

    public double getScore() {
        return score;
    }

    public String getAddTime() {
        return addTime;
    }
}
