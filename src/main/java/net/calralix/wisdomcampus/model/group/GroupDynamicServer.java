package net.calralix.wisdomcampus.model.group;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 圈子动态分页结果
 */
public class GroupDynamicServer extends ReturnPageModel<CircleDynamic> {
}
