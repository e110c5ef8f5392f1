package net.calralix.wisdomcampus.activity;

import net.calralix.wisdomcampus.order.activity.MyOrder2Activity;

/**
 * 订单查看：服务页“订单查看”打开的页面，即我的订单页（第二版 MyOrder2Activity）
 */
public class OrderPayActivity extends MyOrder2Activity {
}
