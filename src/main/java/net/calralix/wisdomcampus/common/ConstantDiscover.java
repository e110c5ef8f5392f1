/*
 * Holds the fixed request addresses for the topic features: topic galleries, topic content,
 * attention, publishing, comments, likes and the user's own posts, all on one host under the same
 * app-server path. Some addresses embed a JSON filter and ordering object straight in the path and
 * carry literal PARAM1 or PARAM2 tokens that must be replaced with real values before a request is
 * sent. The rest are fixed endpoints with nothing to substitute in the path.
 */
package net.calralix.wisdomcampus.common;

public class ConstantDiscover extends Constant {

    /**
     * Needs no substitution: it returns every topic, ordered by sequence ascending, and the braces
     * and quotes sit raw in the path rather than percent-encoded.
     */
    public static final String GALLERY_LIST = "http://203.0.113.10/wds-zhxy-appServer/core/Topic/list/all/orderBy/{\"sequence\":\"asc\"}";

    /**
     * PARAM1 sits outside quotes here, unlike in MY_ATTENTION_LIST, so it must be replaced by a
     * bare JSON value; topic id 12 yields {"and_=_topicId":12,"and_=_visibility":1}, newest first
     * by addTime.
     */
    public static final String TOPIC_CONTENT_LIST = "http://203.0.113.10/wds-zhxy-appServer/core/TopicContent/page/SelfDefinedSearch/{\"and_=_topicId\":PARAM1,\"and_=_visibility\":1}/orderBy/{\"addTime\":\"desc\"}";
    /**
     * Filters on the nested topicId.id field and adds a schoolId match from PARAM2; both tokens
     * are unquoted and distinct, so replacing one never touches the other.
     */
    public static final String TOPIC_CONTENT_LIST_V4 = "http://203.0.113.10/wds-zhxy-appServer/core/TopicContent/page/SelfDefinedSearch/{\"and_=_topicId.id\":PARAM1,\"and_=_visibility\":1,\"and_=_schoolId\":PARAM2}/orderBy/{\"addTime\":\"desc\"}";

    //我的关注列表
    public static final String MY_ATTENTION_LIST = "http://203.0.113.10/wds-zhxy-appServer/core/TopicUser/list/SelfDefinedSearch/{\"and_=_userId.id\":\"PARAM1\"}/";
    //关注/取消关注
    public static final String ATTENTION_STATUS_CHANGE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/attention";

    /**
     * No path parameters; like the other zhxyapp endpoints, it carries no filter object in the
     * URL.
     */
    public static final String ATTENTION_CONTENT_LIST = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/list/attention";
    public static final String RECOMMEND_CONTENT_LIST = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/list/recommend";
    public static final String RECOMMEND_CONTENT_LIST_V4 = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/list/recommend/V4";
    //发表话题内容
    public static final String PUBLISH_CONTENT = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/save";

    //一级留言列表
    public static final String COMMENT_FIRST_LIST = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/first";
    //二级回复列表
    public static final String COMMENT_SECOND_LIST = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/list/second";
    //一级留言保存
    public static final String COMMENT_FIRST_SAVE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/save/first";
    //二级留言保存
    public static final String COMMENT_SECOND_SAVE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/comment/save/second";
    //留言点赞
    public static final String COMMENT_LIKE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/comment";
    //回复点赞
    public static final String COMMENT_REPLY_LIKE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/reply";
    //话题内容点赞
    public static final String CONTENT_LIKE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/like/content";
    //我发表的列表
    public static final String MY_CONTENT_LIST = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/list/user";
    //删除我发表的话题内容
    public static final String MY_CONTENT_DELETE = "http://203.0.113.10/wds-zhxy-appServer/zhxyapp/topic/content/delete";

}
