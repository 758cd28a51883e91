package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IMA SDK: plays the one ad of a request through the app's VideoAdPlayer. init
 * reports LOADED; start loads and plays the ad; the player's end reports COMPLETED,
 * ALL_ADS_COMPLETED and CONTENT_RESUME_REQUESTED; skip stops it and asks for content; after
 * destroy no more events come.
 */
public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
    private final AdDisplayContainer container;
    private final String mediaUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private boolean destroyed;

    AdsManager(AdDisplayContainer container, String mediaUrl) {
        this.container = container;
        this.mediaUrl = mediaUrl;
    }

    /** Errors here come only from the AdsLoader, so none is reported through the manager. */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        handler.post(new Runnable() {
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        VideoAdPlayer player = container.getPlayer();
        player.addCallback(this);
        player.loadAd(mediaUrl);
        player.playAd();
        fire(AdEvent.AdEventType.STARTED);
    }

    public void skip() {
        container.getPlayer().stopAd();
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public void onEnded() {
        fire(AdEvent.AdEventType.COMPLETED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
    }

    @Override
    public void onResume() {
    }

    private void fire(AdEvent.AdEventType type) {
        for (AdEvent.AdEventListener listener : eventListeners) {
            if (destroyed) return;
            listener.onAdEvent(new AdEvent(type));
        }
    }
}
