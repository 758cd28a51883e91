package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub backend: a stand-in for the app's server, on 127.0.0.1. It takes JSON POSTs on
 * getParams.aspx (server list, API keys) and authAndroid.aspx (devices, activation codes, streams,
 * ads, viewing activity), answers from its data file stubs/backend.json and what it has been sent,
 * and serves the files of stubs/media on GET, with "{base}" replaced by its own address. It prints
 * one line per request. Run on its own: see the README.
 */
public class Backend {

    private static final String[] COMMON_FIELDS = {"action", "APIKey", "APIPassword", "appVersion", "deviceType", "appName"};

    public final String base;
    public final JSONObject data;
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> mediaRequests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final Path mediaDir;
    private final Map<String, String> apiKeys = new ConcurrentHashMap<>();
    private final List<JSONObject> devices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static Backend start(int port) throws IOException, JSONException {
        return new Backend(port, Paths.get("stubs"));
    }

    private Backend(int port, Path dir) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = new JSONObject(new String(Files.readAllBytes(dir.resolve("backend.json")), StandardCharsets.UTF_8).replace("{base}", base));
        mediaDir = dir.resolve("media");
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every API key pair it has issued, as after a server restart. */
    public void forgetKeys() {
        apiKeys.clear();
    }

    /** The requests received with this action, oldest first. */
    public List<JSONObject> requests(String action) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (requests) {
            for (JSONObject request : requests) {
                if (action.equals(request.optString("action"))) found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getRawQuery();
                String request = path + (query == null ? "" : "?" + query);
                mediaRequests.add(request);
                System.out.println("backend: GET " + request);
                Path file = mediaDir.resolve(path.replaceFirst("^/media/", "")).normalize();
                if (!path.startsWith("/media/") || !file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                type = file.toString().endsWith(".xml") ? "application/xml" : "application/vnd.apple.mpegurl";
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                requests.add(request);
                System.out.println("backend: POST " + path + " action=" + request.optString("action"));
                reply = answer(path, request).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            reply = ("{\"Error\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, reply);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        for (String field : COMMON_FIELDS) {
            if (!request.has(field)) return error("Missing " + field);
        }
        String action = request.getString("action");
        if (path.endsWith("/getParams.aspx")) {
            if (action.equals("refreshIPs")) {
                return new JSONObject().put("resp", new JSONArray().put(base).put(base).put(base).put(base).put(base).put("0"));
            }
            if (action.equals("getKeys")) {
                String key = randomHex(16);
                String password = randomHex(16);
                apiKeys.put(key, password);
                return new JSONObject().put("resp", new JSONArray().put(new JSONObject().put("APIKey", key).put("APIPassword", password)));
            }
        } else if (path.endsWith("/authAndroid.aspx")) {
            if (!request.getString("APIPassword").equals(apiKeys.get(request.getString("APIKey")))) {
                return error("Could not connect: unknown API key");
            }
            switch (action) {
                case "checkNewDevice":
                    return checkNewDevice(request);
                case "checkTokens":
                    JSONObject device = findDevice("token", request.optString("token"), "pw", request.optString("pw"));
                    return device == null ? error("No device for these tokens") : deviceReply(device);
                case "useToken":
                    JSONObject code = data.getJSONObject("activationCodes").optJSONObject(request.optString("token"));
                    JSONObject resp = code == null ? new JSONObject().put("Message", "Invalid token")
                            : new JSONObject().put("Message", "").put("MacAddress", code.getString("MacAddress")).put("Serial", code.getString("Serial"));
                    return new JSONObject().put("resp", resp);
                case "getStreamURL":
                    String url = data.getJSONObject("catalogue").optString(request.optString("content_ID"), null);
                    return url == null ? error("No stream for content_ID " + request.optString("content_ID")) : new JSONObject().put("resp", url);
                case "getGLAdAndroid":
                    JSONArray ads = data.getJSONObject("ads").optJSONArray(request.optString("adTypeId"));
                    return new JSONObject().put("resp", ads == null ? new JSONArray() : ads);
                case "getADResolutionAndroid":
                    return new JSONObject().put("resp", data.getJSONObject("adResolution").optInt(request.optString("adTypeId"), 0));
                case "prepareGLAdToPlay":
                case "New_InsertStartTime":
                case "New_UpdateTime":
                    return new JSONObject().put("resp", "ok");
                default:
            }
        }
        return error("Unknown action " + action + " on " + path);
    }

    private synchronized JSONObject checkNewDevice(JSONObject request) throws JSONException {
        String mac = request.optString("macAddress");
        String serial = request.optString("serialNumber");
        if (mac.isEmpty() && serial.isEmpty() && data.getJSONObject("settings").getInt("AndroidAuthON") > 0) {
            JSONObject blank = new JSONObject().put("BoxID", -1).put("deviceID", 0).put("macAddress", "").put("serialNumber", "")
                    .put("deviceModel", request.optString("deviceModel")).put("token", "").put("pw", "");
            return deviceReply(blank);
        }
        JSONObject device = findDevice("macAddress", mac, "serialNumber", serial);
        if (device == null) {
            device = new JSONObject().put("BoxID", 1000 + devices.size() + 1).put("deviceID", devices.size() + 1)
                    .put("macAddress", mac).put("serialNumber", serial);
            devices.add(device);
        }
        device.put("deviceModel", request.optString("deviceModel")).put("token", randomHex(20)).put("pw", randomHex(12));
        return deviceReply(device);
    }

    private synchronized JSONObject findDevice(String field1, String value1, String field2, String value2) {
        for (JSONObject device : devices) {
            if (device.optString(field1).equals(value1) && device.optString(field2).equals(value2)) return device;
        }
        return null;
    }

    private JSONObject deviceReply(JSONObject device) throws JSONException {
        JSONObject location = data.getJSONObject("location");
        JSONObject devicebox = new JSONObject()
                .put("BoxID", device.getInt("BoxID"))
                .put("deviceID", device.getInt("deviceID"))
                .put("country", location.getString("country"))
                .put("Province", location.getString("Province"))
                .put("city", location.getString("city"))
                .put("SetTopBoxType", location.getString("SetTopBoxType"))
                .put("deviceModel", device.getString("deviceModel"))
                .put("HardwareID", device.getString("serialNumber"))
                .put("Settings", data.getJSONObject("settings"));
        return new JSONObject().put("devicebox", devicebox)
                .put("keys", new JSONObject().put("token", device.getString("token")).put("pw", device.getString("pw")));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("Error", message);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend: listening on " + backend.base);
    }
}
