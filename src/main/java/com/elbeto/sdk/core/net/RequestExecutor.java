/*
 * Serialises the request's parameter maps into a JSON array of objects and POSTs it as UTF-8 JSON
 * on the calling thread. Connect and read timeouts are 15 seconds each. The whole response text
 * goes to the handler's onResponse, and any status other than 200 raises an IOException instead.
 * The connection is disconnected whether the call succeeds or throws.
 */
package com.elbeto.sdk.core.net;

import com.elbeto.sdk.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以POST方式发送请求参数（JSON数组），并把返回的文本交给ResponseHandler
 */
public class RequestExecutor {

    /**
     * Blocks the calling thread, and Android rejects network access on the main thread, so callers
     * run it on worker threads.
     */
    public static void execute(Request request, ResponseHandler handler) throws IOException {
        JSONArray body = new JSONArray();
        for (Map<String, Object> params : request.getParams()) {
            body.put(new JSONObject(params));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Only 200 is accepted; 201 or 204, for example, also throw, and the handler is not
            // called.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + request.getUrl());
            }
            handler.onResponse(FileUtils.readStreamToString(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }
}
