/*
 * Login state is the host user held by UserManager: non-null means logged in, and checkLogin
 * either runs the caller's action at once or opens LoginActivity. School ids chain through
 * fallbacks: the market and discover pages read their chosen school from the "FILE_LIFE_SCHOOL"
 * preferences, then fall back to the logged-in user's school, which is -1 when nobody is logged in
 * or the user has no school id.
 */
package net.calralix.wisdomcampus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.calralix.wisdomcampus.activity.LoginActivity;
import net.calralix.wisdomcampus.daomanager.UserManager;
import net.calralix.wisdomcampus.model.User;

/**
 * 登录状态：当前登录用户保存在本地数据库（UserManager）中
 */
public class LoginCheck {

    /**
     * 已登录时执行的操作
     */
    public interface LoginForCallBack {
        void callBack();
    }

    /**
     * 当前登录用户，未登录时为 null
     */
    public static User getLoginedUser() {
        return UserManager.getInstance().getHost();
    }

    public static boolean isLogin() {
        return getLoginedUser() != null;
    }

    /**
     * 已登录则执行 callBack，否则打开登录页
     */
    public static void checkLogin(Context context, LoginForCallBack callBack) {
        if (isLogin()) {
            callBack.callBack();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context, such as the application, needs
                // a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 登录用户所在学校，未登录时为 -1
     */
    public static int getUserSchoolId() {
        User user = getLoginedUser();
        if (user == null || StringUtils.isNullOrEmpty(user.getSchoolId())) {
            return -1;
        }
        // The id is stored as text; text that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(user.getSchoolId());
    }

    /**
     * 市场（生活）页选中的学校，未选择时为登录用户的学校
     */
    public static int getMarketSelectedSchoolId(Context context) {
        int schoolId = SharedPreferenceUtils.getInt(context, "FILE_LIFE_SCHOOL", "KEY_CURRENT_SCHOOL_ID", -1);
        // -1 means "not chosen", so a stored -1 also falls back; e.g. nothing stored and a user
        // with school "7" gives 7.
        return schoolId == -1 ? getUserSchoolId() : schoolId;
    }

    /**
     * 发现页选中的学校，未选择时为登录用户的学校
     */
    public static int getDiscoverSelectedSchoolId(Context context) {
        int schoolId = SharedPreferenceUtils.getInt(context, "FILE_LIFE_SCHOOL", "KEY_DISCOVER_SCHOOL_ID", -1);
        return schoolId == -1 ? getUserSchoolId() : schoolId;
    }
}
