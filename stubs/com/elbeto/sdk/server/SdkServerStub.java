// Stand-in for the SDK's back-end server, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers each entry of the JSON array RequestExecutor posts with
// {cmd, code, message, data}: 1001 notices, 1101 login check, 1201 pay order, 10902 role report.
// Tests and the example start it on a free port; by hand: main [port].
package com.elbeto.sdk.server;

import com.elbeto.sdk.core.config.ApiUrls;
import com.elbeto.sdk.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkServerStub {
    private final HttpServer server;
    private final List<JSONObject> notices = new ArrayList<JSONObject>();
    private final Map<String, String> userIds = new HashMap<String, String>();
    private final List<JSONObject> roles = new ArrayList<JSONObject>();
    private String payFlag = "";
    private int orderCount;

    private SdkServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * @param port 0 for a free port
     */
    public static SdkServerStub start(int port) throws IOException {
        return new SdkServerStub(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A message that cmd 1001 hands out from now on.
     */
    public synchronized void addNotice(JSONObject notice) {
        notices.add(notice);
    }

    /**
     * The flag of the orders made from now on: a pay plug-in's class name, or "".
     */
    public synchronized void setPayFlag(String flag) {
        payFlag = flag;
    }

    /**
     * The role reports (cmd 10902 entries) accepted so far.
     */
    public synchronized List<JSONObject> getRoles() {
        return new ArrayList<JSONObject>(roles);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            JSONArray requests = new JSONArray(FileUtils.readStreamToString(exchange.getRequestBody()));
            JSONArray answers = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                answers.put(answer(requests.getJSONObject(i)));
            }
            out = answers.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
        } catch (JSONException e) {
            out = e.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(400, out.length);
        }
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        int cmd = request.optInt("cmd");
        switch (cmd) {
            case 1001:
                return result(cmd, 1, "", new JSONArray(notices));
            case 1101: {
                JSONObject info = new JSONObject(request.optString("infojson", "{}"));
                String uid = info.optString("uid");
                if (uid.isEmpty() || info.optString("token").isEmpty()) {
                    return result(cmd, 0, "登录校验失败。", null);
                }
                if (!userIds.containsKey(uid)) {
                    userIds.put(uid, String.valueOf(100001 + userIds.size()));
                }
                JSONObject data = new JSONObject();
                data.put("userid", userIds.get(uid));
                data.put("username", uid);
                return result(cmd, 1, "", data);
            }
            case 1201: {
                if (request.optString("userid").isEmpty()) {
                    return result(cmd, 0, "用户ID为空。", null);
                }
                int money = request.optInt("money");
                if (money < 1) {
                    return result(cmd, 0, "金额错误。", null);
                }
                String orderId = "SO" + (++orderCount);
                JSONObject info = new JSONObject(request.optString("infojson", "{}"));
                JSONObject payData = new JSONObject();
                payData.put("productPrice", String.valueOf(money));
                payData.put("productDesc", info.optString("productname"));
                payData.put("extrasParams", orderId);
                JSONObject data = new JSONObject();
                data.put("orderid", orderId);
                data.put("channelorderid", "");
                data.put("paydata", payData.toString());
                data.put("ext", request.optString("ext"));
                data.put("flag", payFlag);
                return result(cmd, 1, "", data);
            }
            case 10902:
                if (request.optString("role").isEmpty()) {
                    return result(cmd, 0, "角色ID为空。", null);
                }
                roles.add(request);
                return result(cmd, 1, "", null);
            default:
                return result(cmd, 0, "未知的cmd：" + cmd, null);
        }
    }

    private static JSONObject result(int cmd, int code, String message, Object data) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("cmd", cmd);
        result.put("code", code);
        result.put("message", message);
        result.put("data", data != null ? data : JSONObject.NULL);
        return result;
    }

    public static void main(String[] args) throws IOException {
        SdkServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : ApiUrls.DEFAULT_PORT);
        System.out.println("SDK server stand-in listening on " + stub.getUrl());
    }
}
