/*
 * A single process-wide callback slot held in a public static field.
 */
package net.calralix.wisdomcampus.utils;

/**
 * 登录页关闭时要执行的操作（未设置时为 null）
 */
public class LoginConfig {

    public static LoginCallback CALLBACK;

    public interface LoginCallback {
        void postExec();
    }
}
