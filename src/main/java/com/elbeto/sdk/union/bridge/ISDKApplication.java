package com.elbeto.sdk.union.bridge;

/**
 * 代理Application插件，由jz_application_plugin.cfg指定
 */
public interface ISDKApplication {

    /**
     * @param config jz_application_plugin.cfg的全部内容
     */
    void onApplicationPluginCreate(String config);
}
