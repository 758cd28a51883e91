package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: ad rendering options, none used here. */
public class AdsRenderingSettings {
}
