/*
 * Holds one playable item: its source URL, a media type fixed at construction, and flags derived
 * from the two, and turns finalURL into an ExoPlayer MediaSource. The player classes set finalURL
 * before they call getSource, which picks the kind of source from that URL alone and not from the
 * media type.
 */
package com.quarilor.tv;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class GLMedia {

    public enum MediaType {
        ZIXI,
        MP4,
        HLS,
        VODHLS,
        RadioHLS,
        RadioMP3,
        YTContent
    }
    public boolean isZixi= false;
    private String url;
    public boolean isVOD = false;
    public String finalURL;
    private final MediaType mediaType;
    public boolean hasPreroll = true;
    public String mPlayMode = "LiveTV";
    public boolean mSkipAds = false;
    public String mChannelTag = "";
    public boolean isRadio= false;

    public GLMedia(String videoURL, MediaType type){


        url = videoURL;
        // The test ignores case and matches the prefix anywhere in the URL, not just at the start.
        isZixi = url.toLowerCase().contains("zixi://");
        mediaType = type;
        // Only VODHLS counts as VOD; every other type, RadioHLS included, leaves isVOD false.
        if(mediaType == MediaType.VODHLS){
            isVOD = true;
        }
        else
        {
            isVOD = false;
        }
    }

    public MediaType getMediaType(){
        return mediaType;
    }

    public String getUrl(){
        return url;
    }

    public void setURL(String newUrl){
        url = newUrl;
    }

    public MediaSource getSource(Activity mActivity) {
        // finalURL must be non-null here; the player classes assign it before calling this method.
        Uri uri = Uri.parse(finalURL);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mActivity, Util.getUserAgent(mActivity, "glwiztv"), bandwidthMeter);

        // A URL containing .m3u8 in any case gets an HLS source; any other URL gets the
        // extractor-based progressive source.
        if(finalURL.toLowerCase().contains(".m3u8") )
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        else{
            return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

}
