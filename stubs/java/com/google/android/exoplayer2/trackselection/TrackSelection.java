package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2: a selection within one track group. */
public interface TrackSelection {
    interface Factory {
    }
}
