package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK: the app's player that the SDK plays ads through. */
public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onEnded();

        void onResume();
    }

    void loadAd(String url);

    void playAd();

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    int getVolume();
}
