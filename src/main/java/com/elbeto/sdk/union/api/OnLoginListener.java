/*
 * Registered through SdkCore.init; gets the user on success or a message on failure.
 */
package com.elbeto.sdk.union.api;

import com.elbeto.sdk.union.bridge.UserInfo;

/**
 * 游戏登录结果回调
 */
public interface OnLoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String message);
}
