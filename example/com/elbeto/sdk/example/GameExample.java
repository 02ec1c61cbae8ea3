/*
 * Runs the SDK end to end from the game's side under Robolectric. It starts a local server object,
 * initialises the SDK with this class as every listener, logs in three times, reports a role,
 * pays, logs out and exits. Each step that answers through a listener is followed by await(),
 * which spins until a callback has printed a result. The answered flag links the callbacks to the
 * waiting test, and await clears it so the next step blocks again. Role reporting has no listener,
 * so the test polls the server's role list instead.
 */
package com.elbeto.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.server.SdkServerStub;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.mumayi.paymentmain.ui.PaymentCenterInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part, under Robolectric, against the server and channel stand-ins in stubs/:
 * mvn -q -P example test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample implements OnLoginListener, OnPayListener, OnLogoutListener, OnExitListener {
    /**
     * Set by print inside any listener callback and cleared by await once seen, so each await
     * consumes exactly one answer.
     */
    private boolean answered;

    @Test
    public void play() throws Exception {
        SdkServerStub server = SdkServerStub.start(0);
        // Must come before init, because init calls sdkPlugin.onUSDKInit and sdkPlugin is only
        // created here.
        SdkCore.onApplicationCreate(RuntimeEnvironment.getApplication());
        SdkCore.init(7001, server.getUrl(), this, this, this);
        // A built and set-up activity lets onCreate and onResume record it as the SDK's current
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.onCreate(activity);
        SdkCore.onResume(activity);
        System.out.println("channel plug-in: " + SdkCore.getSdkPlugin().getClass().getName());

        PaymentCenterInstance channel = PaymentCenterInstance.getInstance(activity);
        SdkCore.login(activity);
        await();
        System.out.println("channel app key: " + channel.appKey);
        // Passes an account name to the channel object between logins, so the next login runs with
        // a different account.
        channel.typeAccount("player-one");
        SdkCore.login(activity);
        await();
        channel.typeAccount("player-two");
        SdkCore.login(activity);
        await();

        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        role.setServerId("s1");
        role.setServerName("一区");
        role.setType(1);
        SdkCore.reportRoleInfo(role);
        // reportRoleInfo sends to the server on a background thread only when a user is logged in,
        // so the test sleeps in 10 ms steps until the server has stored the report.
        while (server.getRoles().isEmpty()) {
            Thread.sleep(10);
        }
        System.out.println("role report on the server: " + server.getRoles().get(0));

        PayInfo payInfo = new PayInfo();
        payInfo.setPrice(600);
        payInfo.setOrderId("game-order-1");
        payInfo.setProductName("60钻石");
        payInfo.setServerId("s1");
        payInfo.setServerName("一区");
        payInfo.setRoleId("r1");
        payInfo.setRoleName("Hero");
        payInfo.setRoleLevel("12");
        // An empty ext is sent with the order; SdkCore.pay replaces it with the server's ext once
        // the order is created.
        payInfo.setExt("");
        SdkCore.pay(activity, payInfo);
        await();

        SdkCore.logout(activity);
        await();
        SdkCore.exit(activity, role, this);
        await();
        server.stop();
    }

    /**
     * Each turn idles the main looper, so tasks posted to it (such as the pay step queued by
     * TaskRunner.runDelayed) run on this test thread and can reach a callback.
     */
    private void await() throws InterruptedException {
        while (!answered) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reset here so that a later await waits for a new callback rather than returning at once.
        answered = false;
    }

    private void print(String result) {
        System.out.println(result);
        answered = true;
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        print("login: user id " + userInfo.getUserId() + " from the server");
    }

    @Override
    public void onLoginFailed(String message) {
        print("login failed: " + message);
    }

    @Override
    public void onPaySuccess() {
        print("paid");
    }

    @Override
    public void onPayFailed(String message) {
        print("pay failed: " + message);
    }

    @Override
    public void onPayCancel() {
        print("pay cancelled");
    }

    @Override
    public void onLogout(String message) {
        print("logged out");
    }

    @Override
    public void onExit() {
        print("exit");
    }
}
