/*
 * Keeps a result code per instance, but the result type sits in one static field shared by all
 * instances. That field starts at 0, which matches neither type constant, until setResultType
 * runs, and it keeps its last value for every later event.
 */
package net.calralix.wisdomcampus.model.event;

public class WXPayResultEvent {

    /**
     * 充值
     */
    public static final int TYPE_RECHARGE = 1;

    /**
     * 支付
     */
    public static final int TYPE_PAY = 2;

    private static int resultType = 0;

    private int resultCode;

    public WXPayResultEvent(int resultCode) {

        this.resultCode = resultCode;

    }

    public static int getResultType() {
        return resultType;
    }

    public static void setResultType(int resultType) {
        WXPayResultEvent.resultType = resultType;
    }

    public int getResultCode() {
        return resultCode;
    }
}
