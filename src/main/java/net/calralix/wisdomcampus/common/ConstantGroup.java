/*
 * Builds the request addresses for the circle features: circle types, circle lists and
 * applications, dynamics and their comments, members, activities, likes and safety ranges. Each
 * address is the private TEST_IP prefix joined to a path. Because every part is a compile-time
 * constant, each concatenation is itself a constant. Many templates embed a JSON filter with
 * PARAM1 or PARAM2 tokens that callers replace before use. Whether a token sits inside quotes
 * decides whether the value it is replaced with ends up as a JSON string or a bare number.
 */
package net.calralix.wisdomcampus.common;

/**
 * Declares only static constants and extends nothing, unlike ConstantDiscover, so its tokens and
 * prefix stand on their own.
 */
public class ConstantGroup {
    /**
     * Substitution depends on this exact text appearing in the templates, so changing the value
     * changes every template built from it; for example, GROUP_BY_TYPE_LIST with type 3 becomes
     * ...{"and_=_type":3,"and_=_status":155}.
     */
    public static final String PARAM1 = "PARAM1";
    /**
     * Second token; in SINGLE_GROUP_DYNAMIC_LIST it is unquoted, so the circle id must be a bare
     * number, while GROUP_MY_INSTEREST_ACTIVITY_URL quotes it, so the user id there becomes a JSON
     * string that a like-match compares against likeUser.
     */
    public static final String PARAM2 = "PARAM2";
    /**
     * Third token in the same form, built so that replacing PARAM1 or PARAM2 cannot alter it.
     */
    public static final String PARAM3 = "PARAM3";

    /**
     * Ends with a slash, so every suffix below starts without one. Because it is private, callers
     * see only the composed addresses. Changing it moves every URL in this class but not those in
     * ConstantDiscover, which spell out the host themselves.
     */
    private static final String TEST_IP = "http://203.0.113.10/wds-zhxy-appServer/";

    //安全范围列表
    public static final String RESOURCE_SAFE_DEGRESS_LIST = TEST_IP + "core/SafeRankDegree/list/all";

    //圈子类型列表
    public static final String GROUP_TYPE_LIST = TEST_IP + "core/DictItem/list/{\"dictCode\":\"circleType\"}";

    //圈子列表:参数1圈子类型
    public static final String GROUP_BY_TYPE_LIST = TEST_IP +
            "core/Circle/list/SelfDefinedSearch/{\"and_=_type\":"+PARAM1+",\"and_=_status\":155}";

    //圈子申请列表
    public static final String GROUP_BY_TYPE_APPLY_LIST = TEST_IP +
            "core/Circle/list/SelfDefinedSearch/{\"and_=_status\":154}";

    //全部圈子列表(包含申请状态和全部状态)
    public static final String GROUP_ALL_LIST = TEST_IP + "core/Circle/list/all";

    //全部圈子动态列表:参数1安全范围
   public static final String GROUP_DYNAMIC_ALL_LIST = TEST_IP + "core/CircleDynamic/page/SelfDefinedSearch/" +
           "{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+"}/orderBy/{\"addTime\":\"desc\"}";

    //全部圈子评论列表：参数1安全范围 参数 2圈子动态id
    public static final String GROUP_DYNAMIC_COMMENT_LIST =TEST_IP + "core/CircleDynamicComment/page/SelfDefinedSearch/" +
            "{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_circleDynamicId\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";


    //我加入的圈子列表：参数1当前用户id
    public static final String GROUP_MY_LIST = TEST_IP + "core/CircleUser/list/SelfDefinedSearch/" +
            "{\"and_=_userId\":\""+PARAM1+"\"}";

    //我的圈子动态列表
    public static final String GROUP_DYNAMIC_MY_LIST = TEST_IP + "zhxyapp/circle/CircleDynamic/my/list";

    //某个圈子：参数1安全范围 参数2 圈子id
    public static final String SINGLE_GROUP_DYNAMIC_LIST = TEST_IP + "core/CircleDynamic/page/SelfDefinedSearch/" +
            "{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_circleId\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";

    //圈子成员
    public static final String GROUP_MEMBERS_URL = TEST_IP + "core/CircleUser/list/SelfDefinedSearch/" +
            "{\"and_=_circleId\":\""+PARAM1+"\"}";

    //发布动态
    public static final String GROUP_PUBLISH_DYNAMIC_URL = TEST_IP + "zhxyapp/circle/CircleDynamic/create";

    //发布评论
    public static final String GROUP_PUBLISH_DYNAMIC_COMMENT_URL = TEST_IP + "zhxyapp/circle/CircleDynamicComment/create";

    //圈子申请
    public static final String GROUP_APPLY_URL = TEST_IP + "zhxyapp/circle/Circle/create";

    //圈子加入
    public static final String GROUP_JOIN_URL = TEST_IP + "core/CircleUser/create";
    //圈子退出
    public static final String GROUP_EXIT_URL = TEST_IP + "zhxyapp/circle/CircleUser/exit";

    //圈子搜索
    public static final String GROUP_SEARCH_LIKE_NAME_URL = TEST_IP +"core/Circle/list/SelfDefinedSearch/{\"and_like_name\":\""+PARAM1+"\",\"and_=_status\":155}";

    //圈子申请结果回应
    public static final String GROUP_APPLY_RESPONSE_URL = TEST_IP + "zhxyapp/circle/Circle/responseCircleApply";

    //圈子活动列表:参数1安全范围 参数2圈子id
    public static final String SINGLE_GROUP_ACTIVITY_LIST = TEST_IP +
            "core/CircleActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_circleId\":"+PARAM2+"}/orderBy/{\"addTime\":\"desc\"}";

    //我感兴趣的活动列表:参数1安全范围 参数2 当前用户id
    public static final String GROUP_MY_INSTEREST_ACTIVITY_URL = TEST_IP +
            "core/CircleActivity/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_like_likeUser\":\""+PARAM2+"\"}/orderBy/{\"addTime\":\"desc\"}";

    //我加入的圈子动态
    public static final String GROUP_MY_JOIN_DYNAMIC_URL = TEST_IP +
            "zhxyapp/circle/CircleDynamic/my/page";

    //我的活动列表:参数1当前用户id
    public static final String GROUP_MY_PUBLISH_ACTIVITY_URL = TEST_IP +
            "core/CircleActivityUser/page/SelfDefinedSearch/{\"and_=_userId\":\""+PARAM1+"\"}";

    //一个活动内参与的成员
    public static final String SINGLE_GROUP_ACTIVITY_MEMBERS_LIST = TEST_IP +
            "core/CircleActivityUser/list/SelfDefinedSearch/{\"and_=_circleActivityId\":"+PARAM1+"}";

    //我发布的动态:参数1安全范围 参数 2 当前用户id
    public static final String GROUP_MY_PUBLISH_DYNAMIC_URL = TEST_IP +
            "core/CircleDynamic/page/SelfDefinedSearch/{\"and_=_status\":8,\"and_<_safeRank\":"+PARAM1+",\"and_=_addUser\":\""+PARAM2+"\"}/orderBy/{\"addTime\":\"desc\"}";


    //发布活动
    public static final String GROUP_PUBLISH_ACTIVITY_URL = TEST_IP + "zhxyapp/circle/CircleActivity/create";

    //全部安全范围
    public static final String GROUP_SAFE_RANGE_LIST = TEST_IP + "core/SafeRankDegree/list/all";

    //感兴趣活动
    public static final String GROUP_ACTIVITY_INTREST_URL = TEST_IP + "zhxyapp/circle/CircleActivity/like";

    //取消感兴趣
    public static final String GROUP_ACTIVITY_UNINTREST_URL = TEST_IP + "zhxyapp/circle/CircleActivity/cancelLike";

    //加入活动
    public static final String GROUP_ACTIVITY_JOIN_URL = TEST_IP + "core/CircleActivityUser/create";

    //点赞
    public static final String GROUP_LIKE = TEST_IP + "zhxyapp/circle/CircleDynamic/like";

    //取消点赞
    public static final String GROUP_UNLIKE = TEST_IP + "zhxyapp/circle/CircleDynamic/cancelLike";

    public static final String TOKEN = "YOUR_TOKEN";

}
