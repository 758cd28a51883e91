/*
 * Runs one HTTP POST per task. doInBackground writes the params' JSON as a UTF-8 body and reads
 * the whole reply into a string. onPostExecute then passes that string, together with the same
 * params object, to the listener. The params object is carried between the two phases in the
 * jPostParams field. Replies with status 400 or above are read from the error stream, so they
 * reach the listener as ordinary output.
 */
package com.quarilor.tv;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the JSON of one JsonPostParams off the main thread and hands the reply to the listener on
 * the main thread. A failure becomes {"Error": message}.
 */
public class JsonPost extends AsyncTask<JsonPostParams, Void, String> {

    private final OnPostResult listener;
    /**
     * Written on the worker thread in doInBackground and read back in onPostExecute, so the
     * listener can tell which request answered.
     */
    private JsonPostParams jPostParams;

    public JsonPost(OnPostResult listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(JsonPostParams... params) {
        jPostParams = params[0];
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(jPostParams.strURL).openConnection();
            conn.setConnectTimeout(jPostParams.timeout);
            conn.setReadTimeout(jPostParams.timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(jPostParams.json.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
                return out.toString(StandardCharsets.UTF_8.name());
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            try {
                // String.valueOf keeps the Error key present when the message is null, giving the
                // text "null" instead.
                return new JSONObject().put("Error", String.valueOf(e.getMessage())).toString();
            } catch (JSONException je) {
                return "{\"Error\":\"\"}";
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onPostResult(result, jPostParams);
    }
}
