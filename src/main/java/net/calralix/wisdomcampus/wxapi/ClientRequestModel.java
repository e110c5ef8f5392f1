/*
 * Holder of the six fields the server returns for starting a WeChat Pay request; there are only
 * getters, so the values are filled without going through its methods.
 */
package net.calralix.wisdomcampus.wxapi;

/**
 * 服务端返回的微信支付参数
 */
public class ClientRequestModel {

    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timestamp;
    private String packageName;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSign() {
        return sign;
    }
}
