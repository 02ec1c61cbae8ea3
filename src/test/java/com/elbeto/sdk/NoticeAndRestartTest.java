/*
 * Tests for server notices shown as dialogs and for restarting the app. message builds a notice
 * with a given type, id, title and force flag around fixed update fields; after
 * initAndWaitForNotices, the test advances Robolectric's main looper to reveal the dialogs in
 * turn. Shown ids are kept in SdkSettings, so a second init repeats only forced messages.
 */
package com.elbeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elbeto.sdk.core.app.AppPaths;
import com.elbeto.sdk.core.base.SdkCore;
import com.elbeto.sdk.remote.NoticeApi;
import com.elbeto.sdk.util.FileStoreHolder;
import com.elbeto.sdk.util.SdkSettings;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class NoticeAndRestartTest extends SdkTestBase {

    private static JSONObject message(String type, String id, String title, int isForce) throws Exception {
        JSONObject data = new JSONObject("{\"time\":1,\"showtype\":1,\"name\":\"game\",\"filesize\":10,"
                + "\"filehash\":\"h\",\"versioncode\":\"2\",\"versionname\":\"2.0\",\"packagename\":\"com.game\","
                + "\"downloadurl\":\"http://127.0.0.1/game.apk\",\"icon\":\"\",\"acttype\":1}");
        data.put("msgtype", type);
        data.put("msgid", id);
        data.put("title", title);
        // The content is the title followed by 内容, which text() reads back as title:content.
        data.put("content", title + "内容");
        data.put("isforce", isForce);
        return data;
    }

    /**
     * Inits the SDK again and runs the main looper past the 6 s at which the last message shows.
     */
    private void initAndWaitForNotices() throws Exception {
        SdkCore.init(APP_ID, server.getUrl(), this, this, this);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Polls real time until init has scheduled work on the main looper, giving up after 10 s;
        // the extra 200 ms lets work still in flight reach the looper.
        while (looper.getNextScheduledTaskTime().isZero() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
    }

    private static String text(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle() + ":" + shadowOf((AlertDialog) dialog).getMessage();
    }

    @Test
    public void serverNoticesShowAsDialogsOnce() throws Exception {
        server.addNotice(message("1", "n1", "公告", 0));
        server.addNotice(message("2", "u1", "升级", 0));
        server.addNotice(message("3", "f1", "强更", 1));
        initAndWaitForNotices();

        // At 5 s only the type 2 update has shown, ahead of the type 1 notice that was added
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(1, shown.size());
        assertEquals("升级:升级内容", text(shown.get(0)));
        ((AlertDialog) shown.get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the download url and closes the dialog.
        assertEquals("http://127.0.0.1/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shown.get(0).isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second brings the type 1 notice and the forced type 3 message.
        assertEquals(3, shown.size());
        assertEquals("公告:公告内容", text(shown.get(1)));
        AlertDialog forced = (AlertDialog) shown.get(2);
        assertEquals("强更:强更内容", text(forced));
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A forced dialog stays open after its button is pressed and cannot be cancelled.
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        // Ids are recorded in the order their dialogs appeared.
        assertEquals("u1,n1,f1", SdkSettings.getInstance().getPushMsgIdList());

        initAndWaitForNotices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After a second init only the forced message shows again; the recorded ids keep the other
        // two hidden.
        assertEquals(4, shown.size());
        assertEquals("强更:强更内容", text(shown.get(3)));
    }

    @Test
    public void badMessageKeepsWhatWasReadBefore() throws Exception {
        server.addNotice(message("1", "n1", "公告", 0));
        JSONObject update = message("2", "u1", "升级", 0);
        update.remove("filehash");
        server.addNotice(update);

        NoticeApi.NoticeResult result = new NoticeApi().fetchNotice();
        assertTrue(result.isSuccess());
        assertNotNull(result.notice);
        // Removing filehash leaves update null, while the notice is kept and the result still
        // counts as a success.
        assertNull(result.update);
    }

    @Test
    public void restartClearsTheCacheAndRelaunchesTheGame() throws Exception {
        FileStoreHolder.getInstance().put("token", "abc");
        // The stored token gives the cache folder something to delete.
        assertTrue(new File(AppPaths.cacheDir).list().length > 0);

        ComponentName launcher = new ComponentName(activity.getPackageName(), "com.game.MainActivity");
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers com.game.MainActivity as a MAIN/LAUNCHER activity so that restart has
        // something to launch.
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);

        SdkCore.restart(RuntimeEnvironment.getApplication());
        // restart deletes the whole cache folder and starts the launcher activity from the
        // application.
        assertFalse(new File(AppPaths.cacheDir).exists());
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
