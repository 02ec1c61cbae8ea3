// Stand-in for the channel SDK's PaymentCenterInstance, which can't be had here: only the members
// that MuMaYiSDKPlugin calls. The player always agrees to the float permission, and logs in with
// the account typed through typeAccount; what the SDK hands the channel is kept for tests.
package com.mumayi.paymentmain.ui;

import android.content.Context;

import com.mumayi.paymentmain.business.ILoginCallback;
import com.mumayi.paymentmain.business.ILogoutCallback;
import com.mumayi.paymentmain.business.ITradeCallback;
import com.mumayi.paymentmain.business.JurisdictionCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCenterInstance {
    private static PaymentCenterInstance instance;

    public String appKey;
    public boolean testMode;
    public int initialCount;
    public String userArea;
    public String userName;
    public int userLevel;
    public ILoginCallback loginCallback;
    public ILogoutCallback logoutCallback;
    public ITradeCallback tradeCallback;
    private JurisdictionCallback jurisdictionCallback;
    private String typedAccount;
    private final PaymentUsercenterContro usercenter = new PaymentUsercenterContro(this);

    public static synchronized PaymentCenterInstance getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentCenterInstance();
        }
        return instance;
    }

    /**
     * Stands for the player typing an account into the channel's login page.
     */
    public void typeAccount(String account) {
        typedAccount = account;
    }

    public PaymentUsercenterContro getUsercenterApi(Context context) {
        return usercenter;
    }

    public void initial(String appKey, String appName) {
        this.appKey = appKey;
        initialCount++;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setChangeAccountAutoToLogin(boolean autoLogin) {
    }

    public void setJurisdictionCallback(JurisdictionCallback callback) {
        jurisdictionCallback = callback;
    }

    public void checkFloatPermission() {
        jurisdictionCallback.onAgree();
    }

    public void setLoginCallBack(ILoginCallback callback) {
        loginCallback = callback;
    }

    public void setLogoutCallback(ILogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setTradeCallback(ITradeCallback callback) {
        tradeCallback = callback;
    }

    public void findUserInfo() {
    }

    /**
     * Signs in the typed account: the channel uid and token are made from it.
     */
    public void go2Login(Context context) {
        if (typedAccount == null || typedAccount.isEmpty()) {
            loginCallback.onLoginFail("0", "no account");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("login_state", "success");
            json.put("uname", typedAccount);
            json.put("uid", "mmy" + Integer.toHexString(typedAccount.hashCode()));
            json.put("token", Integer.toHexString(("token:" + typedAccount).hashCode()));
            json.put("session", Long.toString(System.currentTimeMillis()));
            json.put("isAuthenticated", true);
            json.put("birthday", "");
            loginCallback.onLoginSuccess(json.toString());
        } catch (JSONException e) {
            loginCallback.onLoginFail("0", e.getMessage());
        }
    }

    public void setUserArea(String area) {
        userArea = area;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setUserLevel(int level) {
        userLevel = level;
    }
}
