// Stand-in for the channel SDK's callback of the same name: only the members the SDK's plug-in calls.
package com.mumayi.paymentmain.business;

public interface ILoginCallback {
    void onLoginSuccess(String loginSuccess);

    void onLoginFail(String status, String loginFail);
}
