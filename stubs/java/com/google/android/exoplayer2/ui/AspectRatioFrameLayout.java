package com.google.android.exoplayer2.ui;

/** Stand-in for ExoPlayer 2: resize modes of the video frame. */
public class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FILL = 3;
}
