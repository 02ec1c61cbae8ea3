/*
 * Robolectric tests for the key-value stores, SdkSettings, SdkLog and FileUtils, run against real
 * files and preferences under the test activity's directories.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbeto.sdk.core.app.AppPaths;
import com.elbeto.sdk.core.base.SdkDirs;
import com.elbeto.sdk.core.config.SdkPaths;
import com.elbeto.sdk.storage.KeyValueStore;
import com.elbeto.sdk.util.FileStoreHolder;
import com.elbeto.sdk.util.FileUtils;
import com.elbeto.sdk.util.SdkLog;
import com.elbeto.sdk.util.SdkSettings;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LocalStoreTest extends SdkTestBase {

    @Test
    public void storesKeepStringsInTheirOwnFolders() throws Exception {
        KeyValueStore.getInstance().put("account", "alice");
        FileStoreHolder.getInstance().put("notice", "n1");
        assertEquals("alice", KeyValueStore.getInstance().get("account"));
        assertEquals("n1", FileStoreHolder.getInstance().get("notice"));
        assertTrue(FileStoreHolder.getInstance().containsKey("notice"));
        // One file per store: KeyValueStore writes under SdkPaths.storeDir and FileStoreHolder
        // under AppPaths.cacheDir, and neither writes into the other's folder.
        assertEquals(1, new File(SdkPaths.storeDir).list().length);
        assertEquals(1, new File(AppPaths.cacheDir).list().length);

        // A folder under the stored value's file can't be made: the store acts empty.
        setStatic(KeyValueStore.class, "instance", null);
        // After the singleton is cleared, getInstance builds a store from this storeDir, which
        // lies beneath jz_store/<"account".hashCode()>, the entry the test treats as the file
        // holding the earlier value.
        SdkPaths.storeDir = new File(activity.getFilesDir(), "jz_store/" + "account".hashCode() + "/x").getPath();
        KeyValueStore broken = KeyValueStore.getInstance();
        broken.put("other", "1");
        assertFalse(broken.contains("account"));
        assertNull(broken.get("other"));
    }

    @Test
    public void settingsLiveInTheJzSettingPreferences() throws Exception {
        SdkSettings settings = SdkSettings.getInstance();
        // -1 means no pay type has been recorded yet.
        assertEquals(-1, settings.getLastPayType());
        settings.setLastPayType(3);
        settings.setAgreeInProtocol(true);
        settings.addPushMsgId("a");
        settings.addPushMsgId("b");
        // Adding a duplicate id or an empty string leaves the list at "a,b".
        settings.addPushMsgId("a");
        settings.addPushMsgId("");

        SharedPreferences prefs = activity.getSharedPreferences("jz_setting", Context.MODE_PRIVATE);
        // jz_last_index holds the last pay type set above.
        assertEquals(3, prefs.getInt("jz_last_index", 0));
        assertTrue(prefs.getBoolean("IS_AGREE_IN_PROTOCOL", false));
        assertEquals("a,b", prefs.getString("jz_push_msg_id_list", ""));
        assertTrue(settings.containsPushMsgId("b"));
        assertFalse(settings.containsPushMsgId("c"));
    }

    @Test
    public void logOutputFollowsTheSwitchAndTheMarkerFiles() throws Exception {
        SdkLog.setDebugEnabled(false);
        ShadowLog.clear();
        SdkLog.logDebug("off");
        SdkLog.logStackTrace("Trace");
        assertTrue(ShadowLog.getLogsForTag("JzSdkUnion").isEmpty());

        // The jzDebug marker file turns on debug and error output with the switch still off; stack
        // traces need their own marker.
        FileUtils.createFile(SdkDirs.rootDir + "jzDebug", false);
        SdkLog.logDebug("on");
        SdkLog.logError("bad");
        assertEquals(2, ShadowLog.getLogsForTag("JzSdkUnion").size());
        assertTrue(ShadowLog.getLogsForTag("Trace").isEmpty());

        FileUtils.createFile(SdkDirs.rootDir + "jzStackTrace", false);
        SdkLog.logStackTrace("Trace");
        // With jzStackTrace present, the tag passed in gets a message holding stack frames.
        assertTrue(ShadowLog.getLogsForTag("Trace").get(0).msg.contains("\tat "));
    }

    @Test
    public void fileHelpersWorkOnRealFiles() throws Exception {
        String dir = activity.getFilesDir() + "/files/x";
        assertTrue(FileUtils.createDirs(dir + "/y", false));
        assertTrue(FileUtils.isDirectory(dir + "/y"));
        String file = dir + "/y/a.txt";
        assertTrue(FileUtils.createFile(file, false));
        // readFileToString drops the empty first line and joins lines with \r\n, so
        // "\nline1\nline2" reads back as "line1\r\nline2".
        FileUtils.writeStreamToFile(file, new ByteArrayInputStream("\nline1\nline2".getBytes("UTF-8")));
        assertTrue(FileUtils.isFile(file));
        assertEquals("line1\r\nline2", FileUtils.readFileToString(file).toString());
        // Reading a directory gives null.
        assertNull(FileUtils.readFileToString(dir));
        assertEquals(dir, FileUtils.getParentPath(dir + "/y"));

        // deleteFile removes a directory that still holds files.
        assertTrue(FileUtils.deleteFile(dir));
        assertFalse(new File(dir).exists());
    }
}
