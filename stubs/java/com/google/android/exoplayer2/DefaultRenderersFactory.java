package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer 2: the default renderers; nothing is rendered here. */
public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
