/*
 * Runs the app's start against the stub backend and checks what it sends to the page and saves to
 * its files. It covers trying the saved servers in order, registering and then logging in with
 * stored tokens, fetching new API keys after the backend forgets them, activation codes, and blank
 * registration. The tests read PageRecorder.calls for the javascript calls in order, and
 * backend.requests for what the app posted.
 */
package com.quarilor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;

import stub.PageRecorder;

/** Connecting, keys and login, key refresh, token activation, blank registration. */
public class StartTest extends AppTestBase {

    @Test
    public void connectsToTheFirstLiveServerAndSavesItsList() throws Exception {
        // The first server is unreachable, so its attempt (0) is followed by attempt 1, which
        // succeeds.
        saveServers(deadAddress(), backend.base, backend.base, backend.base, backend.base);
        login();
        assertEquals("oPage.showAttempt(0)", PageRecorder.calls.get(0));
        assertEquals("oPage.showAttempt(1)", PageRecorder.calls.get(1));
        // The saved list is the refreshIPs reply: five addresses plus a trailing "0".
        String list = String.join(", ", backend.base, backend.base, backend.base, backend.base, backend.base, "0");
        assertEquals(list, new FileHandler(Common.fileIPs, context).read());
        assertEquals("yes, yes, yes, yes, yes", new FileHandler(Common.fileIPStatus, context).read());
    }

    @Test
    public void skipsServersMarkedNo() throws Exception {
        new FileHandler(Common.fileIPs, context).write(deadAddress() + ", " + backend.base + ", 0, 0, 0, 0");
        // Servers whose status is "no" are not tried, so the first attempt shown is index 1.
        new FileHandler(Common.fileIPStatus, context).write("no, yes, yes, yes, yes");
        login();
        assertEquals("oPage.showAttempt(1)", PageRecorder.calls.get(0));
    }

    @Test
    public void showsAConnectionErrorWhenAllFail() throws Exception {
        String dead = deadAddress();
        saveServers(dead, dead, dead, dead, dead);
        // With the fifth server marked "no", only attempts 0 to 3 are made before the connection
        // error, and the status file is then reset to all "yes".
        new FileHandler(Common.fileIPStatus, context).write("yes, yes, yes, yes, no");
        launch();
        waitFor("oPage.showConnectionError(");
        assertEquals("oPage.showAttempt(3)", PageRecorder.calls.get(3));
        assertEquals("yes, yes, yes, yes, yes", new FileHandler(Common.fileIPStatus, context).read());
    }

    @Test
    public void registersANewDeviceThenLogsInWithItsStoredTokens() throws Exception {
        login();
        JSONObject first = new JSONObject(page().getDevice());
        JSONObject registered = backend.requests("checkNewDevice").get(0);
        assertEquals(Common.getMac(context), registered.getString("macAddress"));
        assertEquals("qtv-test-0001", registered.getString("serialNumber"));
        assertEquals("stub-banner-unit", Common.BannerAdID);
        assertEquals("stub-interstitial-unit", Common.InterstitialAdID);
        assertEquals(backend.base + "/media/vast.xml", Common.adTagURL);
        assertTrue(((ViewGroup) activity.findViewById(R.id.adPlace)).getChildAt(0) instanceof AdView);
        // The device JSON handed to the page carries no "keys" object, even though the backend
        // reply includes one.
        assertFalse(first.has("keys"));

        PageRecorder.calls.clear();
        login();
        // The second start logs in with checkTokens, using the token stored by the first. The
        // backend finds the same device, so the BoxID matches.
        JSONObject again = backend.requests("checkTokens").get(0);
        assertEquals(new FileHandler("mfksystem", context).read(), again.getString("token"));
        assertEquals(first.getJSONObject("devicebox").getInt("BoxID"),
                new JSONObject(page().getDevice()).getJSONObject("devicebox").getInt("BoxID"));
    }

    @Test
    public void fetchesNewKeysWhenTheServerNoLongerKnowsThem() {
        login();
        String oldKey = Common.pk;
        // Once the keys are forgotten, the next authAndroid call is refused with "Could not
        // connect". The app then asks getKeys a second time, and the failed call reaches onE.
        backend.forgetKeys();
        page().jsonCall("?f=getStreamURL&content_ID=101", "onS", "onE");
        waitUntil(() -> backend.requests("getKeys").size() == 2 && !Common.pk.isEmpty());
        assertNotEquals(oldKey, Common.pk);
        assertTrue(waitFor("onE(").contains("Could not connect"));

        PageRecorder.calls.clear();
        page().jsonCall("?f=getStreamURL&content_ID=101", "onS", "onE");
        // The retried call uses the new key and gets the catalogue URL for content 101.
        assertTrue(waitFor("onS(").contains("live.m3u8"));
    }

    @Test
    public void activatesAGoodCodeAndRefusesABadOne() throws Exception {
        login();
        // The code "000000" is not among the backend's activation codes.
        page().useToken("000000");
        assertEquals("onTokenError({\"Message\":\"Invalid token\"})", waitFor("onTokenError("));

        PageRecorder.calls.clear();
        page().useToken("482913");
        JSONObject device = new JSONObject(waitFor("onAuthResult(").replaceAll("^onAuthResult\\((.*)\\)$", "$1"));
        // The backend reports HardwareID as the registered serial, so QTV-000417 shows the device
        // was registered with the code's serial. The code's MAC and serial are also stored in
        // their files.
        assertEquals("QTV-000417", device.getJSONObject("devicebox").getString("HardwareID"));
        assertEquals("00163e5a7b01", new FileHandler("mfmacsystem", context).read());
        assertEquals("QTV-000417", new FileHandler("mfserialsystem", context).read());
    }

    @Test
    public void registersABlankDevice() throws Exception {
        login();
        PageRecorder.calls.clear();
        page().getEmptyDeviceObject();
        waitFor("onAuthResult(");
        // With empty MAC and serial and AndroidAuthON on, the backend replies with BoxID -1. This
        // is the second checkNewDevice request, after the one made at login.
        assertEquals(-1, new JSONObject(page().getDevice()).getJSONObject("devicebox").getInt("BoxID"));
        JSONObject blank = backend.requests("checkNewDevice").get(1);
        assertEquals("", blank.getString("macAddress"));
        assertNull(last("onTokenError("));
    }
}
