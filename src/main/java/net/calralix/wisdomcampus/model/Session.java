/*
 * Mutable holder for a token pair plus an expiry and a local save time. The five-argument
 * constructor sets every field at once. The no-argument one leaves id null and both longs at 0,
 * for filling through setters.
 */
package net.calralix.wisdomcampus.model;

/**
 * 登录凭证（accessToken / refreshToken）
 */
public class Session {

    //本地主键
    private Long id;

    //访问令牌
    private String accessToken;

    //刷新令牌
    private String refreshToken;

    //过期时间（毫秒）
    private long expire;

    //本地保存时间
    private long createTime;

    /**
     * Arguments are stored as given with no checks, so null tokens or a zero expiry are accepted
     * unchanged.
     */
    public Session(Long id, String accessToken, String refreshToken, long expire, long createTime) {
        this.id = id;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
        this.createTime = createTime;
    }

    public Session() {
    }

    /**
     * id is a boxed Long and stays null until set. By contrast the primitive expire and createTime
     * default to 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
