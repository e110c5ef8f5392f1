/*
 * Bundles the outcome of one payment: the scene it came from, the payment channel, a result code
 * with its message, and the order key. The constructor fixes all five values, and they are only
 * read through getters.
 */
package net.calralix.wisdomcampus.model.event;

public class PayResultEvent {

    public static final int PAY_SCENES_SQ = 1;
    public static final int PAY_SCENES_WD = 2;
    public static final int PAY_SCENES_WD_DE = 3;
    public static final int PAY_SCENES_CZ = 4;
    public static final int PAY_SCENES_MG = 5;
    public static final int PAY_SCENES_PT = 6;
    public static final int PAY_SCENES_KD = 7;

    /**
     * The channel codes 244 to 246 lie outside the scene range 1 to 7. So if payScenes and payType
     * are swapped in the constructor, each value matches no constant of its own field.
     */
    public static final int PAY_ALIPAY = 244;
    public static final int PAY_WX = 245;
    public static final int PAY_WALLET = 246;

    /**
     * 支付回调场景
     */
    private int payScenes;

    private int payType;

    /**
     * 支付结果
     */
    private int payResultCode;

    private String payResultMsg;

    /**
     * 订单key
     */
    private String orderKey;

    public PayResultEvent(int payScenes, int payType, int payResultCode, String payResultMsg, String orderKey) {
        this.payScenes = payScenes;
        this.payType = payType;
        this.payResultCode = payResultCode;
        this.payResultMsg = payResultMsg;
        this.orderKey = orderKey;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public int getPayScenes() {
        return payScenes;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayResultCode() {
        return payResultCode;
    }

    public String getPayResultMsg() {
        return payResultMsg;
    }
}
