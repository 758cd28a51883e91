package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: the ads of one request are ready. */
public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    public AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
