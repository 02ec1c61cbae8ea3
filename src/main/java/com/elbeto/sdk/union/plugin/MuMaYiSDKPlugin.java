/*
 * Bridges a channel login and payment SDK into the union SDK's AbsSDKPlugin contract.
 * Configuration is read at application start, and the channel objects are fetched in onCreate. The
 * channel SDK is initialized lazily on the first login: the login, logout and trade callbacks are
 * wired only after its jurisdiction callback fires, and then the pending login continues. A
 * successful channel login starts a background token verification, which publishes the user or
 * reports failure. Payment first pushes role data to the channel, from reported role info or else
 * from the PayInfo. onCreate must run before login, pay or role reporting, because those calls
 * dereference mPaymentCenterInstance without a null check.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.mumayi.paymentmain.business.ILoginCallback;
import com.mumayi.paymentmain.business.ILogoutCallback;
import com.mumayi.paymentmain.business.ITradeCallback;
import com.mumayi.paymentmain.business.JurisdictionCallback;
import com.mumayi.paymentmain.ui.PaymentCenterInstance;
import com.mumayi.paymentmain.ui.PaymentUsercenterContro;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MuMaYiSDKPlugin extends AbsSDKPlugin {

    /**
     * Set only in onCreate through initPaymentCenterInstance and null before that, which is why
     * the lifecycle and logout methods check it for null.
     */
    private PaymentUsercenterContro mPaymentUserCenter;
    /**
     * Also set in onCreate; login, pay and reportRoleInfo use it without a null check.
     */
    private PaymentCenterInstance mPaymentCenterInstance;
    /**
     * Read from the SDK params JSON in the main process only; optString gives "" when the key is
     * missing, so it stays null only if parsing never ran.
     */
    private String mAppKey;
    /**
     * Defaults to false when the key is absent or the params were never parsed.
     */
    private boolean mTestMode;
    /**
     * Holds the most recent login continuation, so a second login made while init is running
     * replaces the first; the jurisdiction callback calls whichever listener is stored when init
     * finishes.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    /**
     * Channel user name cached from the login success JSON and passed back on logout; it is null
     * until a login reaches that point.
     */
    private String mCacheUname;

    /**
     * Moves from UN_INIT to INIT_ING when initialization starts, and to INIT_SUCCESS when either
     * jurisdiction callback fires.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;

    /**
     * Set once a non-null RoleInfo has been reported; nothing in this class clears it, so after
     * that, pay no longer overwrites role data from PayInfo.
     */
    private boolean isInvokeReportRoleInfo;

    public MuMaYiSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
        // Only the main process parses the params; other processes keep mAppKey null and mTestMode
        // false.
        boolean isMainProcess = MainProcessUtil.isMainProcess(application);

        if (isMainProcess) {
            String json = getSDKParams();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    mAppKey = jsonObject.optString("appKey");
                    mTestMode = jsonObject.optBoolean("testMode");
                } catch (JSONException e) {
                    // Malformed JSON leaves both fields at their defaults, and the channel SDK is
                    // later initialized with them.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
        // Must happen before login or pay, which both use the objects fetched here.
        initPaymentCenterInstance(activity);
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        if (mPaymentUserCenter != null) {
            // Showing the float here and closing it in onStop keeps it visible only while the
            // activity is in the foreground.
            mPaymentUserCenter.showFloat();
        }
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");

        if (mPaymentUserCenter != null) {
            mPaymentUserCenter.closeFloat();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");

        if (mPaymentUserCenter != null) {
            mPaymentUserCenter.finish();
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        debug("onRequestPermissionsResult");
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
    }

    @Override
    public void login(final Activity activity) {
        debug("login");

        // The continuation runs right away if init already succeeded, or later from the
        // jurisdiction callback; init itself never reports false.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean success, String message) {
                if (success) {
                    // User info is looked up before the login UI opens; the result arrives
                    // asynchronously in mILoginCallback.
                    mPaymentCenterInstance.findUserInfo();
                    mPaymentCenterInstance.go2Login(activity);
                } else {
                    notifyLoginFailed(message);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        if (mPaymentUserCenter != null) {
            // If no login reached the success branch, mCacheUname is still null here.
            mPaymentUserCenter.loginout(activity, mCacheUname);
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        debug("pay");

        String sPayData = payInfo.getServerPayData();

        // Payment needs the server-signed data; without it the game is told at once and the
        // channel is never called.
        if (TextUtils.isEmpty(sPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }

        try {
            JSONObject job = new JSONObject(sPayData);
            // optString returns "" for missing keys, so an absent price is sent as an empty string
            // rather than failing here.
            String sPrice = job.optString("productPrice");
            String sBody = job.optString("productDesc");
            String sAttach = job.optString("extrasParams");
            // The product name falls back to the fixed label whenever PayInfo has none.
            String sProductName = !TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值";

            // Role data must be on the channel instance before the pay call reads it.
            channelPaySupport(payInfo);

            mPaymentUserCenter.pay(activity, sProductName, sPrice, sBody);
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败。");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {

        if (roleInfo != null) {
            debug("MuMaYiSDKPlugin.onReportRoleInfo->" + roleInfo.getType());
        } else {
            debug("MuMaYiSDKPlugin.onReportRoleInfo->null");
        }

        // A null RoleInfo is passed on and ignored there, so it does not set
        // isInvokeReportRoleInfo.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(final Activity activity, RoleInfo roleInfo, OnExitListener exitListener) {
        debug("退出");

        // Exit handling is left entirely to the base class.
        super.exit(activity, roleInfo, exitListener);
    }

    /**
     * 登录验证
     *
     * @param uid
     * @param token
     */
    private void tokenCheck(final String uid, final String token) {

        // Verification runs off the caller's thread, so the login success or failure notifications
        // are sent from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Hashtable<String, Object> ht = new Hashtable<String, Object>();

                    ht.put("uid", uid);
                    ht.put("token", token);

                    //调用用户信息验证
                    TokenVerifyResponse response = tokenVerify(getCurrentActivity(), uid, ht);

                    if (response != null) {
                        if (response.isSuccess()) {
                            // Only a successful response becomes the current user before the game
                            // is notified.
                            UserInfo userInfo = createUsdkUserInfo(response);
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                        } else {
                            notifyLoginFailed(response.getRespMsg());
                        }

                    } else {
                        notifyLoginFailed("登录失败。");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from verification maps to the same generic failure text as a
                    // null response.
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }


    private void reportRoleInfo(RoleInfo roleInfo) {

        if (roleInfo == null) {
            return;
        }

        // Null names become "" so the channel setters never receive null.
        mPaymentCenterInstance.setUserArea(roleInfo.getServerName() != null ? roleInfo.getServerName() : "");
        mPaymentCenterInstance.setUserName(roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "");

        String sLevel = "0";

        // A null or empty level falls back to "0".
        if (!TextUtils.isEmpty(roleInfo.getRoleLevel())) {
            sLevel = roleInfo.getRoleLevel();
        }
        int iLevel = 0;
        // For example "35" parses to 35, while "Lv35" throws and iLevel stays 0.
        try {
            iLevel = Integer.parseInt(sLevel);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mPaymentCenterInstance.setUserLevel(iLevel);

        // From now on channelPaySupport skips, so role data reported here takes precedence over
        // PayInfo values.
        isInvokeReportRoleInfo = true;
    }

    private void channelPaySupport(PayInfo payInfo) {

        // PayInfo role data is only a fallback for games that never reported role info.
        if (isInvokeReportRoleInfo) {
            debug("channelPaySupport->ignore");
            return;
        }

        if (payInfo != null) {

            debug("channelPaySupport->start");

            // Same null-to-empty and level parsing rules as reportRoleInfo, for example a level of
            // "" or "abc" becomes 0.
            mPaymentCenterInstance.setUserArea(payInfo.getServerName() != null ? payInfo.getServerName() : "");
            mPaymentCenterInstance.setUserName(payInfo.getRoleName() != null ? payInfo.getRoleName() : "");

            String sLevel = "0";

            if (!TextUtils.isEmpty(payInfo.getRoleLevel())) {
                sLevel = payInfo.getRoleLevel();
            }
            int iLevel = 0;
            try {
                iLevel = Integer.parseInt(sLevel);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mPaymentCenterInstance.setUserLevel(iLevel);

        } else {
            debug("no channelPaySupport->PayInfo is null");
        }
    }

    private void initChannelSDK(Activity aActivity, OnEventChainListener onEventChainListener) {

        // The listener is stored before dispatch so the async init path can find it later.
        this.mOnLoginEventChainListener = onEventChainListener;

        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (onEventChainListener != null) {
                onEventChainListener.onExecute(true, "渠道SDK已初始化成功");
            }
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            // Nothing is called now; the stored listener above runs when the pending init
            // completes.
            debug("渠道SDK正在初始化，请稍候");
        } else {
            initChannelSDK(aActivity);
        }
    }

    private void initChannelSDK(final Activity aActivity) {
        // Marking the state first makes repeated login calls wait instead of starting a second
        // init.
        mSDKInitState = SDKInitState.INIT_ING;

        // initial runs even if mAppKey is null, for example when params were missing or
        // unparsable.
        mPaymentCenterInstance.initial(mAppKey, getAppName(aActivity));
        mPaymentCenterInstance.setTestMode(mTestMode);
        mPaymentCenterInstance.setChangeAccountAutoToLogin(false);

        // Both consent outcomes do the same wiring, so login, logout and trade events arrive only
        // after one of them fires.
        mPaymentCenterInstance.setJurisdictionCallback(new JurisdictionCallback() {
            @Override
            public void onAgree() {
                debug("PaymentCenterInstance.setJurisdictionCallback->onAgree");

                mPaymentCenterInstance.setLoginCallBack(mILoginCallback);
                //设置注销回调
                mPaymentCenterInstance.setLogoutCallback(mILogoutCallback);
                //设置支付回调
                mPaymentCenterInstance.setTradeCallback(mITradeCallback);
                mSDKInitState = SDKInitState.INIT_SUCCESS;

                if (mOnLoginEventChainListener != null) {
                    mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
                }
            }

            @Override
            public void onAfterConsent() {
                debug("PaymentCenterInstance.setJurisdictionCallback->onAfterConsent");

                mPaymentCenterInstance.setLoginCallBack(mILoginCallback);
                //设置注销回调
                mPaymentCenterInstance.setLogoutCallback(mILogoutCallback);
                //设置支付回调
                mPaymentCenterInstance.setTradeCallback(mITradeCallback);
                mSDKInitState = SDKInitState.INIT_SUCCESS;

                if (mOnLoginEventChainListener != null) {
                    mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
                }
            }
        });
        // Called last, once the jurisdiction callback is already registered.
        mPaymentCenterInstance.checkFloatPermission();
    }

    //接口回调
    private final ILoginCallback mILoginCallback = new ILoginCallback() {
        @Override
        public void onLoginSuccess(String loginSuccess) {
            debug("PaymentCenterInstance.go2Login->onLoginSuccess");

            if (!TextUtils.isEmpty(loginSuccess)) {
                try {
                    JSONObject jobj = new JSONObject(loginSuccess);
                    String sLoginState = jobj.getString("login_state");

                    debug("渠道SDK登录状态->loginState:" + sLoginState);

                    if (sLoginState != null && sLoginState.equals("success")) {
                        // The uname is cached before later required fields are read, so it stays
                        // set even if a later getString throws.
                        mCacheUname = jobj.getString("uname");
                        String uid = jobj.getString("uid");
                        String token = jobj.getString("token");
                        String session = jobj.getString("session");
                        boolean isAuthenticated = jobj.getBoolean("isAuthenticated");
                        String birthday = jobj.getString("birthday");
                        String real_name = jobj.optString("real_name");
                        String id_card = jobj.optString("id_card");
                        boolean is_tourist = jobj.optBoolean("is_tourist");
                        String pi = jobj.optString("pi");
                        String auth_state = jobj.optString("auth_state");

                        debug("uname:" + mCacheUname + ",uid:" + uid
                                + ",isAuthenticated:" + isAuthenticated + ",birthday:" + birthday
                                + ",is_tourist:" + is_tourist + ",pi:" + pi + ",auth_state:" + auth_state);

                        // The channel login alone is not final; the game sees success only after
                        // server token verification.
                        tokenCheck(uid, token);
                    } else {
                        notifyLoginFailed("登录失败（loginState->" + sLoginState + "）。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败（catch->" + e.getMessage() + "）。");
                }

            } else {
                notifyLoginFailed("登录失败（loginSuccess is null）。");
            }
        }

        @Override
        public void onLoginFail(String status, String loginFail) {
            debug("PaymentCenterInstance.go2Login->onLoginFail->status:" + status + ",loginFail:" + loginFail);
            // Channel status details are only logged; the game receives a fixed message.
            notifyLoginFailed("登录失败。");
        }
    };

    private final ILogoutCallback mILogoutCallback = new ILogoutCallback() {
        @Override
        public void onLogoutSuccess(String s) {
            // The current user is cleared on the UI thread before the game's logout listener is
            // told, so the listener sees no logged-in user.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLogin()) {
                        setCurrentUser(null);
                    }

                    if (getOnSdkLogoutListener() != null) {
                        debug("渠道SDK注销账号回调->onLogoutSuccess->通知游戏登出");
                        getOnSdkLogoutListener().onLogout(null);
                    } else {
                        debug("渠道SDK注销账号回调->onLogoutSuccess->getOnSdkLogoutListener() is null");
                    }
                }
            });
        }

        @Override
        public void onLogoutFail(String s) {
            debug("渠道SDK注销账号回调->onLogoutFail->s:" + s);
        }
    };


    private final ITradeCallback mITradeCallback = new ITradeCallback() {
        @Override
        public void onTradeSuccess(String type, int resultCode, Intent pubIntent) {
            debug("PaymentUsercenterContro.pay->onTradeSuccess->tradeType:" + type + ",tradeCode:" + resultCode);

            // Only codes 1 and 0 notify the game; any other code in a success callback is only
            // logged.
            if (resultCode == 1) {//支付成功
                if (mPaymentUserCenter != null && getCurrentActivity() != null) {
                    // User state is re-checked after payment only when an activity is available.
                    mPaymentUserCenter.checkUserState(getCurrentActivity());
                }

                notifyPaySuccess();
            } else if (resultCode == 0) {//支付失败
                notifyPayFailed("支付失败。");
            }
        }

        @Override
        public void onTradeFail(String type, int resultCode, Intent pubIntent) {
            debug("PaymentUsercenterContro.pay->onTradeFail->tradeType:" + type + ",tradeCode:" + resultCode);
            notifyPayFailed("支付失败。");
        }
    };

    public enum SDKInitState {
        UN_INIT, INIT_ING, INIT_SUCCESS, INIT_FAIL
    }

    private void initPaymentCenterInstance(Activity activity) {
        // The user-center controller comes from the same instance, so both fields are set together
        // here.
        mPaymentCenterInstance = PaymentCenterInstance.getInstance(activity);
        mPaymentUserCenter = mPaymentCenterInstance.getUsercenterApi(activity);
    }

}
