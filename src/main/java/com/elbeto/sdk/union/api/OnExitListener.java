/*
 * Passed through SdkCore.exit, together with the role, to the channel plug-in.
 */
package com.elbeto.sdk.union.api;

/**
 * 游戏退出回调
 */
public interface OnExitListener {
    void onExit();
}
