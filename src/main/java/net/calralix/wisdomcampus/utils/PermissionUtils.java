/*
 * Reads the saved status through the app-wide context, so it works without a Context from the
 * caller.
 */
package net.calralix.wisdomcampus.utils;

import net.calralix.wisdomcampus.application.App;

/**
 * 当前用户的权限状态
 */
public class PermissionUtils {

    /**
     * 登录时保存的权限状态：1 未登录或登录失效，2 已登录未实名，3 已实名；没有保存时为 0
     */
    public static int currentPermission() {
        return SharedPreferenceUtils.getInt(App.getContext(), "PERMISSION.FILE", "PERMISSION_STATUS");
    }
}
