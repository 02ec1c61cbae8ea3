/*
 * Logs in with the debug account kept in SdkSettings, sending its name and password to tokenVerify
 * as uid and token on a new thread. Logout clears the user and calls the logout listener directly.
 * Payment always reports failure.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.util.SdkSettings;

import java.util.Hashtable;

/**
 * 调试插件：未配置渠道插件时使用。登录SdkSettings中保存的调试账号，由服务器校验；不能支付
 */
public class DebugPlugin extends AbsSDKPlugin {

    public DebugPlugin(Context context) {
        super(context);
    }

    @Override
    public void login(final Activity activity) {
        debug("DebugPlugin.login");
        final String userName = SdkSettings.getInstance().getDebugUserName();
        final String userPwd = SdkSettings.getInstance().getDebugUserPwd();
        // A null or empty name fails at once, before any thread starts or request is sent.
        if (TextUtils.isEmpty(userName)) {
            notifyLoginFailed("未设置调试账号，登录失败。");
            return;
        }

        // tokenVerify runs the whole request within the call, so it is done on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, Object> ht = new Hashtable<String, Object>();
                ht.put("uid", userName);
                ht.put("token", userPwd);
                TokenVerifyResponse response = tokenVerify(activity, userName, ht);
                if (response != null && response.isSuccess()) {
                    UserInfo userInfo = createUsdkUserInfo(response);
                    // The user is stored before the notification, so isLogin is already true when
                    // the game hears of success.
                    setCurrentUser(userInfo);
                    notifyLoginSuccess(userInfo);
                } else {
                    // A null response means the request failed; a refused reply passes on the
                    // server message, which is null when no 1101 reply was found.
                    notifyLoginFailed(response != null ? response.getRespMsg() : "登录失败。");
                }
            }
        }).start();
    }

    @Override
    public void logout(Activity activity) {
        debug("DebugPlugin.logout");
        setCurrentUser(null);
        if (getOnSdkLogoutListener() != null) {
            getOnSdkLogoutListener().onLogout(null);
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("DebugPlugin.pay");
        notifyPayFailed("调试插件不支持支付。");
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        debug("DebugPlugin.onReportRoleInfo");
    }
}
