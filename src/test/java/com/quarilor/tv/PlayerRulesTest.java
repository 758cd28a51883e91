/*
 * Checks the rules the player's flow depends on, mostly without a real stream. These are the ad
 * type name table and roll kinds, and how GLMedia picks its kind and source. They also cover how
 * GLActivity.init merges query fields, where a resumed VOD starts, and what follows a midroll ad
 * played after its window moved.
 */
package com.quarilor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import org.junit.Test;

/** The rules the player rests on: ad ids, media kinds, activity fields, resume positions and windows. */
public class PlayerRulesTest extends AppTestBase {

    /**
     * Shares PlayerTest's VOD query, whose jumpPosition is 45000.
     */
    private static final String VOD = PlayerTest.VOD;

    @Test
    public void adTypesMapToIdsAndRollKinds() {
        GLAdManager ad = new GLAdManager();
        String[] names = {"Video_Live_PostRoll", "Video_Live_PreRoll", "Video_Live_MidRoll", "VODPreroll", "VODMidroll",
                "VODPostroll", "Video_72HrsLive_PreRoll", "Video_72HrsLive_MidRoll", "Video_72HrsLive_PostRoll", "vodpreroll"};
        // Read in pairs with names. The lowercase vodpreroll maps to 1, the id of
        // Video_Live_PreRoll, not to the 3 of VODPreroll, so letter case matters in the match.
        int[] ids = {0, 1, 2, 3, 4, 5, 13, 14, 15, 1};
        for (int i = 0; i < names.length; i++) {
            ad.adType = names[i];
            assertEquals(names[i], ids[i], ad.getAdTypeID());
        }
        for (int id : new int[] {0, 5, 15}) {
            ad.adTypeId = id;
            assertTrue(ad.isPostRoll());
            assertFalse(ad.isMidRoll());
        }
        for (int id : new int[] {2, 4, 14}) {
            ad.adTypeId = id;
            assertTrue(ad.isMidRoll());
            assertFalse(ad.isPostRoll());
        }
        // 3, the VODPreroll id, is neither postroll nor midroll.
        ad.adTypeId = 3;
        assertFalse(ad.isPostRoll() || ad.isMidRoll());
    }

    @Test
    public void mediaKindFollowsTypeAndUrl() {
        launch();
        GLMedia media = new GLMedia("ZIXI://flow:1/x", GLMedia.MediaType.HLS);
        assertTrue(media.isZixi);
        assertFalse(media.isVOD);
        assertTrue(new GLMedia("http://a/v.m3u8", GLMedia.MediaType.VODHLS).isVOD);
        media.finalURL = "http://a/index.M3U8?t=1";
        // The source follows finalURL: an upper-case .M3U8 with a query string still gives HLS,
        // while .mp4 gives an extractor source.
        assertTrue(media.getSource(activity) instanceof HlsMediaSource);
        media.finalURL = "http://a/clip.mp4";
        assertTrue(media.getSource(activity) instanceof ExtractorMediaSource);
    }

    @Test
    public void activityInitTakesContentAndDeviceFieldsAndKeepsWhatIsMissing() {
        login();
        GLActivity report = new GLActivity(page());
        report.init("?f=getStreamURL&content_ID=9&channelName=Chan&PackageID=3&ContentType_ID=2&streamType=vod");
        assertEquals("Chan", report.content_Name);
        assertEquals("vod", report.streamType);
        assertEquals("1001", report.BoxID);
        assertEquals("1", report.DeviceID);
        assertEquals("Toronto", report.User_City);
        assertEquals("qtv-test-0001", report.hardwareID);
        // The second query names only content_ID, so the name and ContentType_ID keep their values
        // from the first call.
        report.init("?f=getStreamURL&content_ID=10");
        assertEquals("10", report.content_ID);
        assertEquals("Chan", report.content_Name);
        assertEquals("2", report.ContentType_ID);
    }

    @Test
    public void resumeJumpsOnlyPast30SecondsAndAMidrollPositionComesFirst() {
        login();
        play(VOD.replace("jumpPosition=45000", "jumpPosition=30000"));
        player().tryPlayAd(0, 3, "nativePlayer");
        waitFor("Player.eventHandler('onRenderingStart'");
        player().onStartContent();
        idleFor(0);
        // A jumpPosition of exactly 30000 produces no seek-complete call, so a jump needs more
        // than 30 seconds.
        assertNull(last("commonPlayer.onSeekComplete(10)"));

        play(VOD);
        player().setMidRollPausePosition(60000);
        player().tryPlayAd(0, 4, "nativePlayer");
        waitFor("Player.eventHandler('onRenderingStart'");
        player().onStartContent();
        waitFor("commonPlayer.onSeekComplete(10)");
        // A midroll pause position of 60000 wins over the query's 45000; the position is checked
        // within 50 ms.
        assertEquals(60000, player().getCurrentPosition(), 50);
    }

    @Test
    public void midrollAdPastTheWindowResumesContentWithoutTheGroupSwap() throws Exception {
        watch(PlayerTest.AD_BREAK);
        waitFor("oPlayerAds.getMidroll();");
        GLAdManager window = field(player(), "glAdManager");
        // Shifts the replacement window's start back by 26000 ms before the 15 s ad is played.
        window.lngReplacementStart -= 26000;
        player().tryPlayAd(2, 2, "nativePlayer");
        waitUntil(() -> player().adPlayer != null && player().adPlayer.getDuration() == 15000);
        idleFor(15000);
        waitUntil(() -> player().adPlayer == null && !player().mIsAdPlaying);
        waitUntil(() -> backend.mediaRequests.size() == 3);
        // The third media request is the group_id playlist, not a reperr one, and content resumes.
        assertEquals("/media/adbreak.m3u8?group_id=14", backend.mediaRequests.get(2));
        assertNotNull(last("commonPlayer.setAdType('content')"));
    }
}
