package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the IMA SDK (an ad service, not rebuilt here): requestAds fetches the ad tag (VAST)
 * off the main thread and takes its first MediaFile. A failure, or a VAST with no MediaFile, is an
 * AdErrorEvent; else the listeners get an AdsManager for that media file.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final Pattern MEDIA_FILE = Pattern.compile(
            "<MediaFile(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:\\]\\]>)?\\s*</MediaFile>", Pattern.DOTALL);

    private final AdDisplayContainer container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    /**
     * Empty in this stub, so no post-roll ads follow. In the IMA SDK, this call signals that
     * content has finished, and any post-rolls then play.
     */
    public void contentComplete() {
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            public void run() {
                String mediaUrl = null;
                String message = "No MediaFile in the VAST response";
                try (InputStream in = new URL(request.adTagUrl).openStream()) {
                    Matcher m = MEDIA_FILE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    // Only the first MediaFile in the fetched text is used. Unlike the IMA SDK, no
                    // VAST wrapper is followed and no tracking is sent.
                    if (m.find()) {
                        mediaUrl = m.group(1);
                    }
                } catch (Exception e) {
                    message = "Ad tag failed: " + e.getMessage();
                }
                final String url = mediaUrl;
                final String error = message;
                handler.post(new Runnable() {
                    public void run() {
                        if (url == null) {
                            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                                listener.onAdError(new AdErrorEvent(new AdError(error)));
                            }
                        } else {
                            for (AdsLoadedListener listener : loadedListeners) {
                                listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(new AdsManager(container, url)));
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
