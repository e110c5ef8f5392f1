/*
 * Callback that receives a pay result code when the pay window is dismissed.
 */
package net.calralix.wisdomcampus.listener;

/**
 * 支付弹窗关闭时回调支付结果
 */
public interface IPayClickListener {

    void OnWindowDismiss(int payResultCode);
}
