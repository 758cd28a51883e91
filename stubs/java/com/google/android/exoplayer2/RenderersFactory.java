package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2: builds renderers; nothing is rendered here. */
public interface RenderersFactory {
}
