package com.google.android.gms.ads;

/** Stand-in for AdMob: what happens to a full-screen ad. */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
