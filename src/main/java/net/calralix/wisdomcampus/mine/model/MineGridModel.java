/*
 * One cell of the "Mine" page grid: label, icon resource id and the class it targets; count has no
 * setter, so getCount always returns 0.
 */
package net.calralix.wisdomcampus.mine.model;

/**
 * “我的”页宫格中的一项
 */
public class MineGridModel {
    private String name;
    private int icon;
    private int count;
    private Class<?> target;

    public MineGridModel(String name, int icon, Class<?> target) {
        this.name = name;
        this.icon = icon;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public Class<?> getTarget() {
        return target;
    }
}
