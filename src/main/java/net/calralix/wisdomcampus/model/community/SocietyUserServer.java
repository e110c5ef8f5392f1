package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 社团成员分页结果
 */
public class SocietyUserServer extends ReturnPageModel<SocietyUser> {
}
