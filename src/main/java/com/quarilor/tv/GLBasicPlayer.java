/*
 * Wraps one ExoPlayer instance bound to a caller-supplied PlayerView, plays a GLMedia item, and
 * places the view as a picture-in-picture box or full screen. tryStartPlaying copies the media's
 * URL into finalURL and calls startPlaying. startPlaying first stops any player still marked
 * Started, then builds a fresh adaptive-track player, attaches it to the view and asks the media
 * for its source. mStatus is the gate between these steps: stop acts only in the Started state, so
 * only a started player is collapsed and released. Layout changes are posted to a main-thread
 * Handler, so they may be requested from any thread.
 */
package com.quarilor.tv;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class GLBasicPlayer {

    private static final String TAG = "mediaPlayer";
    private Activity mActivity;
    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Reset to 0 by each tryStartPlaying; no other method here reads or changes it.
     */
    public int numberOfTries = 0;
    private GLPlayer.PlayerStatus mStatus;
    /**
     * Set true after a seek request and set false only when the seek throws, so the caller must
     * clear it.
     */
    public boolean isSeeking = false;
    public GLMedia oMedia;
    FrameLayout container;
    private Handler mHandler;

    public GLBasicPlayer(Activity activity, PlayerView playerView, int vWidth, int vHeight) {
        try {
            mActivity = activity;
            mPlayerView = playerView;
            screenWidth = vWidth;
            screenHeight = vHeight;
            // If activity is null this line throws, the catch swallows the exception, and mHandler
            // stays null.
            mHandler = new Handler(mActivity.getMainLooper());
            mStatus = GLPlayer.PlayerStatus.Idle;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public void tryStartPlaying(GLMedia media) {
        numberOfTries = 0;
        oMedia = media;
        // getSource parses finalURL, so it must be set before startPlaying runs; here it is the
        // plain URL with no rewriting.
        oMedia.finalURL = oMedia.getUrl();
        startPlaying();
    }

    public void startPlaying() {
        // Releases a previously started player so that only one exists at a time; on the first
        // call the status is Idle and stop returns without doing anything.
        stop();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        mPlayer = ExoPlayerFactory.newSimpleInstance(mActivity, trackSelector);
        // With controls hidden and FILL resize mode, the video stretches to the view's bounds
        // whatever its aspect ratio.
        mPlayerView.setUseController(false);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.requestFocus();
        mPlayerView.setPlayer(mPlayer);

        MediaSource mediaSource = oMedia.getSource(mActivity);

        // prepare followed by setPlayWhenReady(true) starts playback as soon as enough has
        // buffered.
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);
        mStatus = GLPlayer.PlayerStatus.Started;

        mPlayer.setVolume(1f);
    }


    /**
     * Needs startPlaying to have run first, because mPlayer is null before that and after release.
     */
    public void addListener(Player.EventListener listener) {
        mPlayer.addListener(listener);
    }

    public void setPlayWhenReady(boolean isPlay) {
        mPlayer.setPlayWhenReady(isPlay);
    }

    public long getCurrentPosition() {
        long currentPosition = 0;
        try
        {
            if (mPlayer != null)
                currentPosition = mPlayer.getCurrentPosition();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return currentPosition;
    }

    public void release()
    {
        mStatus = GLPlayer.PlayerStatus.End;
        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public long getDuration() {
        long duration = 0;
        try {
            // If mPlayer is null, the exception is caught and 0 is returned.
            duration = mPlayer.getDuration();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return duration;
    }


    public void stop() {

        // Only a Started player is torn down, so stop calls after the first one do nothing.
        if (mStatus != GLPlayer.PlayerStatus.Started)
            return;

        Log.i("stop", " GLBasicPlayer -----------------------");
        mStatus = GLPlayer.PlayerStatus.End;
        try {
            // Collapses the view to a 0x0 box at the top-left before the player is released.
            setPip( 0, 0, 0, 0);
            release();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void seekTo(long time) {
        try {
            long duration = getDuration();
            // Clamps the target to the duration: with a duration of 60000 ms, seekTo(90000) seeks
            // to 60000.
            if (time <= duration) {
                mPlayer.seekTo(time);
            } else {
                mPlayer.seekTo(duration);
            }
            isSeeking = true;
        } catch (Exception e) {
            isSeeking = false;
        }
    }

    public void setPip(int intLeft, int intTop, int intWidth, int intHeight) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Width and height are in pixels, and the margins offset the box from the
                    // parent's top-left corner.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(intWidth, intHeight);
                    rlp.topMargin = intTop;
                    rlp.leftMargin = intLeft;

                    mPlayerView.setLayoutParams(rlp);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFullScreen() {
        try {
            final int intHeight = screenHeight;
            final int intWidth = screenWidth;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(intWidth, intHeight);

                    rlp.topMargin = 0;
                    rlp.leftMargin = 0;
                    rlp.height = intHeight;
                    rlp.width = intWidth;

                    mPlayerView.setLayoutParams(rlp);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the main looper, so view changes run on the UI thread whichever thread calls setPip
     * or setFullScreen.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    public void moveSurfaceToForeground() {
        mPlayerView.bringToFront();
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    public void resume() {
        mPlayer.setPlayWhenReady(true);
    }

}
