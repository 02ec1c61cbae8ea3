/*
 * Reports a role's details to the server. reportRole puts the arguments into one cmd 10902 map,
 * replacing null strings with empty ones, and sends it through RequestExecutor with a
 * RoleReportCallback. It then calls fill on a new RoleReportResult and returns it, or returns null
 * if anything throws. The callback sets success from the code of the first 10902 answer in the
 * JSON array reply.
 */
package com.elbeto.sdk.remote;

import com.elbeto.sdk.core.net.RequestExecutor;
import com.elbeto.sdk.union.base.BaseRequest;
import com.elbeto.sdk.union.base.BaseResponseHandler;
import com.elbeto.sdk.union.base.BaseResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleReportApi {
    /**
     * Adds no fields; only the success flag and message inherited from BaseResult are used.
     */
    public static class RoleReportResult extends BaseResult {
    }

    class RoleReportCallback extends BaseResponseHandler<RoleReportResult> {

        @Override
        protected void parse(RoleReportResult result, String responseText) {
            try {
                JSONArray array = new JSONArray(responseText);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    int reqCmd = object.getInt("cmd");
                    int reqCode = object.getInt("code");
                    String reqMsg = object.getString("message");
                    switch (reqCmd) {
                        case 10902:
                            // The first 10902 answer decides the outcome and ends parsing: code 1
                            // means success, and any other code means failure with the server
                            // message. If no answer matches, result is left untouched.
                            switch (reqCode) {
                                case 1:
                                    result.setSuccess(true);
                                    return;
                                default:
                                    result.setSuccess(false);
                                    result.setMsg(reqMsg);
                                    return;
                            }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does not override getUrl, unlike the other request classes, so its URL comes entirely from
     * BaseRequest.
     */
    class RoleReportRequest extends BaseRequest {

    }

    public RoleReportResult reportRole(String accountId, String userName, String roleId, String roleName,
                                       String roleLevel, String serverId, String serverName,
                                       String roleLevelExt, String rolePower, int reportType) {
        RoleReportCallback roleReportCallback = null;
        try {
            ArrayList<Hashtable<String, Object>> req = new ArrayList<Hashtable<String, Object>>();
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("cmd", 10902);
            // Each string falls back to an empty string because Hashtable does not accept null
            // values.
            data.put("userid", accountId == null ? "" : accountId);
            data.put("username", userName == null ? "" : userName);
            data.put("role", roleId == null ? "" : roleId);
            data.put("rolename", roleName == null ? "" : roleName);
            data.put("rolelevel", roleLevel == null ? "" : roleLevel);
            data.put("serverid", serverId == null ? "" : serverId);
            data.put("servername", serverName == null ? "" : serverName);
            data.put("rolelevelext", roleLevelExt == null ? "" : roleLevelExt);
            data.put("rolepower", rolePower == null ? "" : rolePower);
            data.put("type", reportType);
            req.add(data);
            RoleReportRequest roleReportRequest = new RoleReportRequest();
            roleReportCallback = new RoleReportCallback();
            roleReportRequest.setParams(req);
            RequestExecutor.execute(roleReportRequest, roleReportCallback);
            RoleReportResult roleReportResult = new RoleReportResult();
            roleReportCallback.fill(roleReportResult);
            return roleReportResult;
        } catch (Exception e) {
            return null;
        }
    }
}
