/*
 * Base for channel plugins. Game callbacks live in static fields shared by every plugin instance,
 * and each notify method hands its result to TaskRunner.runDelayed rather than calling the
 * listener in place. A login flow checks the channel's uid and token with the server through
 * tokenVerify, which builds a cmd 1101 request, runs it with RequestExecutor and parses the reply
 * through TokenVerifyCallback into a TokenVerifyResponse. createUsdkUserInfo and setCurrentUser
 * then record the user in SdkCore, which isLogin reads. httpRequest and the static notifyPay
 * methods can be used without a plugin instance.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.core.base.TaskRunner;
import com.elbeto.sdk.core.net.RequestExecutor;
import com.elbeto.sdk.remote.PluginsManager;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.base.BaseRequest;
import com.elbeto.sdk.union.base.BaseResponseHandler;
import com.elbeto.sdk.union.base.BaseResult;
import com.elbeto.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道插件基类：生命周期方法默认为空，登录、登出、支付与角色上报由渠道实现；
 * 登录与支付结果在主线程通知游戏
 */
public abstract class AbsSDKPlugin {

    /**
     * Static, so setListeners affects every plugin instance; while one is null, the matching
     * notify methods drop their result.
     */
    private static OnLoginListener loginListener;
    private static OnPayListener payListener;
    private static OnLogoutListener logoutListener;

    /**
     * Passed in at construction; getSDKParams reads the channel parameter file through it.
     */
    protected final Context context;
    /**
     * Sent as sdkid in the token check; null is sent as an empty string.
     */
    private String sdkId;
    private String isDebug;
    private String extra;

    public AbsSDKPlugin(Context context) {
        this.context = context;
    }

    /**
     * 游戏在初始化时传入的结果回调
     */
    public static void setListeners(OnLoginListener onLoginListener, OnPayListener onPayListener,
                                    OnLogoutListener onLogoutListener) {
        // All three are replaced together, so a null argument silences that kind of result; the
        // notify tasks read these fields when they run, not when they are queued.
        loginListener = onLoginListener;
        payListener = onPayListener;
        logoutListener = onLogoutListener;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public void setIsDebug(String isDebug) {
        this.isDebug = isDebug;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * This and the lifecycle hooks below do nothing here, so a channel overrides only the ones it
     * needs and need not call super.
     */
    public void onApplicationCreate(Application application) {
    }

    public void onUSDKInit() {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onBackPressed(Activity activity) {
    }

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    /**
     * The default exit calls onExit at once, or does nothing when the listener is null; a channel
     * with its own exit flow overrides it.
     */
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener exitListener) {
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    public void debug(String msg) {
        SdkLog.logDebug(msg);
    }

    /**
     * @return jz_tsdk_params.cfg的内容
     */
    public String getSDKParams() {
        return PluginsManager.readSDKParams(context);
    }

    public String getAppName(Activity activity) {
        // The label is resolved from the activity's application info through its package manager.
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public Activity getCurrentActivity() {
        return SdkCore.getCurrentActivity();
    }

    public void runOnUiThread(Runnable runnable) {
        // Zero-delay TaskRunner.runDelayed; the static pay notifications below call TaskRunner
        // directly because a static method cannot reach this instance method.
        TaskRunner.runDelayed(runnable, 0);
    }

    public void setCurrentUser(UserInfo userInfo) {
        // Passing null clears the user, which makes isLogin return false; DebugPlugin.logout
        // relies on this.
        SdkCore.setUserInfo(userInfo);
    }

    public boolean isLogin() {
        return SdkCore.getUserInfo() != null;
    }

    /**
     * Hands out the shared logout listener so a plugin can call it itself; unlike login and pay
     * results, nothing queues that call.
     */
    public OnLogoutListener getOnSdkLogoutListener() {
        return logoutListener;
    }

    public void notifyLoginSuccess(final UserInfo userInfo) {
        // userInfo is captured as final, and the listener is looked up only when the task runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }
        });
    }

    public void notifyLoginFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onLoginFailed(message);
                }
            }
        });
    }

    /**
     * Static, so pay code without a plugin instance can report results; it is queued the same way
     * as the login notifications.
     */
    public static void notifyPaySuccess() {
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    payListener.onPaySuccess();
                }
            }
        }, 0);
    }

    public static void notifyPayFailed(final String message) {
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    payListener.onPayFailed(message);
                }
            }
        }, 0);
    }

    public static void notifyPayCancel() {
        TaskRunner.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    payListener.onPayCancel();
                }
            }
        }, 0);
    }

    /**
     * The fields are private but are set by TokenVerifyCallback and read by createUsdkUserInfo,
     * which may access them because they belong to the same top-level class.
     */
    public static class TokenVerifyResponse extends BaseResult {
        private String userId;
        private String userName;
    }

    static class TokenVerifyCallback extends BaseResponseHandler<TokenVerifyResponse> {

        @Override
        protected void parse(TokenVerifyResponse result, String responseText) {
            try {
                // Expects a JSON array of command replies and uses the first element whose cmd is
                // 1101. For example,
                // [{"cmd":1101,"code":1,"data":{"userid":"100001","username":"tester"}}] gives
                // userId 100001, userName tester and success true, while any other code copies
                // message into the result with success false.
                JSONArray array = new JSONArray(responseText);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // getInt throws when an element has no cmd, which ends the scan in the catch
                    // below even if a later element would match.
                    if (object.getInt("cmd") == 1101) {
                        if (object.getInt("code") == 1) {
                            JSONObject data = object.getJSONObject("data");
                            result.userId = data.getString("userid");
                            result.userName = data.getString("username");
                            result.setSuccess(true);
                        } else {
                            result.setSuccess(false);
                            result.setMsg(object.getString("message"));
                        }
                        // Later elements, including further 1101 replies, are not looked at.
                        return;
                    }
                }
            } catch (Exception e) {
                // Text that is not an array, a reply missing data, userid, username or message, or
                // an array with no 1101 element, all leave success false.
                e.printStackTrace();
            }
        }
    }

    /**
     * 请服务器校验渠道登录（cmd 1101）
     *
     * @param params 渠道登录返回的uid与token
     * @return 校验结果，请求失败时为null
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String uid, Hashtable<String, Object> params) {
        try {
            ArrayList<Hashtable<String, Object>> req = new ArrayList<Hashtable<String, Object>>();
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            // The body is a single table: cmd 1101, the app id from SdkCore, this plugin's sdkId,
            // the channel uid, and params serialized as a JSON string under infojson.
            data.put("cmd", 1101);
            data.put("appid", SdkCore.getAppId());
            data.put("sdkid", sdkId == null ? "" : sdkId);
            data.put("uid", uid == null ? "" : uid);
            data.put("infojson", new JSONObject(params).toString());
            req.add(data);
            BaseRequest request = new BaseRequest();
            TokenVerifyCallback callback = new TokenVerifyCallback();
            request.setParams(req);
            // The reply is filled right after execute returns, so execute must already have passed
            // the text to the callback; DebugPlugin calls this method from a new thread.
            RequestExecutor.execute(request, callback);
            TokenVerifyResponse response = new TokenVerifyResponse();
            callback.fill(response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Null means the request itself failed; a refusal from the server instead returns a
            // response with success false.
            return null;
        }
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        // Copies the ids without checking isSuccess, so a failed response gives a UserInfo whose
        // fields are null.
        return new UserInfo(response.userId, response.userName);
    }

    /**
     * 供支付插件直接请求服务器
     *
     * @return 服务器返回的原始文本，请求失败时为null
     */
    public static String httpRequest(String url, Hashtable<String, Object> params) {
        // Sends one parameter table to the given url through PluginsManager's request types
        // instead of BaseRequest and returns the reply text as received; PayTest shows a cmd 10902
        // reply coming back as a JSON array string.
        ArrayList<Hashtable<String, Object>> req = new ArrayList<Hashtable<String, Object>>();
        req.add(params);
        PluginsManager.ParamsRequest paramsRequest = new PluginsManager.ParamsRequest();
        paramsRequest.setUrl(url);
        paramsRequest.setParams(req);
        PluginsManager.ParamsCallback paramsCallback = new PluginsManager.ParamsCallback();
        // Only execute, fill and getValue are guarded; an exception in any of them becomes a null
        // return.
        try {
            RequestExecutor.execute(paramsRequest, paramsCallback);
            PluginsManager.ParamsResult paramsResult = new PluginsManager.ParamsResult();
            paramsCallback.fill(paramsResult);
            return paramsResult.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 服务器创建订单的结果（cmd 1201）
     */
    public static class PayResponse extends BaseResult {
        /**
         * orderId and channelOrderId can be set but have no getters here.
         */
        private String orderId;
        private String channelOrderId;
        private String payData;
        private String ext;
        private String flagMsg;

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setChannelOrderId(String channelOrderId) {
            this.channelOrderId = channelOrderId;
        }

        public String getPayData() {
            return payData;
        }

        public void setPayData(String payData) {
            this.payData = payData;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getFlagMsg() {
            return flagMsg;
        }

        public void setFlagMsg(String flagMsg) {
            this.flagMsg = flagMsg;
        }
    }
}
