package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2: the current track selections. */
public class TrackSelectionArray {
}
