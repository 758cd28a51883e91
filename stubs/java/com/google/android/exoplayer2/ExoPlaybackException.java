package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): a playback error. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
