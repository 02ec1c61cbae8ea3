/*
 * Payment tests. An order goes to the channel's usercenter, which refuses until a test accepts
 * payment, unless the server's pay flag names a plugin class; that class is then driven through a
 * PayBridge proxy. RecordingPayPlugin records what the proxy returns and ends the payment itself
 * or hands it back to the channel.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.mumayi.paymentmain.ui.PaymentUsercenterContro;

import java.util.Hashtable;

import org.junit.Test;

public class PayTest extends SdkTestBase {

    /**
     * What a pay plug-in sees of the SDK: the proxy answers these by name.
     */
    public interface PayBridge {
        int getMoney();

        String getOrderId();

        String getServerId();

        String getRoleId();

        String getExt();

        String getFlagMsg();

        String getUserId();

        long getAppId();

        String getUrl();

        String httpRequest(String url, Hashtable<String, Object> params);

        void notifyPaySuccess();

        void backToNativePay();
    }

    public static class RecordingPayPlugin {
        /**
         * Static so the test can read seen after the proxy has called pay; toChannel chooses how
         * pay ends.
         */
        static String seen;
        static boolean toChannel;

        public void pay(PayBridge bridge) {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put("cmd", 10902);
            // Reads every bridge value into one string, the object methods first, and sends a cmd
            // 10902 request through the bridge's httpRequest.
            seen = bridge.hashCode() + "," + bridge.equals(bridge) + "," + bridge.toString() + "|" + bridge.getMoney() + "," + bridge.getOrderId() + "," + bridge.getServerId() + ","
                    + bridge.getRoleId() + "," + bridge.getExt() + "," + bridge.getUserId() + ","
                    + bridge.getAppId() + "," + bridge.getFlagMsg() + "," + bridge.getUrl() + ","
                    + bridge.httpRequest(bridge.getUrl(), params);
            if (toChannel) {
                bridge.backToNativePay();
            } else {
                bridge.notifyPaySuccess();
            }
        }
    }

    @Test
    public void channelPaysTheServerOrderOnlyWhenATestAcceptsIt() throws Exception {
        login("alice");
        SdkCore.pay(activity, payInfo(600));
        // Before acceptPayment the channel refuses, and the game gets the generic failure.
        assertEquals("payFailed:支付失败。", awaitEvent());
        PaymentUsercenterContro usercenter = channel().getUsercenterApi(activity);
        assertEquals("60钻石,600,60钻石", usercenter.productName + "," + usercenter.productPrice + "," + usercenter.productDesc);
        // With no role reported, the channel receives area, name and level from the pay info.
        assertEquals("一区,Hero,12", channel().userArea + "," + channel().userName + "," + channel().userLevel);

        usercenter.acceptPayment();
        SdkCore.pay(activity, payInfo(600));
        assertEquals("paid", awaitEvent());
    }

    @Test
    public void reportedRoleIsNotReplacedByThePayInfo() throws Exception {
        login("alice");
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setServerName("二区");
        roleInfo.setRoleName("Mage");
        roleInfo.setRoleLevel("30");
        SdkCore.reportRoleInfo(roleInfo);
        SdkCore.pay(activity, payInfo(600));
        awaitEvent();
        // A role reported earlier takes precedence over the role fields in the pay info.
        assertEquals("二区,Mage,30", channel().userArea + "," + channel().userName + "," + channel().userLevel);
    }

    @Test
    public void refusedOrdersAndLoggedOutPaymentsFail() throws Exception {
        SdkCore.pay(activity, payInfo(600));
        assertEquals("payFailed:请先登录。", awaitEvent());

        login("alice");
        SdkCore.pay(activity, payInfo(0));
        assertEquals("payFailed:金额错误。", awaitEvent());

        PayInfo noExt = payInfo(600);
        noExt.setExt(null);
        SdkCore.pay(activity, noExt);
        // A null ext makes order creation fail.
        assertEquals("payFailed:创建订单失败。", awaitEvent());
    }

    @Test
    public void payPluginNamedByTheOrderPaysThroughTheProxy() throws Exception {
        login("alice");
        // The pay flag names the plugin class, so RecordingPayPlugin pays the order instead of the
        // channel.
        server.setPayFlag(RecordingPayPlugin.class.getName());
        SdkCore.pay(activity, payInfo(600));
        assertEquals("paid", awaitEvent());
        // The proxy's hashCode is 0, equals on itself is true and toString is empty; after these
        // come amount, order, server, role, ext, user id, app id, flag, url, and the raw cmd 10902
        // reply refusing an empty role id.
        String prefix = "0,true,|600,g-1,s1,r1,e1,100001," + APP_ID + "," + RecordingPayPlugin.class.getName() + ","
                + server.getUrl() + ",[{\"cmd\":10902,\"code\":0,\"message\":\"角色ID为空。\"";
        assertTrue(RecordingPayPlugin.seen, RecordingPayPlugin.seen.startsWith(prefix));

        RecordingPayPlugin.toChannel = true;
        // backToNativePay hands the order to the channel, which now accepts it.
        channel().getUsercenterApi(activity).acceptPayment();
        SdkCore.pay(activity, payInfo(600));
        assertEquals("paid", awaitEvent());

        server.setPayFlag("com.game.NoSuchPayPlugin");
        SdkCore.pay(activity, payInfo(600));
        assertEquals("paid", awaitEvent());
    }
}
