/*
 * Holds the society, activity, comment, membership, check-in and credit endpoints. This class does
 * not extend Constant, so it declares its own TOKEN and PARAM tokens with the same text, and its
 * base is a separate literal. Most list URLs join a JSON-like filter, using =, < or like
 * operators, to an orderBy on addTime descending. A caller fills each PARAM token in turn: for
 * COMMUNITY_DYNAMIC_LIST_WITH_SCHOOL, PARAM1 set to 3 and PARAM2 set to 12 give
 * {"and_=_status":8,"and_<_safeRank":3,"and_=_societyId.schoolId.id":12}. Quoted tokens take
 * string values and unquoted ones take bare numbers.
 */
package net.calralix.wisdomcampus.common;

/**
 * 社团相关接口常量
 */
public class ConstantCommunity {

    /**
     * 定义通用请求服务器标识
     */
    public static final String TOKEN = "YOUR_TOKEN";

    /**
     * This literal has the same text as Constant.SERVER_ADDRESS but is not tied to it. Changing
     * only one of them sends community requests and auth requests to different servers.
     * COMMUNITY_ALL_LIST exposes it publicly as the root for every URL here.
     */
    private static final String TEST_IP = "http://203.0.113.10/wds-zhxy-appServer/";

    /**
     * 服务器根目录
     */
    public static final String COMMUNITY_ALL_LIST = TEST_IP;

    /**
     * 占位符1
     */
    public static final String PARAM1 = "PARAM1";

    /**
     * 占位符2
     */
    public static final String PARAM2 = "PARAM2";

    /**
     * 占位符3
     */
    public static final String PARAM3 = "PARAM3";

    /**
     *展示当前登录人发起的动态信息
     */
    public static final String MY_DYNAMICS = COMMUNITY_ALL_LIST + "core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_addUser.id\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *根据主键删除动态
     */
    public static final String DELETE_MY_DYNAMICS = COMMUNITY_ALL_LIST + "core/SocietyDynamic/delete";

    /**
     * 社团首页 列表数据url  无学校分组 PARAM1(当前登录人安全等级) 按时间排序
     */
    public static final String COMMUNITY_DYNAMIC_LIST_NO_SCHOOL = COMMUNITY_ALL_LIST + "core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * 社团首页 列表数据url  根据学校id获取列表数据 PARAM1(当前登录人安全等级) PARAM2(学校id) 按时间排序
     */
    public static final String COMMUNITY_DYNAMIC_LIST_WITH_SCHOOL = COMMUNITY_ALL_LIST + "core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * 检索社团数据URL PARAM1(检索关键字) PARAM2(学校id,根据当前登录人的学校Id获取) 按时间排序
     */
    public static final String COMMUNITY_QUERY_LIST = COMMUNITY_ALL_LIST + "core/Society/page/SelfDefinedSearch/{\"and_like_name\":\"PARAM1\",\"and_=_schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * 发表社团动态
     */
    public static final String COMMUNITY_DYNAMIC_PUBLISH_LIST = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyDynamic/create";

    /**
     * 社团动态点赞接口
     */
    public static final String COMMUNITY_DYNAMIC_LIKE = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyDynamic/like";


    /**
     * 社团动态取消点赞
     */
    public static final String COMMUNITY_DYNAMIC_UN_LIKE = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyDynamic/cancelLike";

    /**
     * 发表社团活动
     */
    public static final String COMMUNITY_ACTIVITY_PUBLISH_LIKE = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/create";

    /**
     * 社团活动点赞接口
     */
    public static final String COMMUNITY_ACTIVITY_LIKE = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/like";

    /**
     * 社团活动取消点赞
     */
    public static final String COMMUNITY_ACTIVITY_UN_LIKE = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/cancelLike";


    /**
     *社团动态评论列表  PARAM1(当前登录人安全等级) PARAM2(社团动态id) 按时间排序
     */
    public static final String COMMUNITY_DYNAMIC_COMMENT_LIST = COMMUNITY_ALL_LIST + "core/SocietyDynamicComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyDynamicId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *社团活动评论列表  PARAM1(当前登录人安全等级) PARAM2(社团活动id) 按时间排序
     */
    public static final String COMMUNITY_ACTIVITY_COMMENT_LIST = COMMUNITY_ALL_LIST + "core/SocietyActivityComment/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyActivityId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *三级fragment，显示社团首页 PARAM1(安全等级) PARAM2(社团id) 按时间排序
     */
    public static final String COMMUNITY_SINGLE_DYNAMIC_LIST = COMMUNITY_ALL_LIST + "core/SocietyDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *三级fragment，显示社团活动列表  PARAM1(安全等级) PARAM2(社团id) 按时间排序
     */
    public static final String COMMUNITY_SINGLE_ACTIVITY_LIST = COMMUNITY_ALL_LIST + "core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *发表社团动态评论
     */
    public static final String COMMUNITY_SEND_DYNAMIC_COMMENT = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyDynamicComment/create";

    /**
     *发表社团活动评论
     */
    public static final String COMMUNITY_ADD_ACTIVITY_COMMENT = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivityComment/create";

    /**
     * 社团活动列表 PARAM1(安全等级) 按时间排序
     */
    public static final String COMMUNITY_ACTIVITY_LIST = COMMUNITY_ALL_LIST + "core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *社团活动列表，根据学校id获取列表 PARAM1(安全等级) PARAM2(学校id) 按时间排序
     */
    public static final String COMMUNITY_ACTIVITY_LIST2 = COMMUNITY_ALL_LIST + "core/SocietyActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":PARAM1,\"and_=_societyId.schoolId.id\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *社团列表，根据学校id获取列表 PARAM1(学校id) 按时间排序
     */
    public static final String COMMUNITY_SCHOOL_LIST = COMMUNITY_ALL_LIST + "core/Society/page/SelfDefinedSearch/{\"and_=_schoolId.id\":PARAM1}/orderBy/{\"addTime\":\"desc\"}";

    /**
     *我的加入的社团列表，status=180 PARAM1(用户id)
     */
    public static final String COMMUNITY_MY_LIST = COMMUNITY_ALL_LIST + "core/SocietyUser/page/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_status\":180}/orderBy/{\"addTime\":\"desc\"}";


    /**
     * 校验社团权限
     * post=158  校验是否能发活动
     * PARAM1(用户id)
     */
    public static final String CHECK_PERMISSION_PUBLISH_ACTIVITY = COMMUNITY_ALL_LIST + "core/SocietyUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_post\":158}/";

    /**
     *申请加入社团
     */
    public static final String COMMUNITY_APPLY_JOIN = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyUser/join";

    /**
     *同意加入社团
     */
    public static final String COMMUNITY_AGREE_JOIN = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyUser/joinCheck/success";

    /**
     *拒绝加入社团
     */
    public static final String COMMUNITY_REFUSE_JOIN = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyUser/joinCheck/reject";

    /**
     *社团成员列表  PARAM1(社团id)
     */
    public static final String COMMUNITY_MEMBERS_LIST = COMMUNITY_ALL_LIST + "core/SocietyUser/list/SelfDefinedSearch/{\"and_=_societyId\":PARAM1}";



    //////////////////////////////////////////////社团活动模块/////////////////////////////////////////////

    /**
     *获取加入活动成员
     */
    public static final String COMMUNITY_ACTIVITY_MEMBERS = COMMUNITY_ALL_LIST + "core/SocietyActivityUser/list/SelfDefinedSearch/{\"and_=_societyActivityId.id\":PARAM1}/";


    /**
     *参加活动
     */
    public static final String COMMUNITY_ACTIVITY_JOIN = COMMUNITY_ALL_LIST + "core/SocietyActivityUser/create";


    /**
     *发起签到
     */
    public static final String SIGN_START = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/checkIn/start";

    /**
     *结束签到
     */
    public static final String SIGN_END = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/checkIn/end";

    /**
     *获得签到列表数据 PARAM1(activity_id)
     */
    public static final String QUERY_SIGNERS = COMMUNITY_ALL_LIST + "core/SocietyActivityUserCheckIn/list/SelfDefinedSearch/{\"and_=_societyActivityId.id\":PARAM1}/";


    /**
     *查询签到状态
     */
    public static final String QUERY_ACTIVITY_SIGN_STATUS = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/checkIn/getStatus";


    /**
     *查询活动报名及签到成员
     */
    public static final String QUERY_MEMBERS_AND_SIGNER = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/checkInAndSignUp/users";


    /**
     *查询我的第二课堂
     */
    public static final String QUERY_MY_SECOND_CLAZZ = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/checkIn/my";

    /**
     *查询我的第二课堂  我的学分
     */
    public static final String QUERY_SECOND_CLAZZ_SCORE = COMMUNITY_ALL_LIST + "zhxyapp/society/SocietyActivity/SecondClassRoom/my";

    /**
     *查询我的所有学分活动
     *根据user 查询本人所有的学分活动 PARAM1(userId)
     */
    public static final String QUERY_SECOND_CLAZZ_ACTIVITY = COMMUNITY_ALL_LIST + "core/SocietyActivityUserCheckIn/page/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\",\"and_=_societyActivityId.type\":300}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * 查询我的所有学分奖励历史  PARAM1(userId)
     */
    public static final String QUERY_SECOND_CLAZZ_REWARD = COMMUNITY_ALL_LIST + "core/SocietyActivityScore/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";



}
