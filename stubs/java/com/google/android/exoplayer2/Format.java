package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: a track's format, here only its language. */
public class Format {
    public final String language;

    public Format(String language) {
        this.language = language;
    }
}
