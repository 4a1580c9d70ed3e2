/*
 * Tests the top-up screen through the RequestScreens helpers. topUp picks GP and prepaid, then
 * submits a number, an amount and a PIN. The outcome is checked under recharge and history and
 * against the stored balance. One test runs a local HttpServer that records request bodies, which
 * checks the admin push and shows the top-up still completes after the server stops.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;

import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Constants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopupActivityTest extends RequestScreens {
    /**
     * Read when each test instance is built, so the value from before the test can be put back.
     */
    private final String endpoint = System.getProperty(Constants.PUSH_URL_PROPERTY);

    @After
    public void restoreEndpoint() {
        // Clears the property if it had no value before, otherwise restores the earlier value.
        if (endpoint == null) System.clearProperty(Constants.PUSH_URL_PROPERTY);
        else System.setProperty(Constants.PUSH_URL_PROPERTY, endpoint);
    }

    private void topUp(TopupActivity activity, String amount, String pin) {
        // The operator and the type are chosen before the form is submitted.
        activity.opGp.performClick();
        activity.prepaid.performClick();
        submit(activity, R.id.numberEt, "01722222222", R.id.amountEt, amount, R.id.pinEt, pin);
    }

    @Test
    public void topUpNotifiesAdminAndCompletesWhenThePushFails() throws Exception {
        signIn(100);
        Fixtures.put(Constants.FIREBASE_TOKEN_DB + "/token", "admin-token");
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the push URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(Constants.PUSH_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        MainActivity main = dashboard();
        main.findViewById(R.id.topUpLay).performClick();
        TopupActivity activity = (TopupActivity) started(main);
        topUp(activity, "20", Fixtures.PIN);
        server.stop(0);
        // Balance 100 minus 20 leaves 80, and the request names operator GP.
        assertEquals("GP", succeeded(activity, "recharge", 80, "TopUp").child("operatorName").getValue(String.class));
        // The first recorded body must be JSON addressed to the stored admin token.
        JSONObject message = new JSONObject(received.get(0));
        assertEquals("admin-token", message.getString("to"));
        message = message.getJSONObject("notification");
        assertEquals("TopUp Order", message.getString("title"));
        assertEquals("You have received a new topup oder. ", message.getString("body"));

        // The server is stopped by now, yet the top-up succeeds (50 left) and no second body
        // arrives.
        topUp(activity, "30", Fixtures.PIN);
        succeeded(activity, "recharge", 50, "TopUp");
        assertEquals(1, received.size());
    }

    @Test
    public void topUpIsPaidFromTheStoredBalanceOrNotAtAll() {
        signIn(100);
        TopupActivity activity = open(TopupActivity.class, 100, null);
        refuseDebits();
        topUp(activity, "20", Fixtures.PIN);
        refused("TopUp Failed...", "recharge", 100);
        // With writes allowed again, 150 minus 20 leaves 130.
        credit(150);
        topUp(activity, "20", Fixtures.PIN);
        succeeded(activity, "recharge", 130, "TopUp");
    }

    @Test
    public void wrongPinAndLowBalanceWriteNothing() {
        signIn(30);
        TopupActivity activity = open(TopupActivity.class, 30, null);
        topUp(activity, "20", "9999");
        assertEquals("ভুল পিন...", error(activity, R.id.pinEt));
        // An amount of 40 exceeds the balance of 30.
        topUp(activity, "40", Fixtures.PIN);
        assertEquals("Insufficient balance for the Recharge.", ShadowToast.getTextOfLatestToast());
        nothingWritten("recharge", 30);
    }
}
