/*
 * Checks the rules the app's start relies on, each test on its own: how FileHandler stores and
 * reads text, how the page turns a query string into a backend request, and when refreshStoredKeys
 * keeps or clears the stored token. It also checks the device parameters sent for registration,
 * the colon-free MAC read from a sys file, the time-zone offset and the random string. The last
 * four call Common directly and need no launched app.
 */
package com.quarilor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the start and the page rest on: files, queries, stored keys and device identity. */
public class RulesTest extends AppTestBase {

    @Test
    public void fileHandlerReadsWritesAndDeletes() {
        FileHandler file = new FileHandler("notes", context);
        // A file that was never written reads as empty, and deleting it reports false.
        assertEquals("", file.read());
        assertFalse(file.delete());
        assertTrue(file.write("first"));
        // The second write replaces "first" rather than appending, so only the lines a and b
        // remain.
        assertTrue(file.write("a\nb"));
        // read joins the stored lines with no separator, while readText ends every line with a
        // newline.
        assertEquals("ab", file.read());
        assertEquals("a\nb\n", file.readText());
        assertTrue(file.delete());
        assertEquals("", file.readText());
    }

    @Test
    public void queryBecomesARequestWithKeysAndStoredTokens() throws Exception {
        launch();
        new FileHandler("mfksystem", context).write("tok");
        new FileHandler("mfpsystem", context).write("pass");
        Common.pk = "k";
        // The f parameter becomes "action", and a key with nothing after "=" still appears with an
        // empty value. The stored token and password and Common.pk are added as token, pw and
        // APIKey.
        JSONObject json = page().getJSONFromQuery("page.html?f=getStreamURL&content_ID=7&empty=");
        assertEquals("getStreamURL", json.getString("action"));
        assertEquals("7", json.getString("content_ID"));
        assertEquals("", json.getString("empty"));
        assertEquals("tok", json.getString("token"));
        assertEquals("pass", json.getString("pw"));
        assertEquals("k", json.getString("APIKey"));
        assertEquals(Common.deviceType, json.getInt("deviceType"));
    }

    @Test
    public void storedKeysAreKeptOrDeletedByBoxIdAndAuthSetting() throws Exception {
        launch();
        String reply = "{\"devicebox\":{\"BoxID\":%d,\"deviceID\":3,\"Settings\":{\"AndroidAuthON\":\"%s\"}},\"keys\":{\"token\":\"t%d\",\"pw\":\"p\"}}";
        // With BoxID 5 and AndroidAuthON "1", the token t5 is stored.
        page().refreshStoredKeys(new JSONObject(String.format(reply, 5, "1", 5)));
        assertEquals("t5", new FileHandler("mfksystem", context).read());
        // BoxID -1 with auth off still stores its token, t-1.
        page().refreshStoredKeys(new JSONObject(String.format(reply, -1, "0", -1)));
        assertEquals("t-1", new FileHandler("mfksystem", context).read());
        // BoxID -1 with auth on leaves the key file empty.
        page().refreshStoredKeys(new JSONObject(String.format(reply, -1, "1", -1)));
        assertEquals("", new FileHandler("mfksystem", context).read());
        // A devicebox with no Settings does not store t9, so the file stays empty.
        page().refreshStoredKeys(new JSONObject("{\"devicebox\":{\"BoxID\":9},\"keys\":{\"token\":\"t9\",\"pw\":\"p\"}}"));
        assertEquals("", new FileHandler("mfksystem", context).read());
    }

    @Test
    public void deviceParamsDescribeThisDevice() throws Exception {
        JSONObject params = Common.getDeviceParamsJSON(context);
        assertEquals("checkNewDevice", params.getString("action"));
        // deviceType and applicationType are compared as strings, "7" and "5".
        assertEquals("7", params.getString("deviceType"));
        assertEquals("5", params.getString("applicationType"));
        assertEquals("" + Common.getTimeZoneOffset(), params.getString("gmt"));
        assertEquals(Build.BRAND + "-" + Build.DEVICE + "-" + Build.HARDWARE + "-" + Build.VERSION.SDK, params.getString("deviceInfo"));
        assertEquals("qtv-test-0001", params.getString("serialNumber"));
        assertEquals(Common.getMac(context), params.getString("macAddress"));
    }

    @Test
    public void macComesFromEth0WithoutColons() throws Exception {
        File sys = File.createTempFile("address", "");
        Files.write(sys.toPath(), "aa:bb:cc:dd:ee:ff\n".getBytes());
        // The trailing newline and the colons are dropped, so the 17 characters plus newline
        // become 12 hex digits. A missing file gives "".
        assertEquals("aabbccddeeff", Common.readSysFile(sys.getPath()));
        assertEquals("", Common.readSysFile(sys.getPath() + ".missing"));
        sys.delete();
        String eth0 = Common.readSysFile("/sys/class/net/eth0/address");
        String mac = Common.getMac(context);
        assertFalse(mac.contains(":"));
        // The comparison with eth0 only runs on hosts that have that interface, but the no-colons
        // check always applies.
        if (!eth0.isEmpty()) assertEquals(eth0, mac);
    }

    @Test
    public void timeZoneOffsetAndRandomString() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:30"));
        // GMT+03:30 is 3.5 hours, 3.5 × 3600 = 12600 seconds. The old default is restored so later
        // tests keep their zone.
        assertEquals(12600, Common.getTimeZoneOffset());
        TimeZone.setDefault(zone);

        String random = Common.getRandomString();
        assertEquals(20, random.length());
        // Each of the 20 characters must be printable ASCII, from 32 to 127.
        for (char c : random.toCharArray()) assertTrue(c >= 32 && c < 128);
    }
}
