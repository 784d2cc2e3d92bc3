/*
 * Drives PushManager's public calls under Robolectric against the push server that AppHarness
 * starts, then checks what that server recorded for this device's client. Work that PushManager
 * hands to TaskExecutor is waited for with drain before anything is asserted; the uploadAppList
 * and queryInfo checks come right after those calls return. Several tests count the requests of
 * one kind before and after a repeat call, to show that a value already sent goes out only once
 * within the hour. The server, the preferences and the files on the device outlive each test, so
 * every test builds its own values with unique.
 */
package com.zenrofen.push.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mpz.AppHarness;
import com.zenrofen.push.util.AppUtils;
import com.zenrofen.push.util.SharedPrefs;
import com.zenrofen.push.util.StorageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.PushServer;

/**
 * The push client's jobs, each called as an app calls PushManager, against the push server
 * stand-in. The server stand-in lives for the process, so each test sends values of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private Context context;
    /**
     * The push server's record for this device's client id; tests read its requests, alias, tags,
     * statis and other fields to see what PushManager actually sent.
     */
    private PushServer.Client client;

    /**
     * Runs once for the whole class, so the servers and everything they record carry over from one
     * test to the next.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServer();
        AppHarness.startPushServer();
    }

    @Before
    public void device() {
        context = AppHarness.app();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Looked up after the device id has been written, using the id that AppUtils.getClientId
        // gives for this context.
        client = AppHarness.pushServer.client(AppUtils.getClientId(context));
    }

    /** Waits until the tasks queued so far, and those they queue, have run. */
    private static void drain() throws Exception {
        // Each round queues a latch task behind whatever is already queued, and the second round
        // also covers tasks that were queued while the first round ran; this holds only if
        // TaskExecutor runs tasks in the order they are queued.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.execute(done::countDown);
            // A round that has not run within 10 seconds fails the test instead of letting it
            // hang.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    private static String unique(String name) {
        // For example, unique("player-") gives "player-" followed by the current nanosecond count,
        // which no earlier test in the same process can have used.
        return name + System.nanoTime();
    }

    private int sent(String kind) {
        // Counts every request of this kind the client has made since the server started; tests
        // compare two such counts, so only the difference matters.
        return Collections.frequency(client.requests, kind);
    }

    private String installApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = unique("com.example.app");
        // Robolectric's shadow package manager adds a package with a fresh name, so the
        // installed-app list differs from any list sent before.
        shadowOf(context.getPackageManager()).installPackage(app);
        return app.packageName;
    }

    @Test
    public void setAliasSendsANewAliasAndTheSameOneNotAgainWithinTheHour() throws Exception {
        String alias = unique("player-");
        PushManager.setAlias(context, alias);
        drain();
        assertEquals(alias, client.alias);
        int sent = sent("alias");
        // Lets the clock move on a little, still well within the hour, before the same alias is
        // set again.
        Thread.sleep(2);
        PushManager.setAlias(context, alias);
        drain();
        // An unchanged count means the repeat call sent no alias request.
        assertEquals(sent, sent("alias"));
    }

    @Test
    public void setTagsSubscribesOnceWithinTheHourAndUnsubscribes() throws Exception {
        String news = unique("news-"), sport = unique("sport-");
        PushManager.setTags(context, true, news, sport);
        drain();
        assertTrue(client.tags.containsAll(Arrays.asList(news, sport)));
        int sent = sent("tag");
        Thread.sleep(2);
        PushManager.setTags(context, true, news, sport);
        drain();
        assertEquals(sent, sent("tag"));
        // Unsubscribing names only news, so sport must stay subscribed.
        PushManager.setTags(context, false, news);
        drain();
        assertFalse(client.tags.contains(news));
        assertTrue(client.tags.contains(sport));
    }

    @Test
    public void addTagsSubscribes() throws Exception {
        String tag = unique("vip-");
        PushManager.addTags(context, tag);
        drain();
        assertTrue(client.tags.contains(tag));
    }

    @Test
    public void aSubscriptionThatFailedIsRetriedOnStart() throws Exception {
        String tag = unique("event-");
        // For this block push.server points at port 1 on the loopback address, so the subscription
        // request cannot reach the push server.
        AppHarness.withServer("push.server", "http://127.0.0.1:1", () -> {
            PushManager.setTags(context, true, tag);
            drain();
        });
        assertFalse(client.tags.contains(tag));
        // Without the failing address override, the start upload must send the tag that did not go
        // through earlier.
        PushManager.uploadOnStart(context);
        drain();
        assertTrue(client.tags.contains(tag));
    }

    @Test
    public void uploadStatisSendsWhenAskedOrDueAndNotAgainWithinTheHour() throws Exception {
        // Uploads if one is due, so that by the next non-forced call an upload has taken place
        // within the hour, whichever test ran first.
        PushManager.uploadStatis(context, false);
        drain();
        Thread.sleep(2);
        String reconnects = unique("");
        // The reconnect figure is read from this preference; a fresh string of digits tells this
        // test's upload apart from earlier ones.
        SharedPrefs.put("mpush_shared_line_error", reconnects);
        PushManager.uploadStatis(context, false);
        drain();
        // Either nothing has been sent yet, or the last upload still carries an older reconnect
        // value, so the non-forced call did not send.
        assertTrue(client.statis.isEmpty() || !reconnects.equals(client.statis.get(client.statis.size() - 1).get("reconnect")));
        // Passing true sends even within the hour.
        PushManager.uploadStatis(context, true);
        drain();
        Map<String, String> statis = client.statis.get(client.statis.size() - 1);
        assertEquals(reconnects, statis.get("reconnect"));
        // Joined into one string so that a single assertion checks the app key and the SDK version
        // together.
        assertEquals("mpz-push-key|1.7.5", statis.get("app") + "|" + statis.get("sdkver"));
    }

    @Test
    public void uploadDeviceStatisSendsTheDeviceOnce() throws Exception {
        int sent = client.deviceStatis.size();
        PushManager.uploadDeviceStatis(context);
        drain();
        PushManager.uploadDeviceStatis(context);
        drain();
        // Two calls add exactly one device record.
        assertEquals(sent + 1, client.deviceStatis.size());
        Map<String, String> device = client.deviceStatis.get(sent);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        assertEquals("android", device.get("os"));
        assertEquals(Build.BRAND + "@" + Build.MODEL, device.get("brand"));
        // The screen is sent as width*height in pixels, read from the same display metrics.
        assertEquals(screen.widthPixels + "*" + screen.heightPixels, device.get("screen"));
    }

    @Test
    public void uploadAppListSendsTheListWhenItChanges() throws Exception {
        String app = installApp();
        // No drain follows: the assertion right after needs the list to have been sent before
        // uploadAppList returns.
        PushManager.uploadAppList(context);
        assertTrue(client.apps.contains(app));
        int sent = sent("apps");
        // The list is unchanged since the last upload, so no apps request is expected.
        PushManager.uploadAppList(context);
        assertEquals(sent, sent("apps"));
    }

    @Test
    public void uploadOnStartSendsNothingOfflineAndTheStartReportsOnline() throws Exception {
        String app = installApp();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case: the start upload must send nothing.
        shadowOf(network).setActiveNetworkInfo(null);
        PushManager.uploadOnStart(context);
        drain();
        assertFalse(client.apps.contains(app));
        // A connected Wi-Fi network brings the device back online, and the same start upload must
        // now send the app list.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PushManager.uploadOnStart(context);
        drain();
        assertTrue(client.apps.contains(app));
    }

    /** The push service leaves the opened messages' ids in the file that the client reads. */
    @Test
    public void reportMessageReadSendsTheIdsThePushServiceLeftOnce() throws Exception {
        String first = unique("msg-"), second = unique("msg-");
        File opened = new File(Environment.getExternalStorageDirectory(), "Download/mpush/mpush_open_id");
        opened.getParentFile().mkdirs();
        // The ids are joined with "&", in the form the client expects to read from this file.
        Files.write(opened.toPath(), (first + "&" + second).getBytes("UTF-8"));
        PushManager.reportMessageRead(context);
        drain();
        assertTrue(client.read.containsAll(Arrays.asList(first, second)));
        // The file is deleted once it has been read, so the same ids are not reported a second
        // time.
        assertFalse(opened.exists());
    }

    @Test
    public void setIgnoreTurnsTheFlagOnAndOff() throws Exception {
        PushManager.setIgnore(context, true);
        drain();
        assertTrue(client.ignore);
        PushManager.setIgnore(context, false);
        drain();
        assertFalse(client.ignore);
    }

    @Test
    public void setCustomViewsReportsTheScreensAndRefusesAnEmptyMap() throws Exception {
        Map<String, Class<?>> views = new HashMap<>();
        String screen = unique("home-");
        views.put(screen, MainActivity.class);
        PushManager.setCustomViews(context, views);
        drain();
        assertTrue(client.screens.contains(screen));
        // The screen map is also stored locally under mpush_act as JSON, each screen name mapped
        // to its activity's class name.
        assertEquals(new JSONObject().put(screen, MainActivity.class.getName()).toString(), StorageUtils.read("mpush_act"));
        int sent = sent("screen");
        // An empty map is refused: no screen request may go out.
        PushManager.setCustomViews(context, new HashMap<String, Class<?>>());
        drain();
        assertEquals(sent, sent("screen"));
    }

    @Test
    public void queryInfoGivesBackWhatTheServerHolds() throws Exception {
        String alias = unique("player-");
        PushManager.setAlias(context, alias);
        PushManager.addTags(context, unique("vip-"));
        PushManager.setIgnore(context, true);
        drain();
        // queryInfo returns its result directly, so no drain is needed after it.
        QueryResult result = PushManager.queryInfo(context);
        assertTrue(result.success);
        assertEquals(alias, result.alias);
        // The tags come back as a list in the same order the server holds them.
        assertEquals(new ArrayList<>(client.tags), result.tags);
        assertTrue(result.ignore);
    }
}
