/*
 * Adds the login, registration, verification, token and school lookup endpoints on top of the
 * inherited shared values. All but two URLs are built on TEST_IP, which is Constant's
 * SERVER_ADDRESS, so moving that address moves them too. SCHOOL_LIST_ALL and BUILDING_LIST_ALL are
 * built from COMMON_IP directly, and the building list goes to the zhxyomsserver path. Several
 * lookups use a plain list/{"field":"PARAM1"} form instead of the SelfDefinedSearch operator form.
 */
package net.calralix.wisdomcampus.common;

/**
 * Extending Constant lets callers reach the inherited static fields through this class, for
 * example ConstantAuth.PARAM1 or ConstantAuth.COMMON_IP.
 */
public class ConstantAuth extends Constant {

    /**
     * A private alias, so the base is set in one place. Editing SERVER_ADDRESS changes every
     * endpoint below that is built on it.
     */
    private static final String TEST_IP = SERVER_ADDRESS;


    /**
     * 根据学校id查询学校
     */
    public static final String SCHOOL_TAB_INDEX = TEST_IP + "core/School/list/SelfDefinedSearch/{\"and_=_id\":\"PARAM1\"}";


    /**
     * These login paths contain no placeholder, so callers use them as they are, with nothing to
     * substitute.
     */
    public static final String LOGIN_URL = TEST_IP + "zhxyapp/SchoolBaseUser/login";

    /**
     * Differs from LOGIN_URL only in the final path segment; both share the same base and prefix.
     */
    public static final String LOGIN_URL_UNIT = TEST_IP + "zhxyapp/SchoolBaseUser/loginUnit";

    /**
     * 校验登录状态
     */
    public static final String CHECK_LOGIN_STATUS = TEST_IP + "zhxyapp/SchoolBaseUser/check/loginStatus";


    /**
     * 手机找回密码，修改密码地址
     */
    public static final String SAVE_USER_INFO_URL = TEST_IP + "core/SchoolBaseUser/list/{\"registerTel\":\"PARAM1\"}";

    //验证码校验接口
    public static final String VERIFY_CODE_URL = TEST_IP + "zhxyapp/SchoolBaseUser/register/verifyCheckCode";
    //发送验证码接口
    public static final String SEND_VERIFY_CODE_URL = TEST_IP + "zhxyapp/SchoolBaseUser/register/sendSMS";
    //重置密码接口
    public static final String RESET_PWD_URL = TEST_IP + "zhxyapp/SchoolBaseUser/register/resetPass";

    //注册完成接口
    public static final String REGISTER_FINISH_URL = TEST_IP + "zhxyapp/SchoolBaseUser/register/realNameRegister";

    //注册跳过认证接口
    public static final String REGISTER_JUMP_OVER_URL = TEST_IP + "zhxyapp/SchoolBaseUser/register/unRealNameRegister";


    //实名认证
    public static final String VERIFY_REAL_NAME = TEST_IP + "zhxyapp/SchoolBaseUser/register/realName";

    // 刷新token
    public static final String REFRESH_TOKEN = TEST_IP + "zhxyapp/SchoolBaseUser/check/refreshToken";


    //更新用户标签
    public static final String UPDATE_USER_TAGS = TEST_IP + "zhxyapp/SchoolBaseUser/updateUserTags";

    //学校模糊匹配接口
    public static final String SCHOOL_FUZZY_URL = TEST_IP + "core/School/list/SelfDefinedSearch/{\"and_like_name\":\"PARAM1\"}";


    //按名称查询学校
    public static final String SCHOOL_VERIFY_URL = TEST_IP + "core/School/list/{\"name\":\"PARAM1\"}";


    /**
     * 根据用户id获取用户信息
     */
    public static final String GET_USER_INFO_BY_ID = TEST_IP + "core/SchoolBaseUser/list/{\"id\":\"PARAM1\"}";

    /**
     * 学校列表 不带分页
     */
    public static final String SCHOOL_LIST_ALL = COMMON_IP + "wds-zhxy-appServer/core/School/list/all";

    /**
     * 楼宇列表，不带分页
     */
    public static final String BUILDING_LIST_ALL =COMMON_IP +"zhxyomsserver/core/SchoolBuildings/list/SelfDefinedSearch/{\"and_=_status\":8}";

    /**
     * 修改用户身份
     */
    public static final String UPDATE_USER_ROLE = TEST_IP + "zhxyapp/my/SchoolBaseUser/update/type";


}
