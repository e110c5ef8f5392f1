/*
 * Collects the access token, the PARAM1 to PARAM3 placeholder tokens and the endpoint URLs for
 * profile edits, follows, personal addresses and the course table. Profile, follow and course
 * paths are built from TEST_IP, while the address endpoints are written as full OMS-server URLs.
 */
package net.calralix.wisdomcampus.common;

/**
 * Unlike ConstantMarket and ConstantOrder it does not extend Constant, so it declares its own
 * token strings.
 */
public class ConstantMe {
    /**
     * Prefix ending in a slash for every TEST_IP-based constant below; changing it retargets those
     * but not the literal address URLs.
     */
    private static final String TEST_IP = "http://203.0.113.10/wds-zhxy-appServer/";
    /**
     * 接口访问令牌
     */
    public static final String TOKEN = "YOUR_TOKEN";

    /**
     * QUERY_MY_ADDRESS splices this token inside quotes, so replacing it with user id 42 yields
     * "and_=_userId":"42", a string value.
     */
    public static final String PARAM1 = "PARAM1";

    /**
     * Declared alongside PARAM1, but no URL in this class embeds it; ConstantMarket writes the
     * same text literally.
     */
    public static final String PARAM2 = "PARAM2";

    public static final String PARAM3 = "PARAM3";

    public static final String UPDATE_ALIAS = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/nameAlias";

    /**
     * The signature text is saved through the udf1 field path, not through a field named after it.
     */
    public static final String UPDATE_SIGNATURE = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/udf1";

    public static final String UPDATE_BIRTHDAY = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/birthDate";

    public static final String UPDATE_MOBILE = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/registerTel";

    public static final String UPDATE_SEX = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/sex";

    public static final String UPDATE_AVATAR = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/headImg";

    public static final String APPEAL = TEST_IP + "zhxyapp/appeal/add";

    public static final String UPDATE_ADDRESS = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/livingPlace";

    public static final String UPDATE_HOMETOWN = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/homeTown";

    public static final String USER_ATTENTION = TEST_IP + "zhxyapp/Attention/add";

    public static final String USER_ATTENTION_CANCEL = TEST_IP + "zhxyapp/Attention/cancel";

    public static final String USER_MY_ATTENTION = TEST_IP + "zhxyapp/Attention/page/myAttention";

    public static final String USER_ATTENTION_MY = TEST_IP + "zhxyapp/Attention/page/myFans";

    public static final String USER_RELATIIONSHIP = TEST_IP + "zhxyapp/Attention/getRelation";

    /**
     * 更新个人地址
     */
    public static final String UPDATE_MY_ADDRESS = "http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/update";

    /**
     * 增加个人地址
     */
    public static final String ADD_MY_ADDRESS = "http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/create";

    /**
     * 获取个人地址列表
     */
    public static final String QUERY_MY_ADDRESS = "http://203.0.113.10/zhxyomsserver/core/Address/list/SelfDefinedSearch/{"
            + "\"and_=_userId\":\"" + PARAM1 + "\""
            + "}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * 删除个人地址
     */
    public static final String DELETE_MY_ADDRESS = "http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/delete";

    /**
     * 设置默认地址
     */
    public static final String MY_ADDRESS_SET_DEFAULT = "http://203.0.113.10/zhxyomsserver/zhxyoms/address/my/setDefault";

    /**
     * 获取学期时间
     */
    public static final String COURSE_INIT_START_TIME = TEST_IP + "zhxyapp/lessonTable/termTime/get";

    /**
     * 导入课程
     */
    public static final String COURSE_IMPORT = TEST_IP + "zhxyapp/lessonTable/stu/get";

    public static final String LOAD_EPYMT_CLASS_ROOM = TEST_IP + "zhxyapp/lessonTable/classroom/get/empty";

    public static final String LOAD_SHCHOOL_AREA_BUILDING = TEST_IP + "zhxyapp/lessonTable/schoolAreaAndBuilding/get";
}
