package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.quarilor.tv.Common;
import com.quarilor.tv.MainActivity;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Host launcher (the device's part, under Robolectric): starts the stub backend on a free loopback
 * port, gives the device an id, saves the server list pointing at the backend into the app's files,
 * launches MainActivity and runs its looper until the page gets its auth result or 30 s pass,
 * printing each call the app sends to its page; then stops both. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRecorder.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(0);
        System.out.println("host: backend on " + backend.base);
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "qtv-host-0001");
        save(context, Common.fileIPs, String.join(", ", backend.base, backend.base, backend.base, backend.base, backend.base, "0"));
        save(context, Common.fileIPStatus, "yes, yes, yes, yes, yes");

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        long limit = System.currentTimeMillis() + 30000;
        int printed = 0;
        boolean done = false;
        while (!done && System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            for (; printed < PageRecorder.calls.size(); printed++) {
                String call = PageRecorder.calls.get(printed);
                System.out.println("page <- " + call);
                done |= call.startsWith("onAuthResult(") || call.startsWith("oPage.showConnectionError(");
            }
        }
        System.out.println(done ? "host: done" : "host: no auth result in 30 s");
        app.pause().stop().destroy();
        backend.stop();
    }

    private static void save(Context context, String name, String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
