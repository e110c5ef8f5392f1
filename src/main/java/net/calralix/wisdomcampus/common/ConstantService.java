/*
 * Holds the URL strings for the campus app server. Each absolute URL is the shared base address
 * plus a path. Query URLs put a JSON filter object in the path, some also an orderBy object, with
 * PARAM tokens left in the text. A template is filled by replacing each token: a token wrapped in
 * quotes becomes a JSON string, and a bare token lands as a raw value such as a number.
 */
package net.calralix.wisdomcampus.common;

/**
 * 全局变量
 */

public class ConstantService {

    /**
     * Base for every absolute URL here; it ends in a slash, so the paths appended below start
     * without one.
     */
    private static final String TEST_IP = "http://203.0.113.1/wds-zhxy-appServer/";
    /**
     * Each token's value equals its own name, so the templates contain the literal text PARAM1,
     * PARAM2 or PARAM3 wherever a value goes.
     */
    public static final String PARAM1 = "PARAM1";
    public static final String PARAM2 = "PARAM2";
    public static final String PARAM3 = "PARAM3";

    /**
     * Example: replacing PARAM1 with 2 and PARAM2 with 5 gives
     * {"and_=_type":2,"and_=_schoolId":5,...}, and results sort newest first.
     */
    public static final String NOTICE_LIST = TEST_IP + "core/AppNotice/page/SelfDefinedSearch/{\"and_=_type\":"+PARAM1+",\"and_=_schoolId\":"+PARAM2+",\"and_=_receiveClient\":1,\"and_=_status\":8}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * Takes no token; the trailing question mark lets query parameters be appended directly.
     */
    public static final String SURVEY_LIST = TEST_IP + "core/Survey/page/SelfDefinedSearch/{\"and_=_visibility\":1}/orderBy/{\"addTime\":\"desc\"}?";


    public static final String LOST_PUBLISH_V4 = TEST_IP + "zhxyapp/lostfind/create";
    public static final String LOST_PUBLISH = TEST_IP + "zhxyapp/lostfind/LostFind/create";
    public static final String LOST_UPDATE_STATUS = TEST_IP + "zhxyapp/lostfind/LostFind/update/findStatus";
    public static final String LOST_UPDATE_STATUS_V4 = TEST_IP + "zhxyapp/lostfind/update/findStatus";
    /**
     * Differs from LOST_LIST only by the extra bare schoolId filter filled from PARAM2.
     */
    public static final String LOST_LIST_V4 = TEST_IP + "core/LostFind/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_schoolId\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";

    public static final String LOST_LIST = TEST_IP + "core/LostFind/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+"}/orderBy/{\"addTime\":\"desc\"}";
    /**
     * PARAM2 sits inside quotes, so a user id abc becomes "and_=_addUser.id":"abc", while PARAM1
     * stays bare.
     */
    public static final String LOST_MY_PUBLISH = TEST_IP + "core/LostFind/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_addUser.id\":\""+PARAM2+"\"}/orderBy/{\"addTime\":\"desc\"}";
    public static final String QUREY_LOST_ADDR = TEST_IP + "core/LostAddress/list/SelfDefinedSearch/{\"and_=_schoolId\":"+PARAM1+"}";
    public static final String FIND_SCHOOL_BY_ID = TEST_IP + "core/School/list/SelfDefinedSearch/{\"and_=_id\":"+PARAM1+"}";

    public static final String MARKET_PUBLISH_GOODS = TEST_IP + "zhxyapp/market/goods/create";
    public static final String MARKET_UPDATE = TEST_IP + "zhxyapp/market/goods/update";
    /**
     * The quoted PARAM2 feeds the in filter on type; results sort by sellQty, then addTime.
     */
    public static final String MARKET_QUERY_BY_TYPES = TEST_IP + "core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_in_type\":\""+PARAM2+"\",\"and_<_sellStatus\":1}/orderBy/{\"sellQty\":\"desc\",\"addTime\":\"desc\"}";
    public static final String MARKET_MY_PUBLISH = TEST_IP + "core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_addUser.id\":\""+PARAM2+"\"}/orderBy/{\"editTime\":\"desc\",\"sellStatus\":\"asc\"}";
    public static final String MARKET_MY_COLLECTION = TEST_IP + "core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_like_likeUser\":\""+PARAM2+"\"}/orderBy/{\"editTime\":\"desc\",\"sellStatus\":\"asc\"}";
    public static final String MARKET_LIST_BY_LIKE = TEST_IP + "core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_<_sellStatus\":1}/orderBy/{\"likeNum\":\"desc\",\"addTime\":\"desc\"}";
    public static final String MARKET_LIST_BY_TIME = TEST_IP + "core/MarketGoods/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_<_sellStatus\":1}/orderBy/{\"addTime\":\"desc\",\"sellQty\":\"desc\"}";
    public static final String MARKET_TYPES = TEST_IP + "core/DictItem/list/{\"dictCode\":\"goodsType\"}";
    public static final String MARKET_LIKE_GOODS = TEST_IP + "zhxyapp/market/goods/like";
    public static final String MARKET_UNLIKE_GOODS = TEST_IP + "zhxyapp/market/goods/cancelLike";

    /**
     * Here the filter object follows list/ directly, without SelfDefinedSearch, and the path ends
     * in a slash.
     */
    public static final String SCHOOL_SERVICE_TYPE = TEST_IP + "core/AppFunction/list/{\"schoolId\":"+PARAM1+",\"status\":8,\"supportSystem\":371}/";
    public static final String SERVICE_ALL = TEST_IP + "zhxyapp/appfunction/getAllFunction";

    // Relative paths, without the host
    public static final String NOTIFICATION_LIST = "wds-zhxy-appServer/zhxyapp/notice/NotiContent/page";
    /**
     * These begin with the same app server segment that TEST_IP ends with, so joining them to
     * TEST_IP would repeat it; they need a base that holds only the host.
     */
    public static final String NOTIFICATION_READ_STATUS = "wds-zhxy-appServer/zhxyapp/notice/NotiContent/readed";
    public static final String NOTIFICATION_DELETE_STATUS = "wds-zhxy-appServer/zhxyapp/notice/NotiContent/deleted";

    public static final String TOKEN = "YOUR_TOKEN";

}
