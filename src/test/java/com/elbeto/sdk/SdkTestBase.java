/*
 * Starts each test the way a game starts: it resets the SDK's static singletons, starts a fresh
 * server stub on a free port, and runs onApplicationCreate, init with the stub's URL, then
 * onCreate and onResume on a Robolectric Activity. The base class is itself the game's login, pay,
 * logout and exit listener. Each callback appends a short string to events, and awaitEvent hands
 * these strings out oldest first while it drives the main looper.
 */
package com.elbeto.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.server.SdkServerStub;
import com.elbeto.sdk.storage.KeyValueStore;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.util.FileStoreHolder;
import com.elbeto.sdk.util.SdkLog;
import com.elbeto.sdk.util.SdkSettings;
import com.mumayi.paymentmain.ui.PaymentCenterInstance;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in and the SDK as a game does, and records what the game's listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements OnLoginListener, OnPayListener, OnLogoutListener, OnExitListener {
    /**
     * The app id that init receives for every test.
     */
    protected static final long APP_ID = 7001;

    /**
     * Strings such as "login:100001", "payFailed:<message>" or "exit". They are consumed from the
     * front by awaitEvent.
     */
    protected final List<String> events = new ArrayList<String>();
    protected SdkServerStub server;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // The sandbox keeps static state between tests: singletons start anew as in a new process.
        setStatic(SdkSettings.class, "instance", null);
        // Each reset empties a private static "instance" field so the next getInstance builds a
        // new object. The stub channel is reset too, so its recorded fields start unset.
        setStatic(KeyValueStore.class, "instance", null);
        setStatic(FileStoreHolder.class, "instance", null);
        setStatic(PaymentCenterInstance.class, "instance", null);
        setStatic(SdkCore.class, "userInfo", null);
        // Debug logging starts off in every test.
        setStatic(SdkLog.class, "debugEnabled", false);

        // The server has to be running before init, which is given its URL. Port 0 lets the system
        // choose a free port.
        server = SdkServerStub.start(0);
        // Runs before init, as a game's Application does.
        SdkCore.onApplicationCreate(RuntimeEnvironment.getApplication());
        SdkCore.init(APP_ID, server.getUrl(), this, this, this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkCore.onCreate(activity);
        SdkCore.onResume(activity);
    }

    @After
    public void stopServer() {
        // Each test owns its server, so the server is stopped to free its port and thread.
        server.stop();
    }

    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on clazz itself, not inherited ones. The
        // value is set on the class because the target is null.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Takes the declaring class apart from the target, so a private field declared on a
     * superclass, like AbsSDKPlugin's sdkId, can be read from a subclass instance.
     */
    protected static Object field(Object target, Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected PaymentCenterInstance channel() {
        // The stub returns its single static instance whatever Context it is given, and startGame
        // resets that instance before each test.
        return PaymentCenterInstance.getInstance(activity);
    }

    /**
     * Runs the main looper until a listener has heard something, and returns the first event.
     */
    protected String awaitEvent() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty()) {
            // The deadline is 10 s. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("the game heard nothing");
            }
            Thread.sleep(10);
            // Runs the tasks queued on Robolectric's main looper, since listener calls that are
            // posted there wait until it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the oldest event is taken. Any later events stay for the next call.
        return events.remove(0);
    }

    protected static PayInfo payInfo(int price) {
        // A fixed order in which only the price varies between tests.
        PayInfo payInfo = new PayInfo();
        payInfo.setPrice(price);
        payInfo.setOrderId("g-1");
        payInfo.setProductName("60钻石");
        payInfo.setServerId("s1");
        payInfo.setServerName("一区");
        payInfo.setRoleId("r1");
        payInfo.setRoleName("Hero");
        payInfo.setRoleLevel("12");
        payInfo.setExt("e1");
        return payInfo;
    }

    protected String login(String account) throws InterruptedException {
        // The account is typed first because the stub channel fails a login with "no account" when
        // no account is set.
        channel().typeAccount(account);
        SdkCore.login(activity);
        return awaitEvent();
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        events.add("login:" + userInfo.getUserId());
    }

    @Override
    public void onLoginFailed(String message) {
        events.add("loginFailed:" + message);
    }

    @Override
    public void onPaySuccess() {
        events.add("paid");
    }

    @Override
    public void onPayFailed(String message) {
        events.add("payFailed:" + message);
    }

    @Override
    public void onPayCancel() {
        events.add("payCancel");
    }

    @Override
    public void onLogout(String message) {
        events.add("logout");
    }

    @Override
    public void onExit() {
        events.add("exit");
    }
}
