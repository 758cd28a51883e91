package com.quarilor.tv;

import org.json.JSONObject;

/**
 * One JSON POST: where it goes, what it sends and how its reply is dispatched. Java callers name
 * their handler in onSuccessJava; page calls name JavaScript callbacks in onSuccess and onError.
 * Tags are kept as given.
 */
public class JsonPostParams {
    public int tryConnectCount = 0;
    public int timeout;
    public String strURL;
    public JSONObject json;
    public String onSuccessJava = "";
    public String onSuccess = "";
    public String onError = "";

    JsonPostParams(int timeout, String strURL, JSONObject json, String onSuccessJava) {
        this.timeout = timeout;
        this.strURL = strURL;
        this.json = json;
        this.onSuccessJava = onSuccessJava;
    }

    JsonPostParams(int tryConnectCount, int timeout, String strURL, JSONObject json, String onSuccessJava) {
        this(timeout, strURL, json, onSuccessJava);
        this.tryConnectCount = tryConnectCount;
    }

    JsonPostParams(int timeout, String strURL, JSONObject json, String onSuccess, String onError) {
        this(timeout, strURL, json, "");
        this.onSuccess = onSuccess;
        this.onError = onError;
    }
}
