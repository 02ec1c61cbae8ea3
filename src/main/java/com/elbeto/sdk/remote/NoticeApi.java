/*
 * Fetches notice and upgrade messages from the server. fetchNotice sends one cmd 1001 map through
 * RequestExecutor with a NoticeCallback, then calls fill on a new NoticeResult and returns it, or
 * returns null if either call throws. NoticeCallback reads the reply as a JSON array of
 * per-command answers. For the 1001 answer with code 1, it turns each data entry into a
 * NoticeMessage and stores it in notice, update or forceUpdate according to msgtype "1", "2" or
 * "3". Any other code marks the result failed and carries the server message.
 */
package com.elbeto.sdk.remote;

import android.text.TextUtils;

import com.elbeto.sdk.core.config.ApiUrls;
import com.elbeto.sdk.core.model.NoticeMessage;
import com.elbeto.sdk.core.net.RequestExecutor;
import com.elbeto.sdk.union.base.BaseRequest;
import com.elbeto.sdk.union.base.BaseResponseHandler;
import com.elbeto.sdk.union.base.BaseResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知管理器
 */
public class NoticeApi {

    /**
     * Holds at most one message of each kind, because each matching entry overwrites its field, so
     * the last entry of a msgtype wins. A field stays null when no entry of that kind arrived.
     */
    public static class NoticeResult extends BaseResult {
        public NoticeMessage notice;
        public NoticeMessage update;
        public NoticeMessage forceUpdate;
    }

    /**
     * An inner, non-static class, so it needs an enclosing NoticeApi instance, which fetchNotice
     * provides.
     */
    class NoticeCallback extends BaseResponseHandler<NoticeResult> {

        @Override
        protected void parse(NoticeResult result, String responseText) {
            try {
                // The reply must be a JSON array; an object or malformed text throws here and
                // skips all parsing.
                JSONArray array = new JSONArray(responseText);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    // cmd, code and message are required on every answer; if one is missing,
                    // getInt or getString throws and the remaining answers are not read.
                    int reqCmd = object.getInt("cmd");
                    int reqCode = object.getInt("code");
                    String reqMsg = object.getString("message");
                    // Only cmd 1001 is handled; answers for any other command fall through and the
                    // loop moves on.
                    switch (reqCmd) {
                        case 1001:
                            switch (reqCode) {
                                case 1:
                                    // Here data is an array of messages, whereas the pay reply
                                    // uses a single object.
                                    JSONArray datas = object.getJSONArray("data");
                                    int dataLength = datas.length();
                                    for (int j = 0; j < dataLength; j++) {
                                        JSONObject data = datas.getJSONObject(j);
                                        String mType = data.getString("msgtype");
                                        // Entries whose msgtype is not "1", "2" or "3" are skipped
                                        // and do not set success, so an empty data array leaves
                                        // success untouched.
                                        if ("1".equals(mType)) {
                                            // 公告
                                            NoticeMessage noticeData = new NoticeMessage();
                                            noticeData.msgType = mType;
                                            noticeData.msgId = data.getString("msgid");
                                            // time must be present and numeric, or getLong throws
                                            // and ends parsing, even though the NoticeMessage has
                                            // no field for it.
                                            long noticeTime = data.getLong("time");
                                            noticeData.showType = data.getInt("showtype");
                                            noticeData.title = data.getString("title");
                                            noticeData.content = data.getString("content");
                                            // optInt defaults to 0, so an announcement without
                                            // isforce still parses, unlike the forced-upgrade
                                            // branch below.
                                            noticeData.isForce = data.optInt("isforce", 0);
                                            result.notice = noticeData;
                                            // Success is set for each accepted entry. If a later
                                            // entry then throws, for example because it lacks
                                            // title, this notice and the true flag remain in
                                            // place.
                                            result.setSuccess(true);

                                        } else if ("2".equals(mType)) {
                                            // 升级通知
                                            NoticeMessage updaterData = new NoticeMessage();
                                            updaterData.msgType = mType;
                                            updaterData.msgId = data.getString("msgid");
                                            long updaterTime = data.getLong("time");
                                            updaterData.showType = data.getInt("showtype");
                                            updaterData.title = data.getString("title");
                                            updaterData.content = data.getString("content");
                                            // Every key read in this branch is required, including
                                            // name, filesize, filehash, version fields, icon and
                                            // acttype. Only packagename and downloadurl among them
                                            // end up in the message.
                                            String name = data.getString("name");
                                            long filesize = data.getLong("filesize");
                                            String filehash = data.getString("filehash");
                                            String versioncode = data.getString("versioncode");
                                            String versionname = data.getString("versionname");
                                            updaterData.packageName = data.getString("packagename");
                                            updaterData.downloadUrl = data.getString("downloadurl");
                                            String icon = data.getString("icon");
                                            int acttype = data.getInt("acttype");
                                            updaterData.isForce = data.optInt("isforce", 0);
                                            result.update = updaterData;
                                            result.setSuccess(true);
                                        } else if ("3".equals(mType)) {
                                            // 强制升级通知
                                            NoticeMessage forceUpdaterData = new NoticeMessage();
                                            forceUpdaterData.msgType = mType;
                                            forceUpdaterData.msgId = data.getString("msgid");
                                            long forceUpdaterTime = data.getLong("time");
                                            forceUpdaterData.showType = data.getInt("showtype");
                                            forceUpdaterData.title = data.getString("title");
                                            forceUpdaterData.content = data.getString("content");
                                            // 是否强更
                                            forceUpdaterData.isForce = data.getInt("isforce");
                                            long filesize = data.getLong("filesize");
                                            String filehash = data.getString("filehash");
                                            String versioncode = data.getString("versioncode");
                                            String versionname = data.getString("versionname");
                                            forceUpdaterData.packageName = data.getString("packagename");
                                            forceUpdaterData.downloadUrl = data.getString("downloadurl");
                                            String icon = data.getString("icon");
                                            int acttype = data.getInt("acttype");
                                            result.forceUpdate = forceUpdaterData;
                                            result.setSuccess(true);
                                        }
                                    }
                                    break;
                                // Any code other than 1 on the 1001 answer ends parsing at once.
                                // Answers later in the array are not read, but messages stored
                                // from earlier entries stay set.
                                default:
                                    result.setSuccess(false);
                                    result.setMsg(reqMsg);
                                    return;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Parse errors are only printed, so the result keeps whatever was assigned before
                // the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when execute or fill throws. Otherwise fill runs only after execute has
     * returned.
     */
    public NoticeResult fetchNotice() {
        // 构造参数
        ArrayList<Hashtable<String, Object>> req = new ArrayList<Hashtable<String, Object>>();
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("cmd", 1001);
        // The request is a list of command maps, matching the array shape of the reply. infojson
        // is sent as a fixed JSON string.
        data.put("infojson", "{\"msgtype\":\"\"}");
        req.add(data);
        // 请求数据
        NoticeRequest noticeRequest = new NoticeRequest();
        NoticeCallback noticeCallback = new NoticeCallback();
        noticeRequest.setParams(req);
        try {
            RequestExecutor.execute(noticeRequest, noticeCallback);
            NoticeResult noticeResult = new NoticeResult();
            noticeCallback.fill(noticeResult);
            return noticeResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When url is empty, it falls back to ApiUrls.defaultUrl and stores that value in url, so
     * later calls return the stored value.
     */
    class NoticeRequest extends BaseRequest {

        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(url)) {
                url = ApiUrls.defaultUrl;
            }
            return url;
        }
    }

}
