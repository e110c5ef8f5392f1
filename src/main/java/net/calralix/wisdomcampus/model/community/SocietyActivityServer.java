package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 社团活动分页结果
 */
public class SocietyActivityServer extends ReturnPageModel<SocietyActivity> {
}
