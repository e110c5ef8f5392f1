package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 社团动态分页结果
 */
public class SocietyDynamicServer extends ReturnPageModel<SocietyDynamic> {
}
