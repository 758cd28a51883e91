package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (an ad service, not rebuilt here): why an ad request failed. */
public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
