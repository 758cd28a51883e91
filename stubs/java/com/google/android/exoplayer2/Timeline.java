package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: the media timeline, never reported here. */
public abstract class Timeline {
}
