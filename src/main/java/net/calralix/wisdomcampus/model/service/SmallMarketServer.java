package net.calralix.wisdomcampus.model.service;

import net.calralix.wisdomcampus.model.ReturnPageModel;

/**
 * 跳蚤市场商品分页结果
 */
public class SmallMarketServer extends ReturnPageModel<MarketGoods> {
}
