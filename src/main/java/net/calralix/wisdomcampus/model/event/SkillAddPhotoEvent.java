/*
 * Carries the chosen picture paths; getPics returns the same ArrayList instance that was passed
 * in.
 */
package net.calralix.wisdomcampus.model.event;

import java.util.ArrayList;

/**
 * 发布服务时选好的介绍图（本地路径）
 */
public class SkillAddPhotoEvent {

    private ArrayList<String> pics;

    public SkillAddPhotoEvent(ArrayList<String> pics) {
        this.pics = pics;
    }

    public ArrayList<String> getPics() {
        return pics;
    }
}
