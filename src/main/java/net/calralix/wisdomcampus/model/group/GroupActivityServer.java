package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 圈子活动分页结果
 */
public class GroupActivityServer extends ReturnPageModel<CircleActivity> {
}
