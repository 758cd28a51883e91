/*
 * Each case starts the app through AppTestBase and calls JSInterface or GLPlayer methods as the
 * page's script would. It then checks their return values, the page calls recorded by
 * PageRecorder, or the banner view.
 */
package com.quarilor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The page's server calls, sessions, cookies, helpers and banner. */
public class PageBridgeTest extends AppTestBase {

    @Test
    public void pageServerCallAnswersItsSuccessCallback() {
        login();
        page().jsonCall("?f=getStreamURL&content_ID=202", "onList", "onFail");
        assertEquals("onList({\"resp\":\"" + backend.base.replace("/", "\\/") + "\\/media\\/vod.m3u8\"})", waitFor("onList("));
        assertNull(last("onFail("));
    }

    @Test
    public void sessionValuesAreSetReadAndDeleted() {
        launch();
        page().setSess("lang", "en");
        page().setSess("lang", "fr");
        assertEquals("fr", page().getSess("lang"));
        page().delSess("lang");
        assertEquals("", page().getSess("lang"));
    }

    @Test
    public void cookiesLiveInPrivateFilesAndNamesWithSlashesAreRefused() {
        launch();
        page().setCoo("user", "a\nb");
        page().setCoo("last", "x");
        // getCoo joins the stored lines, so a\nb reads as ab, while getCooText keeps every line
        // with its newline, giving a\nb\n.
        assertEquals("ab", page().getCoo("user"));
        assertEquals("a\nb\n", page().getCooText("user"));
        page().delCoo("user");
        assertEquals("", page().getCoo("user"));

        page().setCoo("../mfksystem", "stolen");
        // A name with a path part reads back as null, unlike the empty string of a deleted cookie,
        // showing the set was refused.
        assertNull(page().getCoo("../mfksystem"));

        page().delCooAll();
        assertEquals("", page().getCoo("last"));
    }

    @Test
    public void pageHelpersAnswer() throws Exception {
        login();
        // The image root is the stub backend's base, as saved in the server list, followed by
        // /web.
        assertEquals(backend.base + "/web", page().getImgRoot());
        assertEquals("", page().getDeviceGAID());
        assertEquals("qtv-test-0001", new JSONObject(page().getDevice()).getJSONObject("devicebox").getString("HardwareID"));
        assertEquals(Common.getMac(activity), player().getMacAddress());
        JSONObject metrics = new JSONObject(player().getDisplayMetrics());
        assertEquals(activity.screenWidth, metrics.getInt("width"));
        assertEquals("No Connection", page().getConnectionType());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities ethernet = ShadowNetworkCapabilities.newInstance();
        shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        // With no network the type reads No Connection; once the shadow reports an Ethernet
        // transport on the active network, it reads Ethernet.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ethernet);
        assertEquals("Ethernet", page().getConnectionType());
        assertTrue(page().isNetworkConnected());
        page().LogEvent("hello");

        TimeZone zone = TimeZone.getDefault();
        page().setTimeZone("+02");
        // +02 gives 2 × 3600 × 1000 = 7,200,000 ms. The old default zone is put back so the zone
        // set here does not carry into later tests in the same JVM.
        assertEquals(2 * 3600 * 1000, page().getTimeZone());
        TimeZone.setDefault(zone);

        page().ExitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnPagesAndHidesOnP1() {
        launch();
        page().sendBrowserParams("1280", "720");
        waitFor("onAuthResult(");
        ViewGroup adPlace = activity.findViewById(R.id.adPlace);
        AdView banner = (AdView) adPlace.getChildAt(0);
        assertEquals(400, banner.getAdSize().getWidth());
        assertEquals("stub-banner-unit", banner.getAdUnitId());

        page().showBanner("p2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getRequestCount());
        // The banner's x is 80 page pixels scaled to the screen: with a screen width of 1920, 80 ×
        // 1920 / 1280 = 120.
        assertEquals(80f * activity.screenWidth / 1280, adPlace.getX(), 0.01);

        page().showBanner("p1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Hiding the banner for p1 also pauses the ad view.
        assertTrue(banner.isPaused());
    }
}
