/*
 * Plays streams and ads end to end against the stub backend. Each case drives GLPlayer as the page
 * would and waits for the page calls that PageRecorder records. It moves the main looper's clock
 * with idleFor to fire timers, then checks the backend's logged requests and media fetches. A
 * ServerSocket that is opened but never read accepts connections and sends nothing, so timeouts
 * fire. deadAddress gives a port that refuses connections.
 */
package com.quarilor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;

import stub.PageRecorder;

/** Streams, ads, player controls and events, radio, YouTube, activity, Zixi, skip day. */
public class PlayerTest extends AppTestBase {

    /**
     * A live channel; its stream URL is expected back as the live playlist with group_id=12.
     */
    static final String LIVE = "?f=getStreamURL&PackageID=5&content_ID=101&ContentType_ID=1&channelName=News&streamType=live&itemName=News";
    /**
     * A VOD film lasting 120000 ms, to be resumed at 45000 ms.
     */
    static final String VOD = "?f=getStreamURL&PackageID=5&content_ID=202&ContentType_ID=2&channelName=Film&streamType=vod&itemName=Film&jumpPosition=45000";
    /** A live channel in an ad break: its playlist gives the 100-pixel width that starts midroll replacement. */
    static final String AD_BREAK = "?f=getStreamURL&PackageID=5&content_ID=104&ContentType_ID=1&channelName=Sports&streamType=live&itemName=Sports";

    /**
     * Waiting on the duration as well as a non-null adPlayer tells the 10 s ads here from the 15 s
     * midroll ads.
     */
    private void waitForAdOf(long durationMs) {
        waitUntil(() -> player().adPlayer != null && player().adPlayer.getDuration() == durationMs);
    }

    @Test
    public void playGetsTheStreamUrlAndAsksForThePreroll() throws Exception {
        login();
        play(LIVE);
        assertEquals("commonPlayer.setFinalPlayURL('" + backend.base + "/media/live.m3u8?group_id=12')", last("commonPlayer.setFinalPlayURL("));
        JSONObject request = backend.requests("getStreamURL").get(0);
        assertEquals("101", request.getString("content_ID"));
        // DUID carries the ANDROID_ID set in AppTestBase, and the province is sent with the
        // request too.
        assertEquals("qtv-test-0001", request.getString("DUID"));
        assertEquals("Ontario", request.getString("User_Province"));
        // A live query gives media type HLS, where the VOD query gives VODHLS.
        assertEquals(GLMedia.MediaType.HLS, ((GLMedia) field(player(), "contentMedia")).getMediaType());
    }

    @Test
    public void aNetworkWithNoAdResumesAtOnce() {
        watch(LIVE);
        assertNotNull(last("commonPlayer.setAdType('content')"));
        // Only one media request was made, so no ad was fetched before content.
        assertEquals("[/media/live.m3u8?group_id=12]", backend.mediaRequests.toString());

        player().tryPlayAd(0, 1, "ytRemote");
        waitFor("PlayRestrictYTResume()");
        player().tryPlayAd(0, 5, "nativePlayer");
        // With 5 as the second argument, the resume is reported as the end of a postroll.
        waitFor("commonPlayer.onFinishPostRoll();");
    }

    @Test
    public void serverAdPlaysThenContentResumes() throws Exception {
        login();
        play(VOD);
        // Language 2 reaches the ad server as languageID "2".
        player().setCurrentLanguage(2);
        player().tryPlayAd(2, 3, "nativePlayer");
        waitForAdOf(10000);
        // The skippable call names 10, 0 and false for this 10 s ad.
        assertEquals("commonPlayer.displaySkippable('10','0',false)", waitFor("commonPlayer.displaySkippable("));
        assertEquals("2", backend.requests("getGLAdAndroid").get(0).getString("languageID"));
        assertNull(last("commonPlayer.setAdType('content')"));
        // Advancing the clock by the ad's 10 s ends it, hides the skipper and brings content back.
        idleFor(10000);
        waitFor("commonPlayer.hideGLSkipper()");
        waitFor("Player.eventHandler('onRenderingStart'");
        assertNull(player().adPlayer);
    }

    @Test
    public void emptyServerAdFailsAndAStoppedAdResumes() {
        login();
        play(LIVE);
        player().tryPlayAd(2, 1, "nativePlayer");
        // Network 2 with 1 yields no server ad here, and the page is told the ad failed.
        waitFor("oPlayerAds.onFailedAd();");

        player().tryPlayAd(3, 3, "nativePlayer");
        waitForAdOf(10000);
        player().stopAdPlayback();
        waitFor("commonPlayer.setAdType('content')");
        assertNull(player().adPlayer);
    }

    @Test
    public void imaAdPlaysThroughTheVideoAdPlayerThenContent() {
        login();
        play(VOD);
        player().tryPlayAd(1, 3, "nativePlayer");
        waitFor("commonPlayer.setAdType('google')");
        waitForAdOf(10000);
        assertTrue(backend.mediaRequests.contains("/media/vast.xml"));
        idleFor(10000);
        waitFor("commonPlayer.setAdType('content')");
        assertNull(player().adsManager);

        PageRecorder.calls.clear();
        player().tryPlayAd(1, 3, "nativePlayer");
        waitForAdOf(10000);
        // Stopping the IMA ad early also hides the skipper and resumes content.
        player().tryStopGoogleAd();
        waitFor("commonPlayer.setAdType('content')");
        assertNotNull(last("commonPlayer.hideGLSkipper()"));
    }

    @Test
    public void imaAdFailsOnADeadTagAndWhenNothingComesIn8Seconds() throws Exception {
        login();
        play(LIVE);
        // A refused connection to the ad tag fails the ad.
        Common.adTagURL = deadAddress() + "/vast.xml";
        player().tryPlayAd(1, 1, "nativePlayer");
        waitFor("oPlayerAds.onFailedAd();");

        PageRecorder.calls.clear();
        try (ServerSocket silent = new ServerSocket(0)) {
            Common.adTagURL = "http://127.0.0.1:" + silent.getLocalPort() + "/vast.xml";
            player().tryPlayAd(1, 1, "nativePlayer");
            waitFor("commonPlayer.setAdType('google')");
            // The silent tag fails the ad at 8 s of looper time: not after 7000 ms, but after 7000
            // + 1000.
            idleFor(7000);
            assertNull(last("oPlayerAds.onFailedAd();"));
            idleFor(1000);
            assertNotNull(last("oPlayerAds.onFailedAd();"));
        }
    }

    @Test
    public void interstitialOpensAndClosesIntoContentOrFailsWhenNotLoaded() {
        login();
        play(LIVE);
        // With network 7 the call ends in content rendering.
        player().tryPlayAd(7, 1, "nativePlayer");
        waitFor("Player.eventHandler('onRenderingStart'");

        Common.InterstitialAdID = "";
        // An empty unit id and a fresh request leave the interstitial unloaded, so open takes the
        // onInterStitialNotLoaded branch and the page hears of a failed ad.
        player().mInterstitial.requestNew();
        player().tryPlayAd(7, 1, "nativePlayer");
        waitFor("oPlayerAds.onFailedAd();");
    }

    @Test
    public void midrollSignalAsksForAdsUntilTheWindowIsUsed() throws Exception {
        watch(AD_BREAK);
        waitFor("oPlayerAds.getMidroll();");
        // The ad break playlist makes the player ask for a midroll, and the resolution request
        // carries adTypeId "2".
        assertEquals("2", backend.requests("getADResolutionAndroid").get(0).getString("adTypeId"));

        PageRecorder.calls.clear();
        player().tryPlayAd(2, 2, "nativePlayer");
        waitForAdOf(15000);
        // The ad request asks for about 30 s, give or take 1.
        assertEquals(30, backend.requests("getGLAdAndroid").get(0).getInt("intDuration"), 1);
        idleFor(15000);
        waitFor("oPlayerAds.getMidroll();");
        // After the 15 s ad the player asks for another midroll rather than resuming content.
        assertNull(last("commonPlayer.setAdType('content')"));
    }

    @Test
    public void shortMidrollWindowResumesAndAnEarlyResumeSwapsTheGroup() {
        watch(AD_BREAK);
        waitFor("oPlayerAds.getMidroll();");
        player().tryPlayAd(0, 2, "nativePlayer");
        // With network 0 during a break, the player requests the reperr=14 playlist, and after 10
        // s more the group_id=14 one.
        waitUntil(() -> backend.mediaRequests.contains("/media/adbreak.m3u8?reperr=14"));
        idleFor(10000);
        waitUntil(() -> backend.mediaRequests.lastIndexOf("/media/adbreak.m3u8?group_id=14") > 0);

        idleFor(10000);
        PageRecorder.calls.clear();
        backend.mediaRequests.clear();
        // The same channel as VOD makes just two media requests and no midroll call, so the break
        // signal is not followed for VOD.
        watch(AD_BREAK.replace("streamType=live", "streamType=vod"));
        waitUntil(() -> backend.mediaRequests.size() == 2);
        assertNull(last("oPlayerAds.getMidroll();"));
    }

    @Test
    public void controlsMoveTheContentPlayer() throws Exception {
        watch(VOD);
        assertEquals(GLMedia.MediaType.VODHLS, ((GLMedia) field(player(), "contentMedia")).getMediaType());
        assertEquals(120000, player().getDuration());
        player().onStartContent();
        waitFor("commonPlayer.onSeekComplete(10)");
        // onStartContent jumps to the query's jumpPosition, 45000, within 50 ms.
        assertEquals(45000, player().getCurrentPosition(), 50);
        player().Pause();
        long paused = player().getCurrentPosition();
        idleFor(5000);
        assertEquals(paused, player().getCurrentPosition());
        player().Start();
        idleFor(5000);
        // While paused, 5 s of clock leave the position still; after Start, the same 5 s add
        // exactly 5000.
        assertEquals(paused + 5000, player().getCurrentPosition());
        player().seekTo(500000);
        // A seek past the end gives the duration, 120000.
        assertEquals(120000, player().getCurrentPosition());

        player().switchAudioLanguage(1);
        GLMediaPlayer content = field(player(), "contentPlayer");
        // Language index 1 selects fr as the preferred audio language; index 2 leaves
        // audioLanguage at fr.
        assertEquals("fr", ((DefaultTrackSelector) content.trackSelector).getParameters().preferredAudioLanguage);
        player().switchAudioLanguage(2);
        assertEquals("fr", player().audioLanguage);

        player().setPiP(10, 20, 300, 400);
        idleFor(0);
        RelativeLayout.LayoutParams pip = (RelativeLayout.LayoutParams) activity.findViewById(R.id.player_view).getLayoutParams();
        assertEquals(10, pip.topMargin);
        assertEquals(20, pip.leftMargin);
        assertEquals(300, pip.height);
        // setPiP's arguments land as top margin 10, left margin 20, height 300 and width 400.
        assertEquals(400, pip.width);
    }

    @Test
    public void playerEventsReachThePageCallback() throws Exception {
        login();
        // Player events are then sent to the page function named events.
        player().setCallBack("events");
        play(VOD);
        player().tryPlayAd(0, 3, "nativePlayer");
        waitFor("events('onRenderingStart','')");
        assertNotNull(last("events('onBufferingStart','')"));
        // Two minutes of clock, the VOD's length, bring onCompletion.
        idleFor(120000);
        waitFor("events('onCompletion','')");

        // A catalogue entry pointing at a refused port turns the next play into onError.
        backend.data.getJSONObject("catalogue").put("404", deadAddress() + "/gone.m3u8");
        play(VOD.replace("content_ID=202", "content_ID=404"));
        player().tryPlayAd(0, 3, "nativePlayer");
        waitFor("events('onError','')");
    }

    @Test
    public void stalledVodMovesOnAfter10Seconds() throws Exception {
        login();
        try (ServerSocket silent = new ServerSocket(0)) {
            backend.data.getJSONObject("catalogue").put("405", "http://127.0.0.1:" + silent.getLocalPort() + "/slow.m3u8");
            play(VOD.replace("content_ID=202", "content_ID=405"));
            player().tryPlayAd(0, 3, "nativePlayer");
            waitFor("Player.eventHandler('onBufferingStart'");
            // A stall on the silent server moves on at 10 s: there is no seek-complete after 9000
            // ms, and one comes after 1000 more.
            idleFor(9000);
            assertNull(last("commonPlayer.onSeekComplete(10)"));
            idleFor(1000);
            assertNotNull(last("commonPlayer.onSeekComplete(10)"));
        }
    }

    @Test
    public void radioPlaysHlsOrMp3WithoutActivityReports() {
        login();
        player().radioPlay(backend.base + "/media/live.m3u8", 1);
        waitFor("Player.eventHandler('onRenderingStart'");
        // HLS radio fetches the URL once, with no group_id added.
        assertEquals("[/media/live.m3u8]", backend.mediaRequests.toString());

        PageRecorder.calls.clear();
        player().radioPlay(backend.base + "/media/radio.mp3", 2);
        waitFor("Player.eventHandler('onRenderingStart'");
        assertEquals(1, backend.mediaRequests.size());
        idleFor(60000);
        // A minute of MP3 radio sends no New_InsertStartTime report.
        assertTrue(backend.requests("New_InsertStartTime").isEmpty());
    }

    @Test
    public void youTubePlayIsAnnouncedToTheServer() throws Exception {
        login();
        player().prepareYTPlay("abc123", "Clip", 5, 77, 3);
        waitUntil(() -> backend.requests("prepareGLAdToPlay").size() == 1);
        JSONObject request = backend.requests("prepareGLAdToPlay").get(0);
        // The fourth and second arguments reach the server as content_ID and itemNameAd, and
        // streamIP names the YouTube host.
        assertEquals("77", request.getString("content_ID"));
        assertEquals("Clip", request.getString("itemNameAd"));
        assertEquals("www.youtube.com", request.getString("streamIP"));
        player().prepareGLAdToPlay();
        waitUntil(() -> backend.requests("prepareGLAdToPlay").size() == 2);
    }

    @Test
    public void viewingIsReportedAfterTheDelayWithHeartbeatAndEnd() throws Exception {
        watch(VOD);
        idleFor(9000);
        assertTrue(backend.requests("New_InsertStartTime").isEmpty());
        idleFor(1000);
        // The start report comes at 10 s of playing, not at 9 s.
        waitUntil(() -> backend.requests("New_InsertStartTime").size() == 1);
        JSONObject start = backend.requests("New_InsertStartTime").get(0);
        assertEquals("202", start.getString("content_ID"));
        assertEquals("Film", start.getString("content_Name"));
        assertEquals(backend.base + "/media/vod.m3u8", start.getString("Stream_IP"));
        waitUntil(() -> {
            // Each check moves the clock on a minute until the first heartbeat arrives.
            idleFor(60000);
            return backend.requests("New_UpdateTime").size() > 0;
        });
        int reports = backend.requests("New_UpdateTime").size();
        player().Stop();
        waitUntil(() -> backend.requests("New_UpdateTime").size() == reports + 1);
    }

    @Test
    public void stopFromTheBridgeThreadAndReleaseBeforeAStartRunOnTheMainThread() throws Exception {
        watch(LIVE);
        GLMediaPlayer content = field(player(), "contentPlayer");
        Thread bridge = new Thread(player()::Stop);
        bridge.start();
        bridge.join();
        // Stop called from another thread has not yet released the player; the release happens
        // when the main looper runs.
        assertNotNull(content.mPlayer);
        idleFor(0);
        assertNull(content.mPlayer);

        new GLMediaPlayer(activity, 100, 100).release();
        idleFor(0);
    }

    @Test
    public void zixiStreamGoesThroughTheProxy() throws Exception {
        watch(LIVE.replace("content_ID=101", "content_ID=303"));
        GLMediaPlayer content = field(player(), "contentPlayer");
        assertEquals(GLMedia.MediaType.ZIXI, content.oMedia.getMediaType());
        // Zixi content plays through a local proxy URL ending in token=0, and the backend sees no
        // media request.
        assertTrue(content.oMedia.finalURL.matches("http://127\\.0\\.0\\.1:\\d+/sportsflow\\?token=0"));
        assertEquals(0, player().getDuration());
        content.clearZixiProxy();
        // The duration reads 0 while the proxy is set and 3000 after clearZixiProxy.
        assertEquals(3000, player().getDuration());
        assertTrue(backend.mediaRequests.isEmpty());
    }

    @Test
    public void skipDayIsTodayUntilTomorrow() {
        launch();
        assertTrue(player().isSkipTimeExpired());
        player().saveSkipTime();
        assertTrue(!player().isSkipTimeExpired());
        // Writes a day that is never today: day d becomes d % 28 + 1, so 28 gives 1, 31 gives 4
        // and 5 gives 6.
        new FileHandler(Common.fileSaveTime, context).write("" + (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) % 28 + 1));
        assertTrue(player().isSkipTimeExpired());
    }

    @Test
    public void playerAndActivityRefetchKeysTheServerNoLongerKnows() throws Exception {
        watch(LIVE);
        String oldKey = Common.pk;
        backend.forgetKeys();
        player().prepareGLAdToPlay();
        // After the backend forgets its keys, the next player call fetches keys again and gets a
        // different pk.
        waitUntil(() -> backend.requests("getKeys").size() == 2 && !Common.pk.isEmpty());
        assertTrue(!oldKey.equals(Common.pk));

        backend.forgetKeys();
        idleFor(60000);
        // A minute of clock makes keys be fetched a third time.
        waitUntil(() -> backend.requests("getKeys").size() == 3 && !Common.pk.isEmpty());
    }
}
