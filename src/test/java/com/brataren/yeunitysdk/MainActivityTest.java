package com.brataren.yeunitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.utils.phal.PhalApiClient;

import com.peltevan.mpz.AppHarness;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** The game bridge's jobs, each from the app's start, against the YeSDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServer();
    }

    private static MainActivity game() throws Exception {
        return (MainActivity) AppHarness.start(new Intent("YeSDK.MAIN"));
    }

    /** Messages sent to Unity from the given mark on. */
    private static List<String> sentSince(int mark) {
        // The returned list is a view backed by UnityPlayer's list, and a mark larger than its
        // size throws.
        List<String> all = UnityPlayer.getMessages();
        return all.subList(mark, all.size());
    }

    @Test
    public void appStartsThroughTheSplashAndInitAppFillsInitInfo() throws Exception {
        Intent handedOver = AppHarness.launch();
        assertTrue(AppHarness.start(handedOver) instanceof MainActivity);
        assertEquals(200, YeSDK.getInstance().getInitInfo().getErrorCode());
        assertTrue(YeSDK.getInstance().getInitInfo().getInitUnique().length() > 0);
        assertEquals(AppHarness.serverUrl.replace("/v2/", "/notify"), YeSDK.getInstance().getInitInfo().getNotifyUri());
    }

    @Test
    public void initSendsInitSuccess() throws Exception {
        int mark = UnityPlayer.getMessages().size();
        AppHarness.game().YeSDKInit();
        assertEquals("init_success", AppHarness.unity(mark, "init_"));
    }

    /** A passport that can't be reached, and a host that answers 200 without JSON's code (the YeSDK stand-in). */
    @Test
    public void initThatCannotReachThePassportFailsOnce() throws Exception {
        for (String host : new String[]{"http://127.0.0.1:1", AppHarness.serverUrl}) {
            AppHarness.withServer("mtsdk.passport.server", host, () -> {
                int mark = UnityPlayer.getMessages().size();
                AppHarness.game().YeSDKInit();
                assertEquals("init_fail", AppHarness.unity(mark, "init_"));
                AppHarness.until(() -> true);
                // Exactly one message since the mark, so a failed init is reported once and not
                // again.
                assertEquals("[init_fail]", sentSince(mark).toString());
            });
        }
    }

    @Test
    public void payCarriesTheGamesOrderToTheServer() throws Exception {
        // The argument is split on '+' into product, game order id and notify URL, and the URL's
        // '?', '&' and '=' must reach the server unchanged.
        game().YeSDKPay("sku1+order-42+http://game.example/cb?a=1&b=2");
        List<Map<String, String>> orders = AppHarness.server.getOrders();
        Map<String, String> order = orders.get(orders.size() - 1);
        assertEquals("sku1", order.get("productId"));
        assertEquals("order-42", order.get("gameOrderId"));
        assertEquals("http://game.example/cb?a=1&b=2", order.get("gameNotifyUrl"));
        assertEquals(YeSDK.getInstance().getInitInfo().getInitUnique(), order.get("initUnique"));
    }

    @Test
    public void payThatUnityCallsFromItsOwnThreadRunsOnTheUiThread() throws Exception {
        final MainActivity game = game();
        final Thread[] ranOn = new Thread[1];
        YeSDK.getInstance().setYeSDKCallback((action, status, message) -> ranOn[0] = Thread.currentThread());
        // Calling pay from another thread stands in for Unity's own thread; after join, until runs
        // the main looper until the callback has run.
        Thread unity = new Thread(() -> game.YeSDKPay("no-such-sku+order-45+http://game.example/cb"));
        unity.start();
        unity.join();
        AppHarness.until(() -> ranOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void aGameThatTurnsDebugOffGetsNoSdkDebugLog() throws Exception {
        MainActivity game = game();
        // YeSDK is a singleton shared by every test, so the finally block turns debug back on.
        YeSDK.getInstance().setDebug(false);
        try {
            ShadowLog.clear();
            game.YeSDKPay("no-such-sku+order-46+http://game.example/cb");
            // No log with the YeSDK tag may be at DEBUG level; the message is shown on failure.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YeSDK")) assertTrue(item.msg, item.type != Log.DEBUG);
        } finally {
            YeSDK.getInstance().setDebug(true);
        }
    }

    @Test
    public void payForAnOrderTheServerRefusesFailsWithItsCode() throws Exception {
        int mark = UnityPlayer.getMessages().size();
        game().YeSDKPay("no-such-sku+order-43+http://game.example/cb");
        // The first message after the mark has the form "pay_fail+{json}", and the JSON after the
        // prefix holds the server's code.
        JSONObject payInfo = new JSONObject(sentSince(mark).get(0).substring("pay_fail+".length()));
        assertEquals(404, payInfo.getInt("errorCode"));
        assertTrue(payInfo.isNull("yesdkOrderId"));
    }

    @Test
    public void exitReachesTheChannelWhichClosesTheGame() throws Exception {
        MainActivity game = game();
        game.YeSDKExit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void orderCheckAsksTheServerThenTellsUnity() throws Exception {
        final MainActivity game = game();
        game.YeSDKPay("sku1+order-44+http://game.example/cb");
        List<Map<String, String>> orders = AppHarness.server.getOrders();
        // A thread-safe list because the callback may run off the test's thread.
        final List<String> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        YeSDK.getInstance().setYeSDKCallback((action, status, message) -> {
            results.add(action + "/" + status + "/" + message);
            // Forwarding to the game is what sends the message to Unity checked below.
            game.callback(action, status, message);
        });
        int mark = UnityPlayer.getMessages().size();
        YeSDK.getInstance().orderCheck(orders.get(orders.size() - 1).get("yesdkOrderId"));
        // Polls in real time for up to 5 s without running the main looper.
        for (int waited = 0; sentSince(mark).isEmpty() && waited < 5000; waited += 50) Thread.sleep(50);
        assertEquals("[ordercheck]", sentSince(mark).toString());
        // A limit of 3 keeps any '/' inside the JSON message in the third part.
        String[] result = results.get(0).split("/", 3);
        assertEquals("14/1", result[0] + "/" + result[1]);
        assertEquals("unpaid", new JSONObject(result[2]).getJSONObject("onlineConfig").getString("yesdkOrderStatus"));
    }

    @Test
    public void aServerThatDoesNotAnswerReadsAsTimeout() {
        // Nothing answers on loopback port 1, and the client reports that as ret 408.
        assertEquals(408, PhalApiClient.create().withHost("http://127.0.0.1:1/v2/").withService("YeSDK.InitApp").request().getRet());
    }
}
