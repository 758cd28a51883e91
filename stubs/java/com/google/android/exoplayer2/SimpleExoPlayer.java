package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for ExoPlayer 2's player (a renderer, not rebuilt here): it decodes and shows nothing.
 * prepare() reports BUFFERING. An HLS source's playlist is fetched off the main thread: a failure
 * is reported as a player error; otherwise its audio LANGUAGEs become the track groups and, when it
 * has #EXT-X-ENDLIST, the sum of its #EXTINF is the duration (else unknown, live); then READY,
 * and a RESOLUTION=WxH in it (as #EXT-X-STREAM-INF gives) is then reported once as the video size.
 * Other sources are READY at once with an unknown length. While READY and playing, the position
 * follows the main looper's clock and ENDED comes at the duration. Events reach the listeners
 * through the main looper, as ExoPlayer's do.
 */
public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long positionMs;
    private long positionClock;
    private long durationMs = TIME_UNSET;
    private TrackGroupArray trackGroups = new TrackGroupArray();

    private final Runnable endOfMedia = new Runnable() {
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        setState(STATE_BUFFERING);
        if (!(mediaSource instanceof HlsMediaSource)) {
            handler.post(new Runnable() {
                public void run() {
                    setState(STATE_READY);
                }
            });
            return;
        }
        final String url = ((HlsMediaSource) mediaSource).uri.toString();
        new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final String playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    handler.post(new Runnable() {
                        public void run() {
                            onPlaylist(playlist);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(() -> state = STATE_IDLE);
                    notifyListeners(listeners, listener -> listener.onPlayerError(new ExoPlaybackException(e)));
                }
            }
        }).start();
    }

    private void onPlaylist(String playlist) {
        if (released) return;
        List<TrackGroup> groups = new ArrayList<>();
        long totalMs = 0;
        String[] size = null;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                int at = line.indexOf("LANGUAGE=\"");
                if (at >= 0) {
                    String language = line.substring(at + 10, line.indexOf('"', at + 10));
                    groups.add(new TrackGroup(new Format(language)));
                }
            } else if (line.startsWith("#EXTINF:")) {
                String seconds = line.substring(8).split(",")[0];
                totalMs += Math.round(Double.parseDouble(seconds) * 1000);
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && line.contains("RESOLUTION=")) {
                size = line.substring(line.indexOf("RESOLUTION=") + 11).split(",")[0].split("x");
            }
        }
        // Only the fetched playlist is read, so a master playlist, which has no #EXTINF or
        // #EXT-X-ENDLIST, leaves the duration unknown; ExoPlayer would fetch its media playlists
        // to learn the length.
        if (playlist.contains("#EXT-X-ENDLIST")) {
            durationMs = totalMs;
        }
        // The groups hold only audio renditions, whereas ExoPlayer also lists the video variants
        // as a group.
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        for (EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, new TrackSelectionArray());
        }
        setState(STATE_READY);
        // Each #EXT-X-STREAM-INF overwrites size, so 1280x720 followed by 1920x1080 reports
        // 1920x1080; ExoPlayer reports the size of the variant it actually plays.
        if (size != null) {
            final int width = Integer.parseInt(size[0]);
            final int height = Integer.parseInt(size[1]);
            notifyListeners(videoListeners, listener -> listener.onVideoSizeChanged(width, height, 0, 1f));
        }
    }

    private void setState(final int newState) {
        moveTo(getCurrentPosition());
        state = newState;
        scheduleEnd();
        notifyListeners(listeners, listener -> listener.onPlayerStateChanged(playWhenReady, newState));
    }

    /** Delivers an event to the listeners through the main looper, unless released by then. */
    private <T> void notifyListeners(final List<T> targets, final Consumer<T> event) {
        handler.post(new Runnable() {
            public void run() {
                if (released) return;
                for (T listener : targets) {
                    event.accept(listener);
                }
            }
        });
    }

    private void moveTo(long position) {
        positionMs = position;
        positionClock = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state == STATE_READY && playWhenReady && durationMs != TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        moveTo(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        scheduleEnd();
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.uptimeMillis() - positionClock;
        }
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public void seekTo(long positionMs) {
        moveTo(durationMs == TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs)));
        scheduleEnd();
        notifyListeners(listeners, EventListener::onSeekProcessed);
    }

    /**
     * The volume is ignored here, unlike ExoPlayer, which scales its audio output.
     */
    public void setVolume(float volume) {
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    public void release() {
        released = true;
        handler.removeCallbacks(endOfMedia);
        listeners.clear();
        videoListeners.clear();
    }
}
