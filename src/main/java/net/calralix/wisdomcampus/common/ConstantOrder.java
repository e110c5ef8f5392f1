/*
 * Order-list and complaint endpoint URLs, each a full OMS-server address with no placeholder; the
 * four list paths differ only in their last segment under orders/my.
 */
package net.calralix.wisdomcampus.common;

public class ConstantOrder extends Constant {

    public static final String MY_PURCHASED_ORDER = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/purchase";

    public static final String MY_SELLED_ORDER = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/sell";

    public static final String MY_APPOINTMENT_ORDER= "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/myBooking";

    public static final String MY_APPOINTMENT_SHOP_ORDER = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/my/bookingMy";

    /**
     * 订单投诉
     */
    public static final String ORDER_COMPLAINT = "http://203.0.113.10/zhxyomsserver/core/Complaint/create";
}
