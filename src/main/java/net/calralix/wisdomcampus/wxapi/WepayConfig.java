/*
 * Holds the WeChat Pay app id and pre-order endpoint as constants.
 */
package net.calralix.wisdomcampus.wxapi;

public class WepayConfig {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PRE_URL = "http://203.0.113.10:8080/zhxyomsserver/wxpay/pre_order";
}
