/*
 * Login and logout tests against the test server and a recorded channel: user ids come from the
 * server, channel and server refusals become loginFailed events, logout from either side clears
 * the user, and the last test drives DebugPlugin.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.util.SdkSettings;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void typedAccountsGetTheirServerUserIds() throws Exception {
        // New accounts are numbered from 100001 and a returning account keeps its first id; the
        // channel is initialized once across all three logins.
        assertEquals("login:100001", login("alice"));
        assertEquals("100001", SdkCore.getUserInfo().getUserId());
        assertEquals("login:100002", login("bob"));
        assertEquals("login:100001", login("alice"));
        assertEquals(1, channel().initialCount);
    }

    @Test
    public void channelAndServerRefusalsAreLoginFailures() throws Exception {
        // An empty account name fails with the generic message.
        assertEquals("loginFailed:登录失败。", login(""));

        channel().loginCallback.onLoginSuccess("{\"login_state\":\"cancel\"}");
        assertEquals("loginFailed:登录失败（loginState->cancel）。", awaitEvent());

        channel().loginCallback.onLoginSuccess("{\"login_state\":\"success\",\"uname\":\"alice\"}");
        // A success reply without uid fails while it is being read, and the exception text follows
        // catch->.
        assertTrue(awaitEvent().startsWith("loginFailed:登录失败（catch->"));

        channel().loginCallback.onLoginSuccess("{\"login_state\":\"success\",\"uname\":\"alice\",\"uid\":\"u1\","
                + "\"token\":\"\",\"session\":\"s\",\"isAuthenticated\":true,\"birthday\":\"\"}");
        // An empty token is refused by the server check, and no user is stored.
        assertEquals("loginFailed:登录校验失败。", awaitEvent());
        assertNull(SdkCore.getUserInfo());
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGame() throws Exception {
        login("alice");
        SdkCore.logout(activity);
        assertEquals("logout", awaitEvent());
        assertEquals("alice", channel().getUsercenterApi(activity).logoutName);
        assertNull(SdkCore.getUserInfo());

        login("alice");
        // A logout started by the channel has the same effect as SdkCore.logout.
        channel().logoutCallback.onLogoutSuccess("");
        assertEquals("logout", awaitEvent());
        assertNull(SdkCore.getUserInfo());
    }

    @Test
    public void debugPluginLogsInTheStoredDebugAccount() throws Exception {
        SdkCore.onApplicationCreate(new PluginLoadingTest.ConfigApp(false));
        SdkCore.login(activity);
        // No debug account is stored yet, so DebugPlugin fails before sending any request.
        assertEquals("loginFailed:未设置调试账号，登录失败。", awaitEvent());

        SdkSettings.getInstance().setDebugUserName("tester");
        SdkSettings.getInstance().setDebugUserPwd("secret");
        SdkCore.login(activity);
        assertEquals("login:100001", awaitEvent());

        SdkCore.pay(activity, payInfo(600));
        assertEquals("payFailed:调试插件不支持支付。", awaitEvent());

        SdkCore.logout(activity);
        assertEquals("logout", awaitEvent());
        assertNull(SdkCore.getUserInfo());
    }
}
