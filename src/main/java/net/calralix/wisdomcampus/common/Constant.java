/*
 * Collects the app's shared server endpoints, stored-data key names and layout and paging values
 * as static fields. Most URLs are built by appending a resource path to the base address in
 * COMMON_IP, and many end in a JSON-like filter holding PARAM1 or PARAM2 tokens. A caller must
 * replace those tokens with real values before sending the request. The grid and paging fields are
 * not final, so any class can change them and every later reader sees the new value.
 */
package net.calralix.wisdomcampus.common;

/**
 * 常量数据
 */
public class Constant {

    /**
     * 服务器地址
     */
    public static final String COMMON_IP = "http://203.0.113.10/";

    /**
     * 图片上传
     */
    public static final String URL_UPLOAD = "http://upload-host.example/wds-upload/upload/img.do";

    /**
     * 正式服务器地址
     */
    public static final String SERVER_ADDRESS = "http://203.0.113.10/wds-zhxy-appServer/";


    /**
     * The id filter leaves PARAM1 unquoted, so the caller puts a bare number in its place;
     * replacing PARAM1 with 5 gives {"and_=_id":5}.
     */
    public static final String LOAD_MODEL_SOCIETY_ACTIVITY = COMMON_IP+ "wds-zhxy-appServer/core/SocietyActivity/list/SelfDefinedSearch/{\"and_=_id\":PARAM1}";

    /**
     * Same unquoted id filter as the activity query, but sent to the zhxyomsserver service path
     * instead of the app server path.
     */
    public static final String LOAD_MODEL_SHOP = COMMON_IP + "zhxyomsserver/core/Shop/list/SelfDefinedSearch/{\"and_=_id\":PARAM1}";

    /**
     * Unlike the id lookups, PARAM1 sits inside quotes here, so the sku is sent as a JSON string;
     * replacing it with A1 gives {"and_=_sku":"A1"}.
     */
    public static final String LOAD_MODEL_OMSSKU = COMMON_IP +"zhxyomsserver/core/OmsSku/list/SelfDefinedSearch/{\"and_=_sku\":\"PARAM1\"}";

    /**
     * banner图地址
     */
    public static final String BANNER_PATH = COMMON_IP + "wds-zhxy-appServer/core/AppImage/list/SelfDefinedSearch/{\"and_=_schoolId\":PARAM1,\"and_=_modelId\":PARAM2}";

    /**
     * 版本更新地址
     */
    public static final String UPDATE_URL = COMMON_IP + "wds-zhxy-appServer/core/AppVersion/list/SelfDefinedSearch/{\"and_=_useragent\":\"android\",\"and_>_versionCode\":PARAM1}/orderBy/{\"versionCode\":\"desc\"}";
    /**
     * 登录地址
     */
    public static final String URL_LOGIN = COMMON_IP + "wds-zhxy-appServer/base/login/app";

    /**
     * 反馈地址
     */
    public static final String FEED_BACK = COMMON_IP + "wds-zhxy-appServer/core/FeedBack/create";
    /**
     * 安防举报地址
     */
    public static final String SAFE_REPORT = COMMON_IP + "wds-zhxy-appServer/core/SafeReport/create?sign=PARAM1&timestamp=PARAM2";

    /**
     * 收藏列表
     */
    public static final String FAVORITES_LIST = COMMON_IP + "wds-zhxy-appServer/core/Favorites/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}";

    /**
     * 收藏
     */
    public static final String FAVORITES_COLLECTION = COMMON_IP + "wds-zhxy-appServer/zhxyapp/favorites/collection";

    /**
     * 取消收藏
     */
    public static final String FAVORITES_CANCEL = COMMON_IP + "wds-zhxy-appServer/zhxyapp/favorites/cancel";


    /**
     * 屏幕宽度
     */
    public static int GRIVEW_COLUMN_WEIGHT;
    /**
     * 屏幕高度
     */
    public static int GRIVIEW_COLUMN_HEIGHT;
    /**
     * 首页宫格数量
     */
    public static int GRIVEW_COLUMN_NUMS = 3;

    /**
     * 占位符
     */
    public static final String PARAM1 = "PARAM1";
    /**
     * A template's token is only replaced if this text matches it exactly, case included;
     * BANNER_PATH needs PARAM1 swapped for the school id and PARAM2 for the model id.
     */
    public static final String PARAM2 = "PARAM2";
    public static final String PARAM3 = "PARAM3";

    /**
     * 通知,用户名
     */
    public static final String USER_NAME = "USER_NAME";
    /**
     * 通知,存储密码
     */
    public static final String PASSWORD = "PASSWORD";
    /**
     * 通知,存储邮箱
     */
    public static final String EMAIL = "EMAIL";

    /**
     * 通知,存储学号
     */
    public static final String USER_NO = "USER_NO";
    /**
     * 通知,存储学校
     */
    public static final String SCHOOL = "SCHOOL";
    /**
     *
     通知,存储昵称
     */
    public static final String NICK_NAME = "NICK_NAME";

    /**
     *
     通知,存储班级
     */
    public static final String SCHOOL_CLASS = "SCHOOL_CLASS";


    /**
     * 通知,存储设置中的数据
     */
    public static final String SETTINGS_PREFERENCES = "SETTINGS_PREFERENCES";
    /**
     * 通知,存储设置中数据
     */
    public static final String RING_MODE = "RING_MODE";
    /**
     * Each key's string value equals its constant name, and that string is the stored key.
     * Changing a value means data saved under the old key is no longer found.
     */
    public static final String VIRB_MODE = "VIRB_MODE";
    public static final String SAVE_FLOW_MODE = "SAVE_FLOW_MODE";
    public static final String DO_NOT_DISTURB_MODE = "DO_NOT_DISTURB_MODE";
    public static final String SYSTEM_RINGER_MODE = "SYSTEM_RINGER_MODE";
    /**
     * Kept apart from SETTINGS_PREFERENCES, so user data and settings are read back only through
     * the same name they were saved under.
     */
    public static final String USER_PREFERENCES = "USER_PREFERENCES";
    public static final String USER_INFO = "USER_INFO";


    /**
     *
     *权限令牌
     */
    public static final String TOKEN = "YOUR_TOKEN";
    /**
     *
     当用户是否自动登录
     */
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    /**
     *
     当前登录用户
     */
    public static final String CURRENT_USER = "CURRENT_USER";

    /**
     * 页面分页查询显示的数目
     */
    public static int COMMON_PAGE_SIZE = 10;
    /**
     * 页面分页查询的开始页码
     */
    public static int COMMON_START_INDEX = 0;

}
