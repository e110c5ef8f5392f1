package net.calralix.wisdomcampus.model.skill;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 技能场服务/求助分页结果
 */
public class OmsSkuServer extends ReturnPageModel<OmsSku> {
}
