/*
 * Registered through SdkCore.init along with the login and pay listeners.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏登出回调
 */
public interface OnLogoutListener {
    void onLogout(String message);
}
