/*
 * Checks which plug-ins the SDK builds from the config assets it finds. ConfigApp swaps the app's
 * assets so that onApplicationCreate sees the shipped configs, the configs of
 * target/test-configs.apk, or none. The Recording classes are plug-ins that such a config can
 * name, and they keep what they were handed so a test can read it back. Each test starts from the
 * game set up by SdkTestBase and may run onApplicationCreate again over it.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Process;

import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.remote.PluginsManager;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.AbsSplashPlugin;
import com.elbeto.sdk.union.bridge.DebugPlugin;
import com.elbeto.sdk.union.bridge.ISDKApplication;
import com.elbeto.sdk.union.plugin.MuMaYiSDKPlugin;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PluginLoadingTest extends SdkTestBase {

    /**
     * The app with other assets: those of target/test-configs.apk (src/test/assets), or none.
     */
    static class ConfigApp extends Application {
        /**
         * Either an AssetManager opened only on test-configs.apk or the system's assets. Neither
         * one holds the app's own config files.
         */
        private final AssetManager assets;

        ConfigApp(boolean testConfigs) {
            // Delegates to the Robolectric application so that every other Context call still
            // works. Only getAssets differs.
            attachBaseContext(RuntimeEnvironment.getApplication());
            if (testConfigs) {
                assets = new AssetManager();
                assets.addAssetPath(System.getProperty("user.dir") + "/target/test-configs.apk");
            } else {
                assets = Resources.getSystem().getAssets();
            }
        }

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    public static class RecordingSplash extends AbsSplashPlugin {
        /**
         * The instance that was built most recently, so a test can read the fields the loader set
         * on it after construction.
         */
        static RecordingSplash last;

        public RecordingSplash(Context context) {
            last = this;
        }

        String settings() {
            // An extra that is an empty string leaves a trailing comma, as in
            // "com.game.MainActivity,0,1,500,".
            return gameLaunchActivity + "," + screenOrientation + "," + isFullScreen + "," + delayTime + "," + extra;
        }
    }

    public static class RecordingApplication implements ISDKApplication {
        static String config;

        @Override
        public void onApplicationPluginCreate(String text) {
            // Keeps the raw config text that was passed in, including its trailing newline.
            config = text;
        }
    }

    private static String sdkId() throws Exception {
        // Reads the private sdkId field, which is declared on AbsSDKPlugin, from whatever plug-in
        // SdkCore now holds.
        return (String) field(SdkCore.getSdkPlugin(), AbsSDKPlugin.class, "sdkId");
    }

    @Test
    public void shippedConfigStartsTheChannelPluginWithItsParams() throws Exception {
        assertTrue(SdkCore.getSdkPlugin() instanceof MuMaYiSDKPlugin);
        // The server stub gives the first user it checks the id 100001, so a fresh server makes
        // the first login "login:100001".
        assertEquals("10086", sdkId());
        assertFalse(ShadowLog.getLogsForTag("JzSdkUnion").isEmpty());

        assertEquals("login:100001", login("alice"));
        assertEquals("elbeto_demo_app_key", channel().appKey);
        assertTrue(channel().testMode);
    }

    @Test
    public void channelParamsAreReadOnlyInTheMainProcess() throws Exception {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Reports this process under the name "com.elbeto.sdk:push" and then runs the start-up
        // calls again under that name.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.elbeto.sdk:push", Process.myPid(), null)));
        SdkCore.onApplicationCreate(RuntimeEnvironment.getApplication());
        SdkCore.onCreate(activity);

        login("alice");
        // The test expects a login in that process to leave the channel without its app key and
        // test mode.
        assertNull(channel().appKey);
        assertFalse(channel().testMode);
    }

    @Test
    public void missingConfigOrUnloadablePluginFallsBackToDebugPlugin() throws Exception {
        // The system assets hold no SDK config, so the DebugPlugin with sdkId "10000" is expected.
        SdkCore.onApplicationCreate(new ConfigApp(false));
        assertTrue(SdkCore.getSdkPlugin() instanceof DebugPlugin);
        assertEquals("10000", sdkId());

        SdkCore.onApplicationCreate(new ConfigApp(true));
        // The test-config assets also end in the DebugPlugin fallback.
        assertTrue(SdkCore.getSdkPlugin() instanceof DebugPlugin);
        assertEquals("10000", sdkId());
    }

    @Test
    public void splashAndApplicationPluginsComeFromTheirConfigs() throws Exception {
        // The app's own assets give neither a splash config nor an application config, so both
        // factories return null.
        assertNull(PluginsManager.createSplashPlugin(RuntimeEnvironment.getApplication()));
        assertNull(PluginsManager.createProxyApplicationPlugin(RuntimeEnvironment.getApplication()));

        SdkCore.onApplicationCreate(new ConfigApp(true));
        assertEquals("com.game.MainActivity,0,1,500,", RecordingSplash.last.settings());
        // The config names RecordingApplication by its binary name with "$", and the loader
        // creates that class and hands it the whole file text.
        assertEquals("{\"plugin_name\":\"com.elbeto.sdk.PluginLoadingTest$RecordingApplication\",\"channel\":\"test\"}\n",
                RecordingApplication.config);
    }
}
