/*
 * A single start-up check made outside AppTestBase: it builds MainActivity and confirms that the
 * player, interstitial, banner and media player attach to the views of the layout.
 */
package com.quarilor.tv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsLayoutAndThePlayerAndBannerFindTheirViews() {
        // The saved server list points at a closed loopback port, not at Common.arIPs
        Context context = RuntimeEnvironment.getApplication();
        // Five entries and a trailing 0, the same shape AppTestBase.saveServers writes, so
        // start-up parses a full list.
        new FileHandler(Common.fileIPs, context).write("http://127.0.0.1:9, http://127.0.0.1:9, http://127.0.0.1:9, http://127.0.0.1:9, http://127.0.0.1:9, 0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GLPlayer player = (GLPlayer) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("GLPlayer");
        // The interstitial exists right after setup, so it is made while the activity starts.
        assertNotNull(player.mInterstitial);
        View wrapper = activity.findViewById(R.id.video_frame_wrapper);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        assertSame(wrapper, playerView.getParent());
        // Building a banner must put an AdView as the first child of adPlace.
        new GLBanner(activity, 1280, 720, 1920, 1080);
        assertTrue(((ViewGroup) activity.findViewById(R.id.adPlace)).getChildAt(0) instanceof AdView);
        GLMediaPlayer mediaPlayer = new GLMediaPlayer(activity, 1920, 1080);
        // Nothing answers on that port; only the binding of the ExoPlayer instance to the
        // PlayerView is checked, not playback.
        mediaPlayer.tryStartPlaying(new GLMedia("http://127.0.0.1:9/radio.mp3", GLMedia.MediaType.RadioMP3));
        assertSame(mediaPlayer.mPlayer, playerView.getPlayer());
    }
}
