package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2: where media bytes come from. */
public interface DataSource {
    interface Factory {
    }
}
