/*
 * Plays a GLMedia item in the activity's player_view through ExoPlayer and routes Zixi URLs
 * through a local proxy from ProxyLib. startPlaying marks the player Started and resolves finalURL
 * through getFinalURL. It then builds a new adaptive-track player and binds it to the view, which
 * stays collapsed to 0x0 until show() sizes it to full screen. The track selector is kept so that
 * setAudioLanguage can change the preferred audio language later. stop and release tear down the
 * player and collapse the view, while clearZixiProxy shuts down the proxy, which the constructor
 * creates once.
 */
package com.quarilor.tv;

import ProxyLib.Interface;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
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

public class GLMediaPlayer
{

    private static final String TAG = "mediaPlayer";
    private Activity mActivity;
    public SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Passed to each Zixi request and post-incremented, so the first request gets 0, the next gets
     * 1, and so on.
     */
    private int mToken = 0;
    public int numberOfTries = 0;
    private GLPlayer.PlayerStatus mStatus;
    public boolean isBuffering = false;
    public float pixelRatio = 1.0f;
    public boolean isSeeking = false;
    public GLMedia oMedia;
    private Handler mHandler;
    public TrackSelector trackSelector;
    /**
     * Holds the last statistics fetched from the proxy; getDuration reads FileLengthMs from it.
     */
    private Interface.Statistics mZixiStats;

    public Interface mProxyInterface;

    public GLMediaPlayer(Activity activity, int vWidth, int vHeight)
    {

        try
        {
            // Created before the activity is touched, so the proxy exists even if the rest of the
            // constructor throws.
            mProxyInterface = new Interface();
            mActivity = activity;
            screenWidth = vWidth;
            screenHeight = vHeight;
            mHandler = new Handler(mActivity.getMainLooper());
            mStatus = GLPlayer.PlayerStatus.Idle;
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public void tryStartPlaying(GLMedia media)
    {
        // Each new item starts its try count again at 0.
        numberOfTries = 0;
        oMedia = media;
        startPlaying();
    }

    public void setAudioLanguage(String selectedLanguage)
    {
        // trackSelector is set only by startPlaying, so this call must come after it. buildUpon
        // keeps the current parameters and changes only the preferred audio language, for example
        // "fr", and the result is handed back to the selector.
        DefaultTrackSelector.Parameters parameters = ((DefaultTrackSelector)trackSelector).getParameters();
        parameters= parameters.buildUpon()
                .setPreferredAudioLanguage(selectedLanguage)
                .build();
        ((DefaultTrackSelector)trackSelector).setParameters(parameters);
    }
    public void startPlaying()
    {
        // Set before anything else, so stop will release this player even if a later step throws.
        mStatus = GLPlayer.PlayerStatus.Started;
        oMedia.finalURL = getFinalURL();
        Log.i("finalURL", oMedia.finalURL + " -------");
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new  DefaultTrackSelector(trackSelectionFactory);

        mPlayer = ExoPlayerFactory.newSimpleInstance(mActivity, trackSelector);
        // The view is looked up by id again on every start instead of being passed in.
        mPlayerView = mActivity.findViewById(R.id.player_view);

        // Collapses the view to 0x0, so the new stream stays hidden until show() is called.
        hide();


        mPlayerView.setUseController(false);

        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.requestFocus();
        mPlayerView.setPlayer(mPlayer);

        MediaSource mediaSource = oMedia.getSource(mActivity);

        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);

        mPlayer.setVolume(1f);

    }
    /**
     * Returns the raw URL for non-Zixi media, or a proxy request string for Zixi media. Any
     * exception, including a null proxy after clearZixiProxy, falls back to the raw URL.
     */
    private String getFinalURL()
    {
        String finalString;
        String newZixiLink = oMedia.getUrl();
        try
        {
            if (oMedia.isZixi)
            {
                // The flow name sits between "zixi://" and the next colon
                String mflowName;
                try
                {
                    int indexOfFlowName = newZixiLink.indexOf(":", 7);
                    mflowName = newZixiLink.substring(7, indexOfFlowName);
                }
                catch (Exception e)
                {
                    mflowName = "";
                }

                // The proxy is started before the request is generated, on every Zixi start.
                mProxyInterface.ZIXI_StartProxy();
                finalString = mProxyInterface.ZIXI_GenerateRequest(-1,  (mToken ++), 0, newZixiLink, false, 1, true, mflowName, null);
            }
            else
            {
                finalString = newZixiLink;
            }
        }
        catch (Exception e)
        {
            Log.i("getFinalURL", "Error: " + e.getMessage() + " ----------");
            finalString = newZixiLink;
            e.printStackTrace();
        }

        return finalString;
    }
    public void addListener(Player.EventListener listener)
    {
        // Listener calls are ignored before startPlaying and after release, when mPlayer is null.
        if (mPlayer != null)
            mPlayer.addListener(listener);
    }

    public void addVideoListener(SimpleExoPlayer.VideoListener listener)
    {
        if (mPlayer != null)
            mPlayer.addVideoListener(listener);
    }

    public void removeListener(Player.EventListener listener)
    {
        try
        {
            if (mPlayer != null)
                mPlayer.removeListener(listener);
        }
        catch (Exception ex)
        {

        }
    }

    public void removeVideoListener(SimpleExoPlayer.VideoListener listener)
    {
        try
        {
            if (mPlayer != null)
                mPlayer.removeVideoListener(listener);
        }
        catch (Exception ex)
        {

        }
    }

    public void pause()
    {
        mPlayer.setPlayWhenReady(false);
    }

    public void resume()
    {
        mPlayer.setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean isPlay)
    {
        mPlayer.setPlayWhenReady(isPlay);
    }

    public long getCurrentPosition()
    {
        long currentPosition = 0;
        try
        {
            if (mPlayer != null)
                currentPosition = mPlayer.getCurrentPosition();
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        return currentPosition;
    }

    public void release()
    {
        // Once startPlaying has found the view, it is collapsed before the player is released,
        // whether or not a player exists.
        if (mPlayerView != null)
            hide();
        mStatus = GLPlayer.PlayerStatus.End;
        if (mPlayer != null)
        {
            mPlayer.release();
            // With mPlayer null, getCurrentPosition returns 0 and the listener methods do nothing.
            mPlayer = null;
        }
    }

    public long getDuration()
    {
        // 3000 ms is returned when a call throws or, for Zixi media, when the proxy has been
        // cleared.
        long duration = 3000;
        try
        {


            if (oMedia.isZixi)
            {
                if (mProxyInterface != null)
                {
                    // For Zixi media the duration comes from the proxy's statistics rather than
                    // from ExoPlayer.
                    mZixiStats = mProxyInterface.ZIXI_GetInfo();
                    duration = mZixiStats.FileLengthMs;
                }
            }
            else
            {
                duration = mPlayer.getDuration();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return duration;
    }


    public void clearZixiProxy()
    {
        Log.i("clearZixiProxy", " ---------");
        if (mProxyInterface != null)
        {
            // Stops and then disconnects the proxy; once the field is null, later Zixi getDuration
            // calls return the 3000 default.
            mProxyInterface.ZIXI_StopProxy();
            mProxyInterface.ZIXI_Disconnect();
            mProxyInterface = null;
        }
    }

    public void stop()
    {

        // Only a Started player is released, and release here also collapses the view. The Zixi
        // proxy keeps running.
        if (mStatus != GLPlayer.PlayerStatus.Started)
            return;

        Log.i("stop", " GLMediaPlayer -----------------------");
        mStatus = GLPlayer.PlayerStatus.End;
        try
        {
            release();

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }


    public void seekTo(long time)
    {
        try
        {
            long duration = getDuration();
            // The target is clamped to getDuration. For Zixi media with a cleared proxy that value
            // is 3000, so any later target seeks to 3000 ms.
            if (time <= duration)
                mPlayer.seekTo(time);
            else
                mPlayer.seekTo(duration);
            // Stays true until the caller resets it; only an exception sets it false.
            isSeeking = true;
        }
        catch (Exception e)
        {

            isSeeking = false;
        }
    }

    public void hide()
    {
        // A 0x0 box at the top-left hides the view without removing it from the layout.
        setPip(0, 0, 0, 0);
    }
    public void show()
    {
        setFullScreen();
    }
    public void setVolume(float vol)
    {
        mPlayer.setVolume(vol);
    }

    public void setPip(int intLeft, int intTop, int intWidth, int intHeight)
    {
        try
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(intWidth, intHeight);
                    rlp.topMargin = intTop;
                    rlp.leftMargin = intLeft;

                    mPlayerView.setLayoutParams(rlp);
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setFullScreen()
    {
        try
        {
            final int intHeight = screenHeight;
            final int intWidth = screenWidth;

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(intWidth, intHeight);

                    rlp.topMargin = 0;
                    rlp.leftMargin = 0;
                    rlp.width = intWidth;
                    rlp.height = intHeight;

                    mPlayerView.setLayoutParams(rlp);
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void runOnUiThread(Runnable runnable)
    {
        // Posting to the main looper lets setPip and setFullScreen be called from any thread.
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

}
