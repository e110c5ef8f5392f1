/*
 * Holds the market module's endpoint URLs as string constants, split between the app server
 * reached through SERVER_URL and the OMS server, whose addresses are written out in full. The
 * SelfDefinedSearch constants put a filter object and an orderBy object straight into the path,
 * unencoded, with keys built from a conjunction, an operator and a field, as in and_<_safeRank.
 * Callers swap the PARAM tokens in before sending: a quoted token becomes a string value, and a
 * bare one must be a literal such as a number. DELIVERY_CARRIAGE_TIME and ORDER_CARRIAGE_TIME use
 * PARAM2 twice, so every occurrence must be replaced or endTime keeps the raw token.
 */
package net.calralix.wisdomcampus.common;

/**
 * 市场模块接口地址，PARAM1/PARAM2/PARAM3 为调用时替换的占位参数
 */
public class ConstantMarket extends Constant {
    /**
     * Prefix for the app-server paths; only MARKET_HOME_HEADER, MARKET_HOME_HEADER_V31,
     * MARKET_HOME_V4 and SHOP_FEEDBACK are built from it, and its trailing slash is what separates
     * it from the appended segment, which starts without one. Every other constant here repeats
     * the host literally, so moving the server means editing those strings as well, not just this
     * one.
     */
    private static final String SERVER_URL = "http://203.0.113.10/wds-zhxy-appServer/";
    /**
     * 获取首页列表头部标签
     */
    public static final String MARKET_HOME_HEADER = SERVER_URL +"zhxyapp/market/home/list";

    /**
     * 获取商铺及商品二级标签下列表信息
     */
    public static final String GET_TAB_SHOP_LIST = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShop";

    /**
     * V3 counterpart of GET_TAB_SHOP_LIST on the same host and shop/page path, differing only in
     * the last segment getShopV3. It holds no PARAM token, so it is used exactly as written and no
     * request input can come from token substitution.
     */
    public static final String GET_TAB_SHOP_LIST_V3 = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getShopV3";

    /**
     * 获取店铺下商品信息
     */
    public static final String GET_TAB_GOODS_LIST = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{" +
            "\"and_=_status\":8," +
            "\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231," +
            "\"and_=_shopId.id\":1," +
            "\"and_=_saleStatus\":0}" +
            "/orderBy/{" +
            "\"addTime\":\"desc\"," +
            "\"top\":\"desc\"," +
            "\"sellQty\":\"desc\"}";

    /**
     * 根据订单号获取订单
     */
    public static final String GET_ORDER_BY_ORDER_KEY = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/get/order4OrderKey";

    /**
     * 获取重量阶梯列表
     */
    public static final String MARKET_WEIGHT_LIST = "http://203.0.113.10/zhxyomsserver/core/Weight/list/all";

    /**
     * 获取跑腿代送价格
     */
    public static final String MARKET_DELIVERY_WEIGHT_FEE = "http://203.0.113.10/zhxyomsserver/zhxyoms/errands/takeGoods/getPrice";

    /**
     * 获取代买跑腿价格
     */
    public static final String MARKET_ERRANDS_WEIGHT_FEE = "http://203.0.113.10/zhxyomsserver/zhxyoms/errands/helpBuyPrice/getPrice";

    /**
     * 获取首页列表头部标签 V31
     */
    public static final String MARKET_HOME_HEADER_V31 = SERVER_URL + "zhxyapp/market/home/list/V31";

    /**
     * 获取首页列表头部标签 V4
     */
    public static final String MARKET_HOME_V4 = SERVER_URL + "zhxyapp/market/home/list/V4";

    /**
     * 获取推荐店铺
     */
    public static final String GET_RECOMMEND_SHOP = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShopV3";

    /**
     * 获取推荐商家 V31
     */
    public static final String GET_RECOMMEND_SHOP_V31 = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V31";

    /**
     * 获取推荐商家 V32
     */
    public static final String GET_RECOMMEND_SHOP_V32 = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V32";

    /**
     * 获取推荐商家 V4
     */
    public static final String GET_RECOMMEND_SHOP_V4 = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/page/getRecommendShop/V4";


    /**
     * 个人闲置列表
     */
    public static final String PERSONAL_GOODS_LIST = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/page/personalSku";

    /**
     * 获取购物车列表
     */
    public static final String GET_SHOPPING_CART = "http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/getCartV3";

    /**
     * 同步购物车
     */
    public static final String SYNC_SHOPPING_CART = "http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/operateCart";

    /**
     * 根据店铺获取商品
     */
    public static final String GET_GOODS_LIST_BY_SHOP = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{" +
            "\"and_=_status\":8," +
            "\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231," +
            "\"and_=_shopId.id\":PARAM2," +
            "\"and_=_saleStatus\":0}" +
            "/orderBy/{" +
            "\"top\":\"desc\"," +
            "\"sellQty\":\"desc\"," +
            "\"addTime\":\"desc\"}";

    /**
     * 获取精品推荐商品列表
     */
    public static final String GET_RECOMMEND_GOODS = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{" +
            "\"and_=_status\":8," +
            "\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231," +
            "\"and_>_top\":0," +
            "\"and_=_shopId.id\":1," +
            "\"and_=_saleStatus\":0}" +
            "/orderBy/{" +
            "\"top\":\"desc\"," +
            "\"addTime\":\"desc\"," +
            "\"sellQty\":\"desc\"}";

    /**
     * 获取帐户下售卖商品列表
     */
    public static final String QUERY_MY_GOODS = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{" +
            "\"and_=_status\":8," +
            "\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231," +
            "\"and_=_storerCode\":\"PARAM2\"," +
            "\"and_>_saleStatus\":-1," +
            "\"and_=_shopId.id\":1}" +
            "/orderBy/{" +
            "\"addTime\":\"desc\"}";

    /**
     * 获取帐户下售卖商品列表 V4
     */
    public static final String QUERY_MY_GOODS_V4 = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{" +
            "\"and_=_status\":8," +
            "\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231," +
            "\"and_=_storerCode.id\":\"PARAM2\", " +
            "\"and_>_saleStatus\":-1," +
            "\"and_=_shopId.id\":PARAM3}" +
            "/orderBy/{" +
            "\"addTime\":\"desc\"}";

    /**
     * 按店铺获取售卖商品列表，按置顶、销量、时间排序
     */
    public static final String QUERY_MY_GOODS_BY_SHOP_ID = "http://203.0.113.10/zhxyomsserver/core/OmsSku/page/SelfDefinedSearch/{" +
            "\"and_=_status\":8," +
            "\"and_<_safeRank\":PARAM1," +
            "\"and_=_moduleId\":231," +
            "\"and_=_shopId.id\":PARAM2," +
            "\"and_>_saleStatus\":-1}" +
            "/orderBy/{" +
            "\"top\":\"desc\"," +
            "\"sellQty\":\"desc\"," +
            "\"addTime\":\"desc\"}";

    /**
     * 添加售卖商品
     */
    public static final String ADD_SKU = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/sku/create";

    /**
     * 修改售卖商品
     */
    public static final String UPDATE_SKU = "http://203.0.113.10/zhxyomsserver/zhxyoms/sku/sku/updateV3";

    /**
     * 获取运费
     */
    public static final String GET_FREIGHT_FEE = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/get/purchaserPayCarriage";

    /**
     * oms模块注册店铺申请
     */
    public static final String APPLY_SHOP = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/apply";

    /**
     * Extends the shop/apply path of APPLY_SHOP with a /top segment but is its own literal, so
     * editing APPLY_SHOP does not carry over to it; RE_APPLY_SHOP follows the same pattern with
     * /re.
     */
    public static final String APPLY_SHOP_TOP = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/apply/top";

    /**
     * 更新店铺语音下单功能
     */
    public static final String UPDATE_SHOP_VOICE_NOTIFY = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/voiceOrderPay";

    /**
     * 更新店铺打印机功能
     */
    public static final String UPDATE_SHOP_AUTO_PRINT = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/autoPrintOrder";

    /**
     * 更新店铺标签
     */
    public static final String UPDATE_SHOP_SIGNATURE = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/labels";

    /**
     * 更新店铺自提
     */
    public static final String UPDATE_SHOP_ONE_TAKE = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/oneselfTake";

    /**
     * 更新店铺商家配送类型
     */
    public static final String UPDATE_SHOP_SENDER_TYPE = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/carriageType";

    /**
     * 更新店铺配送地址
     */
    public static final String UPDATE_SHOP_ADDRESS = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/address";

    /**
     * 更新店铺营业时间
     */
    public static final String UPDATE_SHOP_BUSINESS_TIME = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/businessTime";

    /**
     * 更新店铺营业状态
     */
    public static final String UPDATE_SHOP_BUSINESS_STATUS = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/businessSwitch";

    /**
     * 更新店铺实景图
     */
    public static final String UPDATE_SHOP_BANNER = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/banner";

    /**
     * 更新店铺库存通知
     */
    public static final String UPDATE_SHOP_SELL_NUM_NOTIFY = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/sellStatus";

    /**
     * 更新店铺名称
     */
    public static final String UPDATE_SHOP_NAME = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/name";

    /**
     * 更新店铺头像
     */
    public static final String UPDATE_SHOP_LOGO = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/logo";

    /**
     * 更新店铺描述
     */
    public static final String UPDATE_SHOP_DESC = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/description";

    /**
     * 更新短信套餐有效性
     */
    public static final String SMS_STATUS_UPDATE = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/smsStatus";

    /**
     * 获取商家类别名称商家商品信息
     */
    public static final String SHOP_GOODS_AND_TYPE_LIST = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/get/shopDetail";

    /**
     * 添加商家类别
     */
    public static final String SHOP_GOOD_TYPE_ADD = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/add/shopSkuType";

    /**
     * 更改商家类别
     */
    public static final String SHOP_GOOD_TYPE_UPDATE = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/update/shopSkuType";

    /**
     * 删除商家类别
     */
    public static final String SHOP_GOOD_TYPE_DELETE = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/delete/shopSkuType";

    /**
     * 获取商家类别列表
     */
    public static final String SHOP_GOOD_TYPE_LIST = "http://203.0.113.10/zhxyomsserver/core/ShopSkuType/list/SelfDefinedSearch/{" +
            "\"and_=_shopId\":PARAM1}/orderBy/{" +
            "\"sequence\":\"asc\"}";

    /**
     * 搜索店铺
     */
    public static final String SEARCH_SHOP = "http://203.0.113.10/zhxyomsserver/solr/shop/search";

    /**
     * 搜索商品
     */
    public static final String SEARCH_OMS = "http://203.0.113.10/zhxyomsserver/solr/oms/search";

    /**
     * 获取店铺优惠券
     */
    public static final String COUPON_SHOP_SHOW = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/list/shop/all";

    /**
     * 领取店铺优惠券
     */
    public static final String COUPON_SHOP_RECEIVE = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/user/receive";

    /**
     * 我的优惠券
     */
    public static final String COUPON_MY_LIST = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/list/user/all";

    /**
     * 我的可用优惠券
     */
    public static final String COUPON_USER_USABLE = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/list/user/usable";

    /**
     * 商家创建优惠券
     */
    public static final String COUPON_SHOP_CREATE = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/create";

    /**
     * 商家创建优惠券活动
     */
    public static final String COUPON_PROMOTION_CREATE = "http://203.0.113.10/zhxyomsserver/core/CouponPromotion/create";

    /**
     * 优惠券活动停止
     */
    public static final String COUPON_PROMOTION_FINISH = "http://203.0.113.10/zhxyomsserver/zhxyoms/coupon/promotion/finish";

    /**
     * 商家查看优惠券
     */
    public static final String COUPON_SHOP_LIST = "http://203.0.113.10/zhxyomsserver/core/Coupon/page/SelfDefinedSearch/{" +
            "\"and_=_shopId\":PARAM1," +
            "\"and_=_promotionId\":PARAM2}/orderBy/{" +
            "\"addTime\":\"desc\"}";

    /**
     * 商家查看优惠券活动列表
     */
    public static final String COUPON_PROMOTION_LIST = "http://203.0.113.10/zhxyomsserver/core/CouponPromotion/page/SelfDefinedSearch/{" +
            "\"and_=_shopId\":PARAM1}/orderBy/{" +
            "\"addTime\":\"desc\"}";

    /**
     * 获取推荐骑手
     */
    public static final String RECOMMOND_EMPS = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/page/SelfDefinedSearch/{" +
            "\"and_=_applyStatus\":\"339\"}/orderBy/{" +
            "\"finishTotal\":\"desc\"," +
            "\"addTime\":\"desc\"}";

    /**
     * 获取接收订单人员
     */
    public static final String SHOP_EMPS_LIST = "http://203.0.113.10/zhxyomsserver/core/ShopUser/list/SelfDefinedSearch/{" +
            "\"and_=_shopId.id\":PARAM1," +
            "\"and_in_applyStatus\":\"341-342\"}/orderBy/{" +
            "\"status\":\"asc\"}";

    /**
     * 获取接收订单人员
     */
    public static final String USEFULL_EMP_LIST = "http://203.0.113.10/zhxyomsserver/core/ShopUser/list/SelfDefinedSearch/{" +
            "\"and_=_shopId.id\":PARAM1," +
            "\"and_in_status\":\"332-333\"," +
            "\"and_=_applyStatus\":342}/orderBy/{" +
            "\"status\":\"asc\"}";

    /**
     * 分配配送员
     */
    public static final String MARKET_NOTIFY_PT_KD = "http://203.0.113.10/zhxyomsserver/zhxyoms/errands/allocation/carriageUser";

    /**
     * 添加商家人员
     */
    public static final String ADD_EMP = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/add/shopUser";

    /**
     * 删除商家人员
     */
    public static final String DELETE_EMP = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/delete/shopUser";

    /**
     * 回复店铺人员邀请
     */
    public static final String EMP_AGREE_OR_REFUSE = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/shopUserInvite/yesOrno";

    /**
     * 获取订单价格
     */
    public static final String MARKET_WEIGHT_COUPON = "http://203.0.113.10/zhxyomsserver/zhxyoms/orders/get/getOrderPrice";

    /**
     * 重新提交店铺申请
     */
    public static final String RE_APPLY_SHOP = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/apply/re";

    /**
     * 商家更新物流员状态
     */
    public static final String UPDATE_EMP_STATUS = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/update/carriageUserStatus";

    /**
     * 获取已经通过的店铺列表
     */
    public static final String GET_PASS_SHOP_LIST = "http://203.0.113.10/zhxyomsserver/core/Shop/list/SelfDefinedSearch/{" +
            "\"and_=_possessorId\":\"PARAM1\"," +
            "\"and_=_applyStatus\":327}/orderBy/{" +
            "\"addTime\":\"asc\"}";

    /**
     * 获取全部店铺列表
     */
    public static final String GET_SHOP_LIST = "http://203.0.113.10/zhxyomsserver/core/Shop/list/SelfDefinedSearch/{" +
            "\"and_=_possessorId\":\"PARAM1\"}/orderBy/{" +
            "\"addTime\":\"asc\"}";

    /**
     * oms意见反馈
     */
    public static final String SHOP_FEEDBACK = SERVER_URL + "zhxyapp/shop/feedback/save";

    /**
     * oms意见反馈 v4
     */
    public static final String SHOP_FEEDBACK_v4 = "http://203.0.113.10//zhxyomsserver/zhxyoms/shop/feedback/save";

    /**
     * 获取店铺实时销售数据
     */
    public static final String OMS_ANALYSIS = "http://203.0.113.10/zhxyomsserver/zhxyoms/shop/salesAnalysis/statistics";

    /**
     * 获取订单交易时段匹配实时订单
     */
    public static final String DELIVERY_CARRIAGE_TIME = "http://203.0.113.10/zhxyomsserver/core/CarriageTime/list/SelfDefinedSearch/{"
            + "\"and_=_carriageType\":1,"
            + "\"and_=_schoolId\":PARAM1,"
            + "\"and_<=_startTime\":\"PARAM2\","
            + "\"and_>=_endTime\":\"PARAM2\"}";

    /**
     * 获取订单交易时段匹配实时订单
     */
    public static final String ORDER_CARRIAGE_TIME = "http://203.0.113.10/zhxyomsserver/core/CarriageTime/list/SelfDefinedSearch/{"
            + "\"and_=_carriageType\":2,"
            + "\"and_=_shopId\":PARAM1,"
            + "\"and_<=_startTime\":\"PARAM2\","
            + "\"and_>=_endTime\":\"PARAM2\"}";


    /**
     *  获取所有自配送地址
     */
    public static final String DELIVERY_ADDRESS_LIST = "http://203.0.113.10/zhxyomsserver/core/SchoolExpressAddress/list/SelfDefinedSearch/{"
            + "\"and_=_schoolId\":PARAM1,"
            + "\"and_=_status\":8}";

    /**
     *  配送订单状态统计
     */
    public static final String ANALYSIS_DATE = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/statistics/carriageOrder4Status";

    /**
     * 获取当前配送中的订单
     */
    public static final String SENDING_ORDER_LIST = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/get/currentCarriage";

    /**
     * 查询用户的配送员身份状态
     */
    public static final String EMP_STATUS = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/list/SelfDefinedSearch/{"
            + "\"and_=_userId.id\":\"PARAM1\""
            + "}/orderBy/{\"id\":\"desc\"}";

    /**
     * Action endpoint under carriage/confirm/finish; unlike the SelfDefinedSearch queries around
     * it, such as EMP_STATUS and EMP_FINISH_ORDER_LIST, it contains no PARAM token and needs no
     * substitution before use.
     */
    public static final String EMP_CONFIRM = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/confirm/finish";

    /**
     * 查询接单员全部完结订单
     */
    public static final String EMP_FINISH_ORDER_LIST = "http://203.0.113.10/zhxyomsserver/core/Carriage/page/SelfDefinedSearch/{"
            + "\"and_=_carriageUserId.id\":\"PARAM1\","
            + "\"and_in_status\":\"336-337\"}"
            + "/orderBy/{"
            + "\"status\":\"asc\","
            + "\"addTime\":\"desc\"}";

    /**
     * 查询商家所有接单消息
     */
    public static final String EMP_SHOP_ALL = "http://203.0.113.10/zhxyomsserver/core/Carriage/page/SelfDefinedSearch/{"
            + "\"and_=_carriageUserId.userId.id\":\"PARAM1\","
            + "\"and_=_shopId\":PARAM2}"
            + "/orderBy/{"
            + "\"status\":\"asc\","
            + "\"addTime\":\"desc\"}";

    /**
     * Fixed action path under carriage/apply/user with no PARAM token, used as written, in
     * contrast to QUERY_EMPS just below, whose quoted PARAM1 must be filled with the phone number
     * to match applyTel.
     */
    public static final String EMP_APPLY = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/apply/user";

    /**
     * 按手机号查询已通过的配送员
     */
    public static final String QUERY_EMPS = "http://203.0.113.10/zhxyomsserver/core/CarriageUser/list/SelfDefinedSearch/{"
            + "\"and_=_applyTel\":\"PARAM1\"," + "\"and_=_applyStatus\":\"339\"}";

    /**
     * 查询用户所属的店铺
     */
    public static final String EMP_OWERN_SHOP = "http://203.0.113.10/zhxyomsserver/core/ShopUser/list/SelfDefinedSearch/{"
            + "\"and_=_userId.id\":\"PARAM1\"," + "\"and_in_applyStatus\":\"341-342\"}"
            + "/orderBy/{\"applyStatus\":\"asc\"}";

    /**
     * 获取骑手收入列表
     */
    public static final String EMP_INCOME_LIST = "http://203.0.113.10/zhxyomsserver/zhxyoms/carriage/statistics/userIncome";
}
