/*
 * Row for a second-classroom list. Each constructor fills one row kind.
 */
package net.calralix.wisdomcampus.model.community;

/**
 * 第二课堂列表的一项：type 1 为汇总（num 次数，sum 学分），type 2 为一次活动（activities）
 */
public class SecondClazzModel {

    private int type;
    private String num;
    private String sum;
    private CommunityActivity activities;

    /**
     * Summary row. For example, (1, "3", "4.5") shows 3 activities and 4.5 credits, and activities
     * stays null.
     */
    public SecondClazzModel(int type, String num, String sum) {
        this.type = type;
        this.num = num;
        this.sum = sum;
    }

    /**
     * Activity row; num and sum stay null, so read them only on type 1 rows.
     */
    public SecondClazzModel(int type, CommunityActivity activities) {
        this.type = type;
        this.activities = activities;
    }

    public int getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public String getSum() {
        return sum;
    }

    public CommunityActivity getActivities() {
        return activities;
    }
}
