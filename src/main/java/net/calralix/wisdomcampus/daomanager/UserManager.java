/*
 * Singleton over the locally stored users, kept through the service from DatabaseUtil. getInstance
 * runs detachAll on the service's DAO on every call, after SingleHolder has set the static
 * service. saveHost removes previously stored users before saving the new one, and updateAvatar
 * edits the user returned by getHost.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.UserService;
import net.calralix.wisdomcampus.model.User;

public class UserManager {
    private static UserService userService;

    static class SingleHolder {
        private static final UserManager instance = new UserManager();
    }

    private UserManager() {
        if (userService == null) {
            userService = DatabaseUtil.getUserService();
        }
    }

    public static UserManager getInstance() {
        UserManager instance = SingleHolder.instance;
        // Depends on the preceding line: loading SingleHolder runs the constructor that sets
        // userService, so reversing the order would use a null field on the first call.
        userService.getDao().detachAll();
        return instance;
    }

    /**
     * 登出，删除当前登陆用户
     */
    public void logout() {
        userService.deleteCurrentLoginUser();
    }

    /**
     * 保存登陆用户
     */
    public boolean saveHost(User user) {
        try {
            // Users fetched with argument 3 are deleted only when a non-null user is given and at
            // least one exists. With a null user nothing is deleted and the null goes to save,
            // where any exception becomes false.
            List<User> login = userService.getUsers(3);
            if (user != null && login.size() > 0) {
                userService.delete(login);
            }
            userService.save(user);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean save(User user) {
        try {
            userService.save(user);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<User> list() {
        return userService.queryAll();
    }

    public User getHost() {
        return userService.getHost();
    }

    /**
     * 更新头像
     */
    public void updateAvatar(String url) {
        // No null check: if getHost finds no user, host is null and setPortrait throws, and
        // nothing here catches it.
        User host = getHost();
        host.setPortrait(url);
        userService.update(host);
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(User user) {
        userService.update(user);
    }
}
