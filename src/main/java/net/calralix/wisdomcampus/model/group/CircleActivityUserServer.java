package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 圈子活动参与者分页结果
 */
public class CircleActivityUserServer extends ReturnPageModel<CircleActivityUser> {
}
