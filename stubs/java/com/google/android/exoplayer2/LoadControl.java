package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: buffering policy. */
public interface LoadControl {
}
