package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2: the default container format readers. */
public class DefaultExtractorsFactory implements ExtractorsFactory {
}
