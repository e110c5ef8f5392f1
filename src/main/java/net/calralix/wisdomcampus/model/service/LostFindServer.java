package net.calralix.wisdomcampus.model.service;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 失物招领分页结果
 */
public class LostFindServer extends ReturnPageModel<LostFind> {
}
