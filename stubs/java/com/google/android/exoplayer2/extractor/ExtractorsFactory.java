package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2: container format readers. */
public interface ExtractorsFactory {
}
