package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: playback speed settings, never changed here. */
public class PlaybackParameters {
}
