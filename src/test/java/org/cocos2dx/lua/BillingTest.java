/*
 * Drives the Google Play purchase flow end to end. It uses the test's billing client, which lets a
 * test add products and pay the next purchase, and a loopback HTTP server that answers as the
 * order server. Each test buys, queries or consumes through GoogleActivity and GooglePlayUtils,
 * then reads the Lua replies with awaitLua and the posted forms with awaitPost. The server's URL
 * is put in the manifest meta-data as play_order_url, which NetworkInit reads, so every order
 * report lands in posts.
 */
package org.cocos2dx.lua;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.QuerySkuDetailsInterface;
import com.galtetec.googleplaysdk.utils.GooglePlayUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BillingTest extends GameTestCase {
    /**
     * Ids of the Lua functions that receive purchase success and failure.
     */
    private static final int OK = 1, FAIL = 2;
    private HttpServer server;
    private String serverUrl;
    /** Each form the loopback server received, with its path under "path". */
    private final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
    /**
     * The reply body for each request path. Paths not listed get ok.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private BillingClient store;

    @Before
    public void startStoreAndServer() throws Exception {
        // Clearing the static client makes getBillingClient build a new one, so no connection or
        // products carry over from an earlier test.
        GooglePlayUtils.billingClient = null; // a new process: a new store connection
        store = GooglePlayUtils.getBillingClient(activity);
        store.addProduct("p1");
        // Port 0 lets the system choose a free port, which is read back for serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            form.put("path", exchange.getRequestURI().getPath());
            // Splits the urlencoded body into fields and decodes each value. The limit of 2 keeps
            // any = that is inside a value.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(field[0], URLDecoder.decode(field[1], UTF_8));
            }
            // The form is queued before the reply is sent, so awaitPost sees it however the caller
            // handles the reply.
            posts.add(form);
            // The reply is chosen by path, and its length goes in the headers before the body is
            // written.
            byte[] reply = replies.getOrDefault(form.get("path"), "ok").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Changes the meta-data inside the package info the package manager hands out, so
        // NetworkInit builds its service on this server's URL.
        metaData().putString("play_order_url", serverUrl);
        // Registers both functions, so every test starts with empty queues for them.
        lua(OK);
        lua(FAIL);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Bundle metaData() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
    }

    private Map<String, String> awaitPost() throws InterruptedException {
        // Forms arrive on the server's own thread, so this waits up to 10 seconds for one.
        Map<String, String> post = posts.poll(10, TimeUnit.SECONDS);
        assertTrue("nothing was posted", post != null);
        return post;
    }

    /** Buys productId, paid, and returns the purchase JSON that Lua's success function got. */
    private JSONObject buyPaid(String productId) throws Exception {
        // Without this the next purchase fails, as the unpaid buy in buyAnswersLuaAndLogsTheOrder
        // shows with error code 1.
        store.payNextPurchase();
        GoogleActivity.buyForGooglePlay(productId, "order-1", 0, OK, FAIL);
        // Lua gets a JSON array of purchase JSON texts, and a single buy gives one entry.
        JSONArray result = new JSONArray(awaitLua(OK));
        assertEquals(1, result.length());
        return new JSONObject(result.getString(0));
    }

    @Test
    public void buyAnswersLuaAndLogsTheOrder() throws Exception {
        // An unpaid buy fails, and Lua's fail function gets a message starting with Error code: 1.
        GoogleActivity.buyForGooglePlay("p1", "order-1", 0, OK, FAIL);
        assertTrue(awaitLua(FAIL).startsWith("Error code: 1 "));

        JSONObject purchase = buyPaid("p1");
        assertEquals("p1", purchase.getString("productId"));
        // data and sign reach Lua URL-encoded, so they are decoded before parsing.
        JSONObject data = new JSONObject(URLDecoder.decode(purchase.getString("data"), UTF_8));
        assertEquals("order-1", data.getString("obfuscatedAccountId"));
        // The top-level orderId repeats the one inside data.
        assertEquals(data.getString("orderId"), purchase.getString("orderId"));
        assertFalse(URLDecoder.decode(purchase.getString("sign"), UTF_8).isEmpty());

        // Each purchase is reported to /order with type play, purchaseState 1, the decoded
        // purchase JSON as json, and the purchase token, not the order id, as orderId.
        Map<String, String> log = awaitPost();
        assertEquals("/order", log.get("path"));
        assertEquals("play", log.get("type"));
        assertEquals("1", log.get("purchaseState"));
        assertEquals(data.toString(), new JSONObject(log.get("json")).toString());
        assertEquals(data.getString("purchaseToken"), log.get("orderId"));
    }

    @Test
    public void buyWithPlayVerifyAcknowledgesOnce() throws Exception {
        // With play_verify set, the purchase is acknowledged, a second form of type verification
        // is posted, and the purchase JSON is kept in the galtetec preferences under SpKey.
        metaData().putBoolean("play_verify", true);
        JSONObject purchase = buyPaid("p1");
        // The two posts may arrive in either order, so they are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("play", "verification")),
                new HashSet<>(Arrays.asList(awaitPost().get("type"), awaitPost().get("type"))));
        assertEquals(URLDecoder.decode(purchase.getString("data"), UTF_8),
                activity.getSharedPreferences("galtetec", 0).getString(GooglePlayUtils.SpKey, null));

        Purchase owned = store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
        assertTrue(owned.isAcknowledged());
        List<Integer> codes = new ArrayList<>();
        // Acknowledging an already acknowledged purchase again calls only fail, with code 18.
        GooglePlayUtils.handleacknowledgePurchase(owned, new PlayInterface() {
            public void fail(int responseCode, String debugMessage) {
                codes.add(responseCode);
            }

            public void succ(Purchase purchase) {
                codes.add(0);
            }

            public void succNotVerified(Purchase purchase) {
                codes.add(0);
            }
        });
        assertEquals(Arrays.asList(18), codes);
        // The failed verification is still reported, with purchaseState 0.
        Map<String, String> log = awaitPost();
        assertEquals("verification", log.get("type"));
        assertEquals("0", log.get("purchaseState"));
    }

    @Test
    public void buyFailsForUnknownProductAndWithoutBilling() throws Exception {
        // p2 was never added to the store, so buying it fails with error code 1, like an unpaid
        // buy.
        GoogleActivity.buyForGooglePlay("p2", "order-1", 0, OK, FAIL);
        assertTrue(awaitLua(FAIL).startsWith("Error code: 1 "));

        // Once the activity is destroyed, a buy reports to Lua that billing init failed.
        controller.pause().stop().destroy();
        GoogleActivity.buyForGooglePlay("p1", "order-1", 0, OK, FAIL);
        assertEquals("In-app Billing init failed.", awaitLua(FAIL));
    }

    @Test
    public void getPayInfoListsOwnedPurchases() throws Exception {
        GoogleActivity.getPayInfo("", 3);
        // Function 3 is registered after getPayInfo and still gets the reply, since the reply is
        // delivered only when awaitLua runs the main looper. With nothing owned, Lua gets an empty
        // string rather than an empty JSON array.
        assertEquals("", awaitLua(lua(3)));

        JSONObject purchase = buyPaid("p1");
        GoogleActivity.getPayInfo("", 3);
        JSONArray owned = new JSONArray(awaitLua(3));
        assertEquals(1, owned.length());
        // The owned purchase listed equals what the buy gave Lua.
        assertEquals(purchase.toString(), new JSONObject(owned.getString(0)).toString());
    }

    @Test
    public void payFinishConsumesKeptPurchases() throws Exception {
        buyPaid("p1");
        // The buy's own order report is taken first, so the next post is the consumption one.
        assertEquals("play", awaitPost().get("type"));

        // payFinish consumes the kept purchase and gives Lua its product id.
        GoogleActivity.payFinish(OK, FAIL);
        assertEquals("p1", awaitLua(OK));
        Map<String, String> log = awaitPost();
        assertEquals("consumption", log.get("type"));
        assertEquals("1", log.get("purchaseState"));

        GoogleActivity.payFinish(OK, FAIL); // consumed already: the store no longer knows it
        assertEquals("p1", awaitLua(FAIL));
        // The failed consumption is still reported, with purchaseState 0.
        assertEquals("0", awaitPost().get("purchaseState"));
    }

    @Test
    public void verifyDeveloperPayloadTrustsOnlySuccessOne() throws Exception {
        buyPaid("p1");
        Purchase purchase = store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
        // Drains the buy's order post, so the next post is the verification request.
        awaitPost();
        // Only a JSON reply with success 1 counts as verified. A reply with success 0 and a reply
        // that is not JSON both give false.
        replies.put("/yes", "{\"success\":1}");
        replies.put("/no", "{\"success\":0}");
        replies.put("/html", "<html></html>");

        GoogleActivity.SetPayCompleteCallBackUrl(serverUrl + "yes");
        assertTrue(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
        Map<String, String> post = awaitPost();
        // The callback URL gets the purchase's original JSON as contentData, its signature as
        // sign, and tag 1.
        assertEquals(purchase.getOriginalJson(), post.get("contentData"));
        assertEquals(purchase.getSignature(), post.get("sign"));
        assertEquals("1", post.get("tag"));

        GoogleActivity.SetPayCompleteCallBackUrl(serverUrl + "no");
        assertFalse(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
        GoogleActivity.SetPayCompleteCallBackUrl(serverUrl + "html");
        assertFalse(GoogleActivity.gpbHelper.VerifyDeveloperPayload(purchase));
    }

    @Test
    public void querySkuDetailsThenEndConnection() throws Exception {
        List<String> results = new ArrayList<>();
        QuerySkuDetailsInterface query = new QuerySkuDetailsInterface() {
            public void succ(List<SkuDetails> skuDetailsList) {
                for (SkuDetails details : skuDetailsList) {
                    results.add(details.getSku());
                }
            }

            public void fail(int responseCode, String debugMessage) {
                results.add("fail " + responseCode);
            }
        };
        // A query for p1 and p2 succeeds with just p1. A query for p2 alone fails with code 1.
        GooglePlayUtils.querySkuDetails(Arrays.asList("p1", "p2"), query, activity, GooglePlayUtils.INAPP);
        GooglePlayUtils.querySkuDetails(Arrays.asList("p2"), query, activity, GooglePlayUtils.INAPP);
        assertEquals(Arrays.asList("p1", "fail 1"), results);

        // After onDeta the client is disconnected, so consumption fails at once with not
        // connected, the third entry in results.
        GooglePlayUtils.onDeta();
        GooglePlayUtils.consumption("token", new ConsumptionInterface() {
            public void successful() {
                results.add("consumed");
            }

            public void onError(String debugMessage) {
                results.add(debugMessage);
            }
        });
        assertEquals("not connected", results.get(2));

        store = GooglePlayUtils.getBillingClient(activity); // a purchase after onDeta connects anew
        store.addProduct("p1");
        assertEquals("p1", buyPaid("p1").getString("productId"));
    }
}
