/*
 * Single-field message carrying a login status code, set in the constructor and read back.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 登录状态：0 登录成功，1 登录已失效并已退出。
 */
public class LoginEvent {

    private int status;

    public LoginEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
