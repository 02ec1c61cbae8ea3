/*
 * Creates a pay order on the server. createPayOrder packs the order fields into one cmd 1201 map,
 * sends it through RequestExecutor with a PayOrderCallback, and calls fill on a new
 * AbsSDKPlugin.PayResponse, returning null if either call throws. The callback reads the reply as
 * a JSON array and copies the order data from the 1201 answer with code 1. It fails when orderid
 * is empty or the code is not 1.
 */
package com.elbeto.sdk.remote;

import android.text.TextUtils;

import com.elbeto.sdk.core.config.ApiUrls;
import com.elbeto.sdk.core.net.RequestExecutor;
import com.elbeto.sdk.union.base.BaseRequest;
import com.elbeto.sdk.union.base.BaseResponseHandler;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayApi {
    /**
     * Falls back to ApiUrls.defaultUrl when url is empty and stores it, the same way as the other
     * request classes.
     */
    class PayOrderRequest extends BaseRequest {

        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(url)) {
                url = ApiUrls.defaultUrl;
            }
            return url;
        }
    }

    class PayOrderCallback extends BaseResponseHandler<AbsSDKPlugin.PayResponse> {

        @Override
        protected void parse(AbsSDKPlugin.PayResponse result, String responseText) {
            try {
                // A non-array reply throws and is reported as failure by the catch block.
                JSONArray array = new JSONArray(responseText);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    int reqCmd = object.getInt("cmd");
                    int reqCode = object.getInt("code");
                    String reqMsg = object.getString("message");
                    switch (reqCmd) {
                        case 1201:
                            switch (reqCode) {
                                case 1:
                                    // data is a single object here. orderid, channelorderid and
                                    // paydata are required, since getString throws when they are
                                    // missing.
                                    JSONObject data = object.getJSONObject("data");
                                    String orderId = data.getString("orderid");
                                    String channelOrderId = data.getString("channelorderid");
                                    String payData = data.getString("paydata");
                                    // optString yields an empty string when ext or flag is absent,
                                    // so these two are optional.
                                    String ext = data.optString("ext");
                                    String flag = data.optString("flag");
                                    // The values are stored before the orderid check, so a failed
                                    // response still carries channelorderid and paydata.
                                    result.setOrderId(orderId);
                                    result.setChannelOrderId(channelOrderId);
                                    result.setPayData(payData);
                                    result.setExt(ext);
                                    result.setFlagMsg(flag);
                                    // Both a missing-value empty string and an actual empty
                                    // orderid end parsing with failure and a fixed message.
                                    if (TextUtils.isEmpty(orderId)) {
                                        result.setSuccess(false);
                                        result.setMsg("orderid为空");
                                        return;
                                    }
                                    break;
                                default:
                                    result.setSuccess(false);
                                    result.setMsg(reqMsg);
                                    return;
                            }
                            break;
                    }
                }
                // Reached only when the loop ends with no early return. A reply with no 1201
                // answer, or an empty array, therefore still counts as success, with no order id
                // set.
                result.setSuccess(true);
            } catch (Exception e) {
                e.printStackTrace();
                // No message is set on failure. Fields assigned before the exception remain in
                // place.
                result.setSuccess(false);
            }
        }
    }

    /**
     * account is sent as appid, roleId as role, active as ai, wilds as wi and httpExt as ext, and
     * currency is always "CNY".
     */
    public AbsSDKPlugin.PayResponse createPayOrder(String userId, long account, int money,
                                      String appOrderID, String serverId, String roleId,
                                      String roleName, String httpExt, String infoJson,
                                      int lpt, int active, int wilds) {

        // 构造参数
        ArrayList<Hashtable<String, Object>> req = new ArrayList<Hashtable<String, Object>>();
        // Hashtable rejects null values, so a null String argument makes put throw
        // NullPointerException. This happens outside the try block, so the exception reaches the
        // caller instead of producing a null return.
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("cmd", 1201);
        data.put("userid", userId);
        data.put("appid", account);
        data.put("money", money);
        data.put("apporderid", appOrderID);
        data.put("serverid", serverId);
        data.put("role", roleId);
        data.put("rolename", roleName);
        data.put("ext", httpExt);
        data.put("infojson", infoJson);
        data.put("lpt", lpt);
        data.put("ai", active);
        data.put("wi", wilds);
        data.put("currency", "CNY");
        req.add(data);
        // 请求数据
        PayOrderRequest payOrderRequest = new PayOrderRequest();
        PayOrderCallback payOrderCallback = new PayOrderCallback();
        payOrderRequest.setParams(req);
        try {
            // Any exception from execute or fill makes the method return null rather than a failed
            // response.
            RequestExecutor.execute(payOrderRequest, payOrderCallback);
            AbsSDKPlugin.PayResponse payResponse = new AbsSDKPlugin.PayResponse();
            payOrderCallback.fill(payResponse);
            return payResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
