/*
 * Result of a QR sign-in, holding a result code and a message text, both set by the constructor.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 扫码签到的结果，resultCode 1 为成功。
 */
public class SignWithQRCodeEvent {

    private int resultCode;
    private String msg;

    public SignWithQRCodeEvent(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }
}
