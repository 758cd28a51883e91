package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2: something the player can prepare. */
public interface MediaSource {
}
