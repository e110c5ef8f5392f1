package net.calralix.wisdomcampus.model.community;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 社团分页结果
 */
public class SocietyServer extends ReturnPageModel<Society> {
}
