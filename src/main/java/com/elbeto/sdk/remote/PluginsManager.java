/*
 * Builds plugin objects from small JSON config files read through ConfigUtil, loading the class
 * named by plugin_name and instantiating it reflectively. createSDKPlugin always returns a plugin:
 * it falls back to DebugPlugin with sdk id "10000" when the config is empty or any step fails. The
 * splash and application plugin factories return null in those cases. readSDKParams returns
 * another config file's raw text. The Params request, callback and result classes pass a response
 * string through without parsing.
 */
package com.elbeto.sdk.remote;

import android.content.Context;
import android.text.TextUtils;

import com.elbeto.sdk.core.config.ApiUrls;
import com.elbeto.sdk.core.util.ConfigUtil;
import com.elbeto.sdk.union.base.BaseRequest;
import com.elbeto.sdk.union.base.BaseResponseHandler;
import com.elbeto.sdk.union.base.BaseResult;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.AbsSplashPlugin;
import com.elbeto.sdk.union.bridge.DebugPlugin;
import com.elbeto.sdk.union.bridge.ISDKApplication;
import com.elbeto.sdk.util.SdkLog;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * 插件管理器，用来管理平台所有的插件模块
 *
 */
public class PluginsManager {
    /**
     * 创建SDK插件，读取失败时使用调试插件
     *
     * @return AbsSDKPlugin
     */
    public static AbsSDKPlugin createSDKPlugin(Context context) {
        AbsSDKPlugin sdkPlugin = null;
        String pluginStr = ConfigUtil.readConfig(context, "jz_sdk_plugin.cfg");
        SdkLog.logDebug("PluginsManager.createSDKPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pluginStr);
                // A missing plugin_name makes Class.forName fail below, which sends control to the
                // DebugPlugin fallback.
                String pluginName = jsonObject.optString("plugin_name", "");
                String sdk_id = jsonObject.optString("sdk_id", "");
                String is_debug = jsonObject.optString("is_debug", "");
                String extra = jsonObject.optString("extra", "");
                // Debug logging is switched on before the plugin is built, so it stays on even if
                // loading the plugin then fails.
                if ("1".equals(is_debug)) {
                    SdkLog.setDebugEnabled(true);
                }
                // The named class needs a constructor taking a single Context. If the instance is
                // not an AbsSDKPlugin, the cast throws and the catch block handles it.
                Constructor<?> constructor = Class.forName(pluginName).getDeclaredConstructor(Context.class);
                sdkPlugin = (AbsSDKPlugin) constructor.newInstance(context);
                sdkPlugin.setSdkId(sdk_id);
                sdkPlugin.setIsDebug(is_debug);
                sdkPlugin.setExtra(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Covers an empty config, invalid JSON, a missing class and a wrong type alike.
        if (sdkPlugin == null) {
            // The fallback plugin gets only the sdk id; isDebug and extra are not set on it.
            sdkPlugin = new DebugPlugin(context);
            sdkPlugin.setSdkId("10000");
        }
        return sdkPlugin;
    }

    /**
     * 启动界面插件
     *
     * @return AbsSplashPlugin
     */
    public static AbsSplashPlugin createSplashPlugin(Context context) {
        AbsSplashPlugin splashPlugin = null;
        String pluginStr = ConfigUtil.readConfig(context, "jz_splash_plugin.cfg");
        SdkLog.logDebug("PluginsManager.createSplashPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr)) {
            try {
                JSONObject jsonObject = new JSONObject(pluginStr);
                String pluginName = jsonObject.optString("plugin_name", "");
                String game_launch_activity = jsonObject.optString("game_launch_activity", "");
                // Defaults apply when keys are missing: orientation "0", full screen "1", and
                // delay_time 2000.
                String screen_orientation = jsonObject.optString("screen_orientation", "0");
                String is_full_screen = jsonObject.optString("is_full_screen", "1");
                String extra = jsonObject.optString("extra", "");
                long delay = jsonObject.optLong("delay_time", 2000);
                Constructor<?> constructor = Class.forName(pluginName).getDeclaredConstructor(Context.class);
                splashPlugin = (AbsSplashPlugin) constructor.newInstance(context);
                splashPlugin.setGameLaunchActivityString(game_launch_activity);
                splashPlugin.setScreenOrientationString(screen_orientation);
                splashPlugin.setIsFullScreen(is_full_screen);
                splashPlugin.setDelayTime(delay);
                splashPlugin.setExtra(extra);
                return splashPlugin;
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting to null means a plugin that was constructed but then failed in a
                // setter is not returned.
                splashPlugin = null;
            }
        }
        return splashPlugin;
    }

    /**
     * 创建代理Application插件
     *
     * @return ISDKApplication
     */
    public static ISDKApplication createProxyApplicationPlugin(Context context) {
        // Unlike the other factories, this one uses the no-argument constructor and passes the
        // whole config string to onApplicationPluginCreate.
        String pluginStr = ConfigUtil.readConfig(context, "jz_application_plugin.cfg");
        SdkLog.logDebug("PluginsManager.createProxyApplicationPlugin->pluginStr=" + pluginStr);
        if (!TextUtils.isEmpty(pluginStr)) {
            try {

                JSONObject jsonObject = new JSONObject(pluginStr);
                String pluginName = jsonObject.optString("plugin_name", "");
                // An empty plugin_name skips reflection entirely, and the method returns null.
                if (!TextUtils.isEmpty(pluginName)) {
                    Class<?> clazz = Class.forName(pluginName);
                    ISDKApplication iSDKApplication = (ISDKApplication) clazz.newInstance();
                    // If this callback throws, the plugin is discarded and null is returned.
                    iSDKApplication.onApplicationPluginCreate(pluginStr);
                    return iSDKApplication;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns whatever ConfigUtil yields for this file, logging it at debug level first.
     */
    public static String readSDKParams(Context context) {
        String sdkParams = ConfigUtil.readConfig(context, "jz_tsdk_params.cfg");
        SdkLog.logDebug("PluginsManager.readSDKParams->sdkParams=" + sdkParams);
        return sdkParams;
    }

    public static class ParamsResult extends BaseResult {
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class ParamsCallback extends BaseResponseHandler<ParamsResult> {

        @Override
        protected void parse(ParamsResult result, String responseText) {
            // No parsing is done: any response text counts as success and is kept verbatim in
            // value.
            result.value = responseText;
            result.setSuccess(true);
        }
    }

    /**
     * Same empty-url fallback to ApiUrls.defaultUrl as the other request classes.
     */
    public static class ParamsRequest extends BaseRequest {

        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(url)) {
                url = ApiUrls.defaultUrl;
            }
            return url;
        }
    }
}
