// Stand-in for the channel SDK's user center, which can't be had here: only the members that
// MuMaYiSDKPlugin calls. It takes no money: pay answers unpaid unless a test calls acceptPayment.
package com.mumayi.paymentmain.ui;

import android.content.Context;

public class PaymentUsercenterContro {
    private final PaymentCenterInstance center;
    private boolean payAccepted;

    public boolean floatShown;
    public boolean finished;
    public String logoutName;
    public String productName;
    public String productPrice;
    public String productDesc;

    PaymentUsercenterContro(PaymentCenterInstance center) {
        this.center = center;
    }

    /**
     * Only a test's own call makes the channel report the next payments as paid.
     */
    public void acceptPayment() {
        payAccepted = true;
    }

    public void showFloat() {
        floatShown = true;
    }

    public void closeFloat() {
        floatShown = false;
    }

    public void finish() {
        floatShown = false;
        finished = true;
    }

    public void loginout(Context context, String uname) {
        logoutName = uname;
        center.logoutCallback.onLogoutSuccess(uname);
    }

    public void pay(Context context, String name, String price, String desc) {
        productName = name;
        productPrice = price;
        productDesc = desc;
        if (payAccepted) {
            center.tradeCallback.onTradeSuccess("pay", 1, null);
        } else {
            center.tradeCallback.onTradeFail("pay", 0, null);
        }
    }

    public void checkUserState(Context context) {
    }
}
