package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2: the default bandwidth meter, which measures nothing here. */
public class DefaultBandwidthMeter implements BandwidthMeter {
    @Override
    public long getBitrateEstimate() {
        return 0;
    }
}
