// Stand-in for the channel SDK's callback of the same name: only the members the SDK's plug-in calls.
package com.mumayi.paymentmain.business;

public interface ILogoutCallback {
    void onLogoutSuccess(String s);

    void onLogoutFail(String s);
}
