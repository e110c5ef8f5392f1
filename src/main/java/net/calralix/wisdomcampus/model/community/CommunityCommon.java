/*
 * One entry of a feed that is either a dynamic or an activity: type holds DYNAMIC (1) or ACITVITY
 * (2) and tells readers which of the two references to use. Values are set by the constructor and
 * changed through setters.
 */
package net.calralix.wisdomcampus.model.community;

import java.io.Serializable;

/**
 * 首页的动态或活动
 */
public class CommunityCommon implements Serializable {

    //动态
    public final static int DYNAMIC = 1;
    //活动
    public final static int ACITVITY = 2;
    //标识
    private long id;
    //类型（ 1 动态  2 活动 ）
    private int type;
    //如果动态有值动态实体
    private CommunityDynamic dynamic;
    //如果活动有值活动实体
    private CommunityActivity activity;
    //时间
    private long time;

    /**
     * Stores type and both references as given; nothing here checks that the reference matching
     * type is the one that is filled.
     */
    public CommunityCommon(long id, int type, CommunityDynamic dynamic, CommunityActivity activity) {
        this.id = id;
        this.type = type;
        this.dynamic = dynamic;
        this.activity = activity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Readers choose getDynamic for 1 and getActivity for 2; any other value matches neither
     * constant.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CommunityDynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(CommunityDynamic dynamic) {
        this.dynamic = dynamic;
    }

    public CommunityActivity getActivity() {
        return activity;
    }

    public void setActivity(CommunityActivity activity) {
        this.activity = activity;
    }

}
