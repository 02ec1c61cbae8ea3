/*
 * A static entry point that passes the game's calls to one channel plug-in and runs the server
 * side of payment. onApplicationCreate fills the shared path holders and creates the plug-in. It
 * must run first, because every other method dereferences sdkPlugin. init stores the app id,
 * server url and listeners, then starts a background config load. pay creates an order on a worker
 * thread, then moves to the main thread to hand the order to a pay plug-in named by the server, or
 * to native pay. The login state is the shared userInfo field.
 */
package com.elbeto.sdk.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elbeto.sdk.core.app.AppContext;
import com.elbeto.sdk.core.app.AppPaths;
import com.elbeto.sdk.core.config.SdkPaths;
import com.elbeto.sdk.remote.PayApi;
import com.elbeto.sdk.remote.PluginsManager;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.util.ConfigLoadRunnable;
import com.elbeto.sdk.util.PluginInvocationHandler;
import com.elbeto.sdk.util.PreferenceStore;
import com.elbeto.sdk.util.ReportRoleRunnable;
import com.elbeto.sdk.util.RestartRunnable;
import com.elbeto.sdk.util.SdkSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * SDK入口：游戏在Application与Activity中调用，SDK把调用交给渠道插件，
 * 登录、支付与登出结果通过init时传入的回调通知游戏
 */
public class SdkCore {

    /**
     * Created in onApplicationCreate; calling any forwarding method before that throws
     * NullPointerException.
     */
    private static AbsSDKPlugin sdkPlugin;
    /**
     * Updated by onCreate and onResume, so it holds the activity most recently created or resumed;
     * onDestroy does not clear it.
     */
    private static Activity currentActivity;
    /**
     * Serves as the login state: pay fails at once and reportRoleInfo skips the server while it is
     * null.
     */
    private static UserInfo userInfo;
    private static long appId;

    /**
     * 在游戏Application.onCreate中调用
     */
    public static void onApplicationCreate(Application application) {
        AppContext.setContext(application);
        // Only path strings are computed here; no directory is created at this point.
        AppPaths.cacheDir = new File(application.getCacheDir(), "jz_cache").getAbsolutePath();
        SdkPaths.storeDir = new File(application.getFilesDir(), "jz_store").getAbsolutePath();
        // Ends with the separator so that file names can be appended directly, e.g. files dir plus
        // separator plus a name.
        SdkDirs.rootDir = application.getFilesDir().getAbsolutePath() + File.separator;

        sdkPlugin = PluginsManager.createSDKPlugin(application);
        // The plug-in gets its application callback before the splash and proxy-application
        // plug-ins are created.
        sdkPlugin.onApplicationCreate(application);
        PluginsManager.createSplashPlugin(application);
        PluginsManager.createProxyApplicationPlugin(application);
    }

    /**
     * 初始化SDK并在后台拉取公告
     *
     * @param gameAppId 游戏的appId
     * @param serverUrl SDK服务器地址
     */
    public static void init(long gameAppId, String serverUrl, OnLoginListener loginListener,
                            OnPayListener payListener, OnLogoutListener logoutListener) {
        appId = gameAppId;
        // Stored in static holders before the plug-in is told of init and before the background
        // load thread starts.
        ServerConfig.url = serverUrl;
        AbsSDKPlugin.setListeners(loginListener, payListener, logoutListener);
        sdkPlugin.onUSDKInit();
        // Runs on its own thread, so init returns without waiting for the load.
        new Thread(new ConfigLoadRunnable()).start();
    }

    public static AbsSDKPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo user) {
        userInfo = user;
    }

    public static long getAppId() {
        return appId;
    }

    public static void onCreate(Activity activity) {
        currentActivity = activity;
        sdkPlugin.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        sdkPlugin.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        sdkPlugin.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        currentActivity = activity;
        sdkPlugin.onResume(activity);
    }

    public static void onPause(Activity activity) {
        sdkPlugin.onPause(activity);
    }

    public static void onStop(Activity activity) {
        sdkPlugin.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        sdkPlugin.onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sdkPlugin.onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdkPlugin.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdkPlugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onBackPressed(Activity activity) {
        sdkPlugin.onBackPressed(activity);
    }

    public static void login(Activity activity) {
        sdkPlugin.login(activity);
    }

    public static void logout(Activity activity) {
        sdkPlugin.logout(activity);
    }

    public static void exit(Activity activity, RoleInfo roleInfo, OnExitListener exitListener) {
        sdkPlugin.exit(activity, roleInfo, exitListener);
    }

    /**
     * 上报角色：交给渠道，已登录时再在后台上报服务器
     */
    public static void reportRoleInfo(RoleInfo roleInfo) {
        sdkPlugin.onReportRoleInfo(roleInfo);
        // The channel always gets the role, even a null one; the server report needs both a
        // logged-in user and a non-null role.
        if (userInfo != null && roleInfo != null) {
            new Thread(new ReportRoleRunnable(userInfo, roleInfo)).start();
        }
    }

    /**
     * 在服务器创建订单后支付：flag为空时由渠道支付，flag为类名时由该支付插件支付
     */
    public static void pay(final Activity activity, final PayInfo payInfo) {
        // Read once, so the worker thread orders for the user seen at call time even if userInfo
        // changes meanwhile.
        final UserInfo user = userInfo;
        if (user == null) {
            // Reported on the caller's thread, and no worker thread is started.
            AbsSDKPlugin.notifyPayFailed("请先登录。");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AbsSDKPlugin.PayResponse response = null;
                try {
                    // The product name travels as a one-field JSON string, e.g. a productname key
                    // holding the game's product text.
                    JSONObject infoJson = new JSONObject();
                    infoJson.put("productname", payInfo.getProductName());
                    response = new PayApi().createPayOrder(user.getUserId(), appId, payInfo.getPrice(),
                            payInfo.getOrderId(), payInfo.getServerId(), payInfo.getRoleId(),
                            payInfo.getRoleName(), payInfo.getExt(), infoJson.toString(),
                            SdkSettings.getInstance().getLastPayType(), 0, 0);
                } catch (Exception e) {
                    // Any exception leaves response null, which the check below turns into a pay
                    // failure.
                    e.printStackTrace();
                }

                if (response == null || !response.isSuccess()) {
                    String msg = response != null ? response.getRespMsg() : null;
                    // The server's message is used when it is non-empty; otherwise the generic
                    // order-failure text is sent.
                    AbsSDKPlugin.notifyPayFailed(!TextUtils.isEmpty(msg) ? msg : "创建订单失败。");
                    return;
                }

                // These writes change the game's own PayInfo object: ext is replaced by the
                // server's value.
                payInfo.setServerPayData(response.getPayData());
                payInfo.setExt(response.getExt());
                payInfo.setFlagMsg(response.getFlagMsg());
                // Posted with zero delay to the main looper, so the pay plug-in runs on the main
                // thread rather than this worker.
                TaskRunner.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payWithFlag(activity, payInfo);
                    }
                }, 0);
            }
        }).start();
    }

    /**
     * Chooses how to pay from the server's flag. A null or empty flag goes straight to native pay.
     * Otherwise the flag is loaded as a class and created through its no-argument constructor. The
     * code takes the first public method named pay with one parameter and builds a dynamic proxy
     * of that parameter's interface, backed by PluginInvocationHandler. That proxy is passed to
     * pay. For a class with pay(SomeBridge), the proxy implements SomeBridge.
     */
    private static void payWithFlag(Activity activity, PayInfo payInfo) {
        String flag = payInfo.getFlagMsg();
        if (TextUtils.isEmpty(flag)) {
            PreferenceStore.backToNativePay(activity, payInfo);
            return;
        }

        try {
            Object payPlugin = Class.forName(flag).newInstance();
            // getMethods returns methods in no fixed order, so if several one-argument pay methods
            // exist, whichever comes first is used.
            for (Method method : payPlugin.getClass().getMethods()) {
                if ("pay".equals(method.getName()) && method.getParameterTypes().length == 1) {
                    Class<?> bridge = method.getParameterTypes()[0];
                    Object proxy = Proxy.newProxyInstance(bridge.getClassLoader(), new Class<?>[]{bridge},
                            new PluginInvocationHandler(activity, payInfo));
                    method.invoke(payPlugin, proxy);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the class has no one-argument pay method or any reflective step threw;
        // payment then falls back to native pay.
        PreferenceStore.backToNativePay(activity, payInfo);
    }

    /**
     * 清除缓存并重启应用
     */
    public static void restart(Context context) {
        // Runs on the caller's thread; no new thread is started.
        new RestartRunnable(context).run();
    }
}
