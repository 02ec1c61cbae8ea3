/*
 * Checks that role reports, exit and Activity lifecycle calls made through SdkCore reach the stub
 * channel, the stub server and the game's listeners. The tests read back what the stubs recorded
 * and wait on the server or the main looper wherever the result arrives later.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.remote.RoleReportApi;
import com.elbeto.sdk.union.api.RoleInfo;
import com.mumayi.paymentmain.ui.PaymentUsercenterContro;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RoleAndLifecycleTest extends SdkTestBase {

    @Test
    public void reportedRoleReachesTheChannelAndTheServer() throws Exception {
        login("alice");
        // A null role is dropped before it reaches the channel, so the channel's user name stays
        // unset.
        SdkCore.reportRoleInfo(null);
        assertNull(channel().userName);

        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId("r1");
        roleInfo.setRoleName("Hero");
        roleInfo.setRoleLevel("12a");
        roleInfo.setRoleLevelExt("vip3");
        roleInfo.setRolePower("9000");
        roleInfo.setServerId("s1");
        roleInfo.setServerName("一区");
        roleInfo.setType(2);
        SdkCore.reportRoleInfo(roleInfo);
        // The test expects the level "12a", which is not a plain number, to reach the channel as
        // 0.
        assertEquals("一区,Hero,0", channel().userArea + "," + channel().userName + "," + channel().userLevel);

        // The report reaches the server off the test thread, so the test polls for up to 10 s. The
        // get(0) below fails if nothing arrives.
        long end = System.currentTimeMillis() + 10000;
        while (server.getRoles().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        JSONObject role = server.getRoles().get(0);
        // The user id 100001 comes from the earlier login, and the full level text "12a" reaches
        // the server unchanged.
        assertEquals("100001," + SdkCore.getUserInfo().getUserName() + ",r1,Hero,12a,s1,一区,vip3,9000,2", role.getString("userid") + ","
                + role.getString("username") + "," + role.getString("role") + "," + role.getString("rolename") + ","
                + role.getString("rolelevel") + "," + role.getString("serverid") + "," + role.getString("servername") + ","
                + role.getString("rolelevelext") + "," + role.getString("rolepower") + "," + role.getInt("type"));

        // Calls the API directly with an empty role id. The stub server answers code 0 with this
        // message, and the result carries that message through getRespMsg.
        RoleReportApi.RoleReportResult refused = new RoleReportApi().reportRole("100001", "alice", "", "Hero",
                "1", "s1", "一区", null, null, 1);
        assertFalse(refused.isSuccess());
        assertEquals("角色ID为空。", refused.getRespMsg());
    }

    @Test
    public void exitReachesTheGame() throws Exception {
        // The test itself is the OnExitListener, so onExit records "exit" in its events list.
        SdkCore.exit(activity, null, this);
        assertEquals("exit", awaitEvent());
    }

    @Test
    public void lifecycleDrivesTheChannelFloatAndTheCurrentActivity() throws Exception {
        PaymentUsercenterContro usercenter = channel().getUsercenterApi(activity);
        // The float is already showing after startGame's onCreate and onResume.
        assertTrue(usercenter.floatShown);
        SdkCore.onStop(activity);
        assertFalse(usercenter.floatShown);
        SdkCore.onDestroy(activity);
        // The stub's finish also hides the float and marks the user center as finished.
        assertTrue(usercenter.finished);

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.onCreate(next);
        assertSame(next, SdkCore.getCurrentActivity());
        // Resuming the first Activity makes it current again, even though another Activity was
        // created after it.
        SdkCore.onResume(activity);
        assertSame(activity, SdkCore.getCurrentActivity());
    }
}
