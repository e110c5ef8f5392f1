/*
 * Three boxed fields with no accessors, so each value may be null.
 */
package net.calralix.wisdomcampus.model.market;

/**
 * 店铺商品售卖统计的一行：商品名、售出数量、总价（表格按字段名读取）
 */
public class AnalysisModel {

    private String skuName;
    private Integer qty;
    private Double prices;
}
