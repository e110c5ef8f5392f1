/*
 * Holds the URL strings for the order management server, covering sku listings, orders, comments
 * and dictionary items. Each URL is the base address plus a path, and query templates carry a JSON
 * filter and an orderBy in the path with PARAM tokens to replace. Service and help queries come in
 * pairs whose filters differ in moduleId, 229 or 230; the by-type pair also differs in ordering.
 * The list V4 variants add a storerCode.udf4 filter, filled from their last token.
 */
package net.calralix.wisdomcampus.common;

/**
 * 全局变量
 */

public class ConstantSkill {

    /**
     * Same value as ConstantWallet's base; the paths below append to it without a leading slash.
     */
    private static final String TEST_IP = "http://203.0.113.1/zhxyomsserver/";
    /**
     * Token values equal their names, so each template holds the literal PARAM text that has to be
     * replaced.
     */
    public static final String PARAM1 = "PARAM1";
    public static final String PARAM2 = "PARAM2";
    public static final String PARAM3 = "PARAM3";
    public static final String TOKEN = "YOUR_TOKEN";

    public static final String SKILL_SERVICE_PUBLISH = TEST_IP + "zhxyoms/sku/skuService/create";
    /**
     * Example: replacing PARAM1 with 3 yields "and_<_safeRank":3; the filter also fixes moduleId
     * 229 and saleStatus 0, and results sort newest first.
     */
    public static final String SKILL_SERVICE_LIST_ALL = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":229,\"and_=_saleStatus\":0}/orderBy/{\"addTime\":\"desc\"}";
    public static final String SKILL_SERVICE_LIST_ALL_V4 = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":229,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";
    public static final String SKILL_SERVICE_LIST_TYPE = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":229,\"and_=_categoryFirst\":"+PARAM2+",\"and_=_saleStatus\":0}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
    /**
     * The pieces are constant strings, so they join at compile time into one URL, and the space
     * after the comma ends up between JSON members. PARAM2 is the bare category and PARAM3 the
     * bare storerCode.udf4 value.
     */
    public static final String SKILL_SERVICE_LIST_TYPE_V4 = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":229," +
            "\"and_=_categoryFirst\":"+PARAM2+", " +
            "\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":"+PARAM3+"}" +
            "/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
    /**
     * The quoted PARAM2 matches storerCode itself, and saleStatus above -1 admits more sale states
     * than the list queries, which require 0.
     */
    public static final String GET_MY_SERVICE = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":229,\"and_=_storerCode\":\""+PARAM2+"\",\"and_>_saleStatus\":-1}/orderBy/{\"addTime\":\"desc\"}";
    /**
     * Unlike GET_MY_SERVICE, this matches storerCode.id against the quoted PARAM2.
     */
    public static final String GET_MY_SERVICE_V4 = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":229,\"and_>_saleStatus\":-1," +
        "\"and_=_storerCode.id\":\""+PARAM2+"\"}" +
        "/orderBy/{\"addTime\":\"desc\"}";
    public static final String UPDATE_MY_SERVICE = TEST_IP + "zhxyoms/sku/skuService/update";
    public static final String SKILL_HELP_PUBLISH = TEST_IP + "zhxyoms/sku/skuHelp/create";
    public static final String SKILL_HELP_LIST_ALL = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":230,\"and_=_saleStatus\":0}/orderBy/{\"addTime\":\"desc\"}";
    public static final String SKILL_HELP_LIST_ALL_V4 = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":230,\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";
    /**
     * Same as SKILL_SERVICE_LIST_TYPE except for moduleId 230 and ordering by addTime alone,
     * without sellQty.
     */
    public static final String SKILL_HELP_LIST_TYPE = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":230,\"and_=_categoryFirst\":"+PARAM2+",\"and_=_saleStatus\":0}/orderBy/{\"addTime\":\"desc\"}";
    public static final String SKILL_HELP_LIST_TYPE_V4 = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":230," +
            "\"and_=_categoryFirst\":"+PARAM2+", " +
            "\"and_=_saleStatus\":0,\"and_=_storerCode.udf4\":"+PARAM3+"}" +
            "/orderBy/{\"addTime\":\"desc\"}";
    public static final String GET_MY_HELP = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":230,\"and_=_storerCode\":\""+PARAM2+"\",\"and_>_saleStatus\":-1}/orderBy/{\"addTime\":\"desc\"}";
    public static final String GET_MY_HELP_V4 = TEST_IP + "core/OmsSku/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_moduleId\":230,\"and_>_saleStatus\":-1," +
            "\"and_=_storerCode.id\":\""+PARAM2+"\"}" +
            "/orderBy/{\"addTime\":\"desc\"}";

    public static final String DICT_ITEM_ALL = TEST_IP + "core/DictItem/list/all";

    public static final String SKILL_ORDER_CANCEL = TEST_IP + "zhxyoms/orders/skuService/cancel";
    /**
     * The quoted PARAM1 matches purchaserCode, and orders whose status is 286 are left out.
     */
    public static final String SKILL_BUY_ORDER_LIST = TEST_IP + "core/Order/page/SelfDefinedSearch/{\"and_=_purchaserCode\":\""+PARAM1+"\",\"and_<>_status\":286}/orderBy/{\"addTime\":\"desc\"}";
    /**
     * The quoted PARAM1 matches storerCode instead, with the same status exclusion plus a bound of
     * type below 237.
     */
    public static final String SKILL_SELL_ORDER_LIST = TEST_IP + "core/Order/page/SelfDefinedSearch/{\"and_=_storerCode\":\""+PARAM1+"\",\"and_<>_status\":286,\"and_<_type\":237}/orderBy/{\"addTime\":\"desc\"}";
    public static final String SKILL_BUILD_ORDER_APPOINTMENT = TEST_IP + "zhxyoms/orders/create/bookingOrder";
    public static final String SKILL_BUILD_ORDER_UPDATE = TEST_IP + "zhxyoms/orders/skuService/update";
    public static final String SKILL_ORDER_DELETE = TEST_IP + "zhxyoms/orders/skuService/delete";
    public static final String SKILL_BUILD_ORDER = TEST_IP + "zhxyoms/orders/skuService/create";
    public static final String SKILL_ORDER_PAY = TEST_IP + "zhxyoms/orders/skuService/pay";
    public static final String NOTIFY_SERVER_PAY_FAIL = TEST_IP + "zhxyoms/orders/skuService/payfail";
    /**
     * Bare PARAM2 supplies the sku value and PARAM1 the safeRank bound.
     */
    public static final String SKILL_SERVICE_COMMENT_LIST = TEST_IP + "core/OmsSkuComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_sku\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";
    public static final String SKILL_SERVICE_COMMNET_PUBLISH = TEST_IP + "zhxyoms/sku/skuComment/create";
    /**
     * This and the following endpoints carry no tokens and are used as written.
     */
    public static final String ORDER_CONFIRM_PURCHASER = TEST_IP + "zhxyoms/orders/purchaser/confirm";
    public static final String ORDER_CONFIRM_STORER = TEST_IP + "zhxyoms/orders/storer/confirm";
    public static final String MY_GOODS_DELETE = TEST_IP + "zhxyoms/sku/deleteSku";
    public static final String MY_GOODS_SOLDOUT = TEST_IP + "zhxyoms/sku/soldOutSku";
    public static final String MY_GOODS_SOLD = TEST_IP + "zhxyoms/sku/soldSku";
}
