package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK: where the content is. */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
