/*
 * Registered through SdkCore.init; SdkCore.pay reports its own failures through
 * AbsSDKPlugin.notifyPayFailed.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏支付结果回调
 */
public interface OnPayListener {
    void onPaySuccess();

    void onPayFailed(String message);

    void onPayCancel();
}
