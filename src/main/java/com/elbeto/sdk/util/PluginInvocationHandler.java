package com.elbeto.sdk.util;

import android.app.Activity;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.core.base.ServerConfig;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Calls on the proxy are routed by method name only. Parameter types and overloads are not
 * checked.
 */
public class PluginInvocationHandler implements InvocationHandler {
    final Activity activity;
    final PayInfo payInfo;

    public PluginInvocationHandler(Activity activity, PayInfo payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if ("notifyPaySuccess".equals(method.getName())) {
                AbsSDKPlugin.notifyPaySuccess();
                return "";
            } else if ("notifyPayFailed".equals(method.getName())) {
                // args[0] must be a String here, and in debug and showMsg as well.
                AbsSDKPlugin.notifyPayFailed((String) args[0]);
                return "";
            } else if ("notifyPayCancel".equals(method.getName())) {
                AbsSDKPlugin.notifyPayCancel();
                return "";
            } else if ("backToNativePay".equals(method.getName())) {
                PreferenceStore.backToNativePay(activity, payInfo);
                return "";
            } else if ("httpRequest".equals(method.getName())) {
                // args[0] must be a String and args[1] a Hashtable.
                return AbsSDKPlugin.httpRequest((String) args[0], (Hashtable) args[1]);
            } else if ("getUserName".equals(method.getName())) {
                return SdkCore.getUserInfo().getUserName();
            } else if ("getUserId".equals(method.getName())) {
                return SdkCore.getUserInfo().getUserId();
            } else if ("getAppId".equals(method.getName())) {
                return SdkCore.getAppId();
            } else if ("getMoney".equals(method.getName())) {
                return payInfo.getPrice();
            } else if ("getOrderId".equals(method.getName())) {
                return payInfo.getOrderId();
            } else if ("getServerId".equals(method.getName())) {
                return payInfo.getServerId();
            } else if ("getServerName".equals(method.getName())) {
                return payInfo.getServerName();
            } else if ("getRoleId".equals(method.getName())) {
                return payInfo.getRoleId();
            } else if ("getRoleName".equals(method.getName())) {
                return payInfo.getRoleName();
            } else if ("getRoleLevel".equals(method.getName())) {
                return payInfo.getRoleLevel();
            } else if ("getExt".equals(method.getName())) {
                return payInfo.getExt();
            } else if ("getFlagMsg".equals(method.getName())) {
                return payInfo.getFlagMsg();
            } else if ("getUrl".equals(method.getName())) {
                return ServerConfig.url;
            } else if ("debug".equals(method.getName())) {
                SdkLog.logDebug((String) args[0]);
                return "";
            } else if ("showMsg".equals(method.getName())) {
                ToastUtils.show((String) args[0]);
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PreferenceStore.backToNativePay(activity, payInfo);
        }
        // Unknown method names, and calls that threw, return the empty value of the return type;
        // equals is true only for the proxy itself.
        Class<?> type = method.getReturnType();
        if ("equals".equals(method.getName()) && type == boolean.class) {
            return args[0] == proxy;
        } else if (type.isPrimitive() && type != void.class) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return type == String.class ? "" : null;
    }
}
