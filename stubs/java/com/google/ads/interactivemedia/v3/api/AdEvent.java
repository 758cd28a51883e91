package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad event and its listener. */
public class AdEvent {
    public enum AdEventType {
        LOADED, STARTED, COMPLETED, ALL_ADS_COMPLETED, CONTENT_RESUME_REQUESTED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    public AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
