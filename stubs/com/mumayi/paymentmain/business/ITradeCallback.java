// Stand-in for the channel SDK's callback of the same name: only the members the SDK's plug-in calls.
package com.mumayi.paymentmain.business;

import android.content.Intent;

public interface ITradeCallback {
    void onTradeSuccess(String type, int resultCode, Intent pubIntent);

    void onTradeFail(String type, int resultCode, Intent pubIntent);
}
