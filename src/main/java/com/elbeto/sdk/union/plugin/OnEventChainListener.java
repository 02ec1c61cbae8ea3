/*
 * One callback per chained step, giving its success flag and message.
 */
package com.elbeto.sdk.union.plugin;

/**
 * 事件链回调，如渠道SDK初始化完成
 */
public interface OnEventChainListener {
    void onExecute(boolean success, String message);
}
