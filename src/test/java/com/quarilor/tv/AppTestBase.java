package com.quarilor.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Backend;
import stub.PageRecorder;

/**
 * Runs the app as it starts, against the stub backend in this process: the saved server list
 * points at the backend, so no test reaches the addresses in Common.arIPs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public abstract class AppTestBase {

    protected Backend backend;
    protected Context context;
    protected MainActivity activity;

    @Before
    public void startBackend() throws Exception {
        PageRecorder.calls.clear();
        backend = Backend.start(0);
        context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "qtv-test-0001");
        saveServers(backend.base, backend.base, backend.base, backend.base, backend.base);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void saveServers(String... five) {
        new FileHandler(Common.fileIPs, context).write(String.join(", ", five) + ", 0");
        new FileHandler(Common.fileIPStatus, context).write("yes, yes, yes, yes, yes");
    }

    protected static String deadAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    protected MainActivity login() {
        launch();
        waitFor("onAuthResult(");
        return activity;
    }

    protected JSInterface page() {
        return (JSInterface) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("JSInterface");
    }

    protected GLPlayer player() {
        return (GLPlayer) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("GLPlayer");
    }

    /** Asks for a stream as the page does and waits for the preroll request. */
    protected void play(String query) {
        PageRecorder.calls.clear();
        player().getPlay(query);
        waitFor("Player.tryStartPrerollAd()");
    }

    /** Logs in, plays the stream with no preroll and waits until it is ready. */
    protected void watch(String query) {
        login();
        play(query);
        player().tryPlayAd(0, 1, "nativePlayer");
        waitFor("Player.eventHandler('onRenderingStart'");
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Runs the main looper, in real time, until a page call starting with prefix comes; returns the last one. */
    protected String waitFor(String prefix) {
        waitUntil(() -> last(prefix) != null);
        return last(prefix);
    }

    protected static String last(String prefix) {
        String found = null;
        for (String call : PageRecorder.calls) {
            if (call.startsWith(prefix)) found = call;
        }
        return found;
    }

    protected static void waitUntil(BooleanSupplier condition) {
        long limit = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > limit) fail("timed out; page calls: " + PageRecorder.calls);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
