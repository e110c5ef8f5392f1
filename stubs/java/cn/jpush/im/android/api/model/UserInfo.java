// Stand-in for the JMessage IM SDK (cn.jpush.im): an IM user as the stand-in holds it.
package cn.jpush.im.android.api.model;

public class UserInfo {

    public enum Field {
        nickname
    }

    private final String userName;
    private String nickname;

    /** Made by the stand-in's JMessageClient. */
    public UserInfo(String userName, String nickname) {
        this.userName = userName;
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized String getNickname() {
        return nickname;
    }

    public synchronized void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
