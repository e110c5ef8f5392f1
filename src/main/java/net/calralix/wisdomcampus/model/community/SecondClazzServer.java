/*
 * Holds an int total, a double score and a SocietyActivity list. SecondClazzModel keeps count and
 * credit as Strings, so they need converting between the two.
 */
package net.calralix.wisdomcampus.model.community;

import java.util.List;

/**
 * 我签到的活动：活动次数、所得学分和活动列表
 */
public class SecondClazzServer {

    private int total;
    private double score;
    private List<SocietyActivity> data;

    public int getTotal() {
        return total;
    }

    public double getScore() {
        return score;
    }

    public List<SocietyActivity> getData() {
        return data;
    }
}
