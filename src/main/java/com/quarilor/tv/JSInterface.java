/*
 * Bridges a WebView page and a remote authentication service. The page calls the
 * @JavascriptInterface methods, and the class posts JSON requests through JsonPost and receives
 * the replies in onPostResult. startAuth probes the server list in Common.arIPs one index at a
 * time, and the first server that answers becomes the base of strURL. The API key pair is then
 * fetched, any stored token and password are sent, and the login reply is handed to the page
 * through onAuthResult. A reply goes to a page callback when the request names one, otherwise to
 * jsonCallBack, which branches on the request's onSuccessJava tag. The class also keeps in-memory
 * session values, file-backed cookie values, and network and time-zone helpers for the page.
 */
package com.quarilor.tv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface implements OnPostResult {

    /**
     * When true, a successful connection probe points strURL at a fixed test host instead of the
     * probed server.
     */
    public boolean isInTestMode = false;

    private Context mContext;
    private WebView oWebView = null;
    public GLBanner oBanner;
    /**
     * Names of the files holding the stored login token, MAC address, serial number and password;
     * getJsonTokens needs both the token file and the password file to be non-empty.
     */
    private static String fileKey = "mfksystem";
    private static String fileMac = "mfmacsystem";
    private static String fileSerial = "mfserialsystem";
    private static String filePass = "mfpsystem";

    /**
     * Bound to the main looper in the constructor so that runOnUiThread can hand WebView calls to
     * the UI thread.
     */
    private Handler mHandler;

    /**
     * Counts getAuthKeys requests for the life of this object; once it reaches three, getAuthKeys
     * posts nothing more.
     */
    private int numberOfTries = 0;

    /**
     * Last login reply handed to the page, as JSON text, and returned by getDevice; empty until a
     * checkLogin reply or an accepted checkLoginBlank reply arrives.
     */
    private String strDeviceJSON = "";
    /**
     * Its value is only tested for being non-empty by both callJS overloads, so setting it empty
     * through setCallBack stops every call into the page.
     */
    private String strCallBack = "glJS";

    /**
     * Base endpoint for most requests. tryToTestConnection rewrites it to a probed server's
     * getParams.aspx, and a successful probe switches it to authAndroid.aspx; getAuthKeys and
     * getImgRoot derive their own URLs from it.
     */
    public String strURL = "https://www.service.example/authAndroid.aspx";


    /**
     * Returned to the page by getDeviceGAID; nothing in this class assigns it, so it stays empty
     * unless set from outside.
     */
    public String deviceGAID = "";

    /**
     * Screen size is copied from MainActivity at construction and browser size comes from the page
     * through sendBrowserParams. Both pairs are passed to each GLBanner made after a login reply,
     * so the browser size must arrive before that reply to be used.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    public int browserWidth = 0;
    public int browserHeight = 0;

    //Cookies
    String cookieFilePrefix = "coodatafiles_";

    //Sessions
    private Hashtable<String, String> sessionValues = new Hashtable<String, String>();


    /**
     * Instantiate the interface and set the context
     */
    JSInterface(Context c, WebView oWebViewLocal) {
        // The context must be a MainActivity, because the cast below throws ClassCastException
        // otherwise; ExitApp also casts it to Activity.
        mContext = c;
        mHandler = new Handler(mContext.getMainLooper());
        oWebView = oWebViewLocal;

        MainActivity m = (MainActivity) c;
        this.screenWidth = m.screenWidth;
        this.screenHeight = m.screenHeight;
    }

    /**
     * Continues the login chain once the API key pair is known, by sending either the stored token
     * or the plain device parameters.
     */
    private void onGetKeys() {
        // Null when either stored file is empty or unreadable, which means no earlier login left a
        // token; the device then logs in with its plain parameters.
        JSONObject jo = getJsonTokens();
        if(jo == null) {
            Log.i("onGetKeys", "No JSON Keys Found -------");
            getDeviceObjectWithDeviceParams();
        } else {
            // A stored token is sent with the API keys, tagged checkTokens, plus the device's GMT
            // offset; the reply goes through the same checkLogin branch as a plain login.
            jo = Common.addAPIKeys(jo, "checkTokens");
            try {
                jo.put("gmt", ""+ Common.getTimeZoneOffset());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonPostParams j = new JsonPostParams(10000, strURL, jo, "checkLogin");
            new JsonPost(this).execute(j);
        }
    }

    /**
     * Handles replies to internal requests. Each if block matches one onSuccessJava tag, and the
     * tag's reply either stores values, starts the next request of the chain, or passes the result
     * to the page.
     */
    private void jsonCallBack(JsonPostParams jPostParams, final JSONObject jo) {
        //onTryConnect
        if(jPostParams.onSuccessJava.equals("onTryConnect")) {
            // A probe reply that carries an Error string marks that server as failed and moves to
            // the next index. A reply without Error makes getString throw, so the catch below is
            // the success path.
            try {
                int tryConnectCount = jPostParams.tryConnectCount;
                Log.i("onTryConnect", "Attempt: " + tryConnectCount + " Error: " + jo.getString("Error") + " -------");
                Common.arIPStatus[tryConnectCount] = "no";
                tryToTestConnection(tryConnectCount + 1);
            }
            catch (Exception e)
            {
                Log.i("Exception", "Couldn't find error: " + e.getMessage() + " -----");
                try {
                    int tryConnectCount = jPostParams.tryConnectCount;
                    // Success is marked before parsing so that the status file records it even
                    // when the resp list is missing or malformed.
                    Common.arIPStatus[tryConnectCount] = "yes";

                    JSONArray ja = jo.getJSONArray("resp");

                    //Only take over the IP list when the response holds six entries
                    if(ja.length() == 6) {
                        for (int jCount = 0; jCount < 6; jCount++) {
                            Common.arIPs[jCount] = ja.getString(jCount);
                        }
                        // A new IP list makes the earlier failure marks meaningless, so every
                        // status is set back to yes.
                        resetIpStatus();
                    }
                    // Both arrays are saved comma-separated: for example, {"a","b"} is stored as
                    // "a, b".
                    saveArrayToFile(Common.arIPs,Common.fileIPs);
                    saveArrayToFile(Common.arIPStatus,Common.fileIPStatus);

                } catch (Exception j) {
                    Log.i("array", "------ parse error: " + j.getMessage());
                }

                // Switches from the probe endpoint to the login endpoint of the same server, e.g.
                // host/getParams.aspx becomes host/authAndroid.aspx, before the keys are fetched.
                if(isInTestMode) {
                    strURL = "http://172.25.250.159/samsungssl/authAndroid.aspx";
                } else {
                    strURL = strURL.replace("getParams.aspx", "authAndroid.aspx");
                }
                // The reply to this key fetch continues to onGetKeys through the getAuthKeys
                // branch.
                getAuthKeys("getAuthKeys");
            }
        }
        //getOnlyAuthKeys
        if (jPostParams.onSuccessJava.equalsIgnoreCase("getOnlyAuthKeys")) {
            try {
                // This branch only refreshes the API key pair after a connection error (see
                // onPostResult) and starts no login; a malformed reply leaves both values as
                // onPostResult cleared them.
                Common.pk = jo.getJSONArray("resp").getJSONObject(0).getString("APIKey");
                Common.ps = jo.getJSONArray("resp").getJSONObject(0).getString("APIPassword");
            } catch (Exception jsE) {
            }
        }

        //getAuthKeys
        if (jPostParams.onSuccessJava.equalsIgnoreCase("getAuthKeys")) {
            try {
                // Login continues through onGetKeys even when the key pair could not be read from
                // the reply.
                Common.pk = jo.getJSONArray("resp").getJSONObject(0).getString("APIKey");
                Common.ps = jo.getJSONArray("resp").getJSONObject(0).getString("APIPassword");
            } catch (Exception jsE) {
            }
            onGetKeys();
        }//end getAuthKeys

        //getNewKeys
        if (jPostParams.onSuccessJava.equalsIgnoreCase("getNewKeys")) {
            String updatePK = "";
            String token = "";
            try {
                // All four values are read before any file is written, so a reply missing any of
                // them leaves every stored file unchanged.
                String macAddress = jo.getString("MacAddress");
                String serialNumber = jo.getString("HardWareID");

                 token = jo.getJSONObject("keys").getString("token");

                 updatePK = jo.getJSONObject("keys").getString("pw");

                 FileHandler fhk = new FileHandler(fileMac, mContext);
                 fhk.write(macAddress);

                fhk = new FileHandler(fileSerial, mContext);
                fhk.write(serialNumber);

                fhk = new FileHandler(fileKey, mContext);
                fhk.write(token);


                fhk = new FileHandler(filePass, mContext);
                fhk.write(updatePK);


            } catch (Exception jsE) {
            }
        }

        //useToken
        if (jPostParams.onSuccessJava.equalsIgnoreCase("useToken")) {
            String errorMSG = "";
            try {
                // An empty Message means the token was accepted. The reply's MAC and serial are
                // stored and replace the device's own values in a new login request, whose reply
                // lands in checkLogin.
                errorMSG = jo.getJSONObject("resp").getString("Message");
                if(errorMSG.length() == 0) {
                    String macAddress = jo.getJSONObject("resp").getString("MacAddress")+"";
                    String sn = jo.getJSONObject("resp").getString("Serial")+"";

                    FileHandler fh = new FileHandler(fileMac, mContext);
                    fh.write(macAddress);

                    fh = new FileHandler(fileSerial, mContext);
                    fh.write(sn);

                    JSONObject eJO = Common.getDeviceParamsJSON(mContext);
                    eJO.remove("macAddress");
                    eJO.remove("serialNumber");
                    eJO.put("macAddress", macAddress);
                    eJO.put("serialNumber", sn);

                    JsonPostParams loginParams = new JsonPostParams(10000, strURL, eJO, "checkLogin");
                    new JsonPost(this).execute(loginParams);

                } else {
                    // Any other message goes to the page's onTokenError, with the resp object as
                    // its argument.
                    callJS("onTokenError", jo.getJSONObject("resp").toString());
                }
            } catch (Exception jsE) {
                jsE.printStackTrace();
            }
        }
        //checkLoginBlank
        if (jPostParams.onSuccessJava.equalsIgnoreCase("checkLoginBlank")) {
            try {
                // Auth counts as off when AndroidAuthON is missing. A non-numeric value makes
                // parseInt throw, and the catch below then also logs in with full device
                // parameters.
                String AndroidAuthON = "0";
                JSONObject devicebox = jo.getJSONObject("devicebox");
                try {
                    AndroidAuthON = devicebox.getJSONObject("Settings").getString("AndroidAuthON");
                }catch (Exception je) {}
                // With auth on and a box that is not HD300, the blank login reply itself goes to
                // the page and a banner is made; otherwise the device logs in again with its real
                // parameters.
                if(Integer.parseInt(AndroidAuthON) > 0){
                    if(!Common.isBoxHD300()){
                        strDeviceJSON = jo.toString();
                        callJS("onAuthResult", jo.toString());
                        oBanner = new GLBanner(mContext, browserWidth, browserHeight, screenWidth, screenHeight);
                    }else{
                        getDeviceObjectWithDeviceParams();
                    }
                } else {
                    getDeviceObjectWithDeviceParams();
                }
            } catch (Exception jsE) {
                getDeviceObjectWithDeviceParams();
            }
        }
        //checkLogin
        if (jPostParams.onSuccessJava.equalsIgnoreCase("checkLogin")) {
            try {
                // The stored token and password are updated, or the token is deleted, first; keys
                // is then removed so the page never receives it through onAuthResult or getDevice.
                refreshStoredKeys(jo);
                jo.remove("keys");
            } catch (Exception e) {}
            try {

                strDeviceJSON = jo.toString();
                callJS("onAuthResult", jo.toString());

                //Extract AD URL
                JSONObject devicebox = jo.getJSONObject("devicebox");
                try {
                    Common.adTagURL = devicebox.getJSONObject("Settings").getString("adTagUrlAndroidBox");
                }catch (Exception e) {}
                //Extract BannerAdID
                try {
                    Common.BannerAdID = devicebox.getJSONObject("Settings").getString("BannerAdID");
                } catch (Exception e) {}
                //Extract InterstitialADID
                try {
                    Common.InterstitialAdID = devicebox.getJSONObject("Settings").getString("InterstitialAdID");
                } catch (Exception e) {}

                // A banner is recreated on every checkLogin reply, using the current screen and
                // browser sizes.
                oBanner = new GLBanner(mContext, browserWidth, browserHeight, screenWidth, screenHeight);

            } catch (Exception jsE) {
                jsE.printStackTrace();
            }
        }
    }

    /**
     * Replaces the status array, both in its file and in Common, with entries all set to yes, so
     * the next probe round skips no index.
     */
    private void resetIpStatus() {      //ipStatus  yes or no
        String[] newStatus = new String[] {"yes","yes","yes","yes","yes"};
        saveArrayToFile(newStatus, Common.fileIPStatus);
        Common.arIPStatus = newStatus;
    }

    /**
     * Walks the server list from the given index and recurses past any index whose stored status
     * is no. The first usable index gets a request with a 5-second timeout that carries the index,
     * so onTryConnect knows which entry answered. Past the end, the statuses are reset and the
     * page shows a connection error.
     */
    private void tryToTestConnection(int tryConnectCount) {
        Log.i("tryToTestConnection", "---- tryConnectCount: " + tryConnectCount);
        if(tryConnectCount < Common.arIPStatus.length) {
            if (Common.arIPStatus[tryConnectCount].trim().equalsIgnoreCase("no")) {
                Log.i("tryToTestConnection", "---- skipping tryConnectCount: " + tryConnectCount);
                tryToTestConnection(tryConnectCount + 1);
            } else {
                strURL = Common.arIPs[tryConnectCount] + "/getParams.aspx";
                Log.i("tryURL", "onCount: " + tryConnectCount + " URL: " + strURL + " ------");
                // The index is passed unquoted, so the page receives it as a number.
                callJS("oPage.showAttempt", "" + tryConnectCount);

                try {
                    JSONObject eJO = Common.getDeviceParamsJSON(mContext);
                    eJO.remove("action");
                    eJO.put("action", "refreshIPs");
                    // The current list and its statuses are sent comma-separated with the brackets
                    // stripped, so the server can reply with a replacement list.
                    eJO.put("IPs", Arrays.toString(Common.arIPs).replace("[", "").replace("]", ""));
                    eJO.put("IpStatus", Arrays.toString(Common.arIPStatus).replace("[", "").replace("]", ""));


                    JsonPostParams j = new JsonPostParams(tryConnectCount, 5000, strURL, eJO, "onTryConnect");
                    new JsonPost(this).execute(j);
                } catch (Exception je) {
                }
            }
        } else {
            //Reset ipStatus
            resetIpStatus();
            Log.i("tryTestConnection", "----- Failed to connect with any ip");
            //Show startup web page with connection error
            callJS("oPage.showConnectionError", "'Failed to connect. Please check connection.'");
        }
    }

    /**
     * Entry point of the login chain; probing begins at index zero.
     */
    public void startAuth() {
        tryToTestConnection(0);
    }

    /**
     * Reports the active network as Wifi or Ethernet, or No Connection in any other case,
     * including mobile data. Below API 23 the NetworkInfo type is read and the network must be
     * connected. From API 23 only the transports of the active network are checked, and Wifi wins
     * when both are present because it is tested last.
     */
    @android.webkit.JavascriptInterface
    public String getConnectionType() {
        String result = "No Connection";
        android.net.ConnectivityManager connectivityManager;
        connectivityManager = (android.net.ConnectivityManager) mContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                final android.net.NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null) {
                    if (ni.isConnected()) {
                        if (ni.getType() == android.net.ConnectivityManager.TYPE_WIFI)
                            result = "Wifi";
                        if (ni.getType() == android.net.ConnectivityManager.TYPE_ETHERNET)
                            result = "Ethernet";
                    }
                }
            } else {
                if (connectivityManager != null) {
                    final android.net.Network n = connectivityManager.getActiveNetwork();
                    if (n != null) {
                        final android.net.NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                        if (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET))
                            result = "Ethernet";
                        if (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI))
                            result = "Wifi";
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the active network is Wi-Fi or Ethernet, checked the same way per API level
     * as getConnectionType.
     */
    @android.webkit.JavascriptInterface
    public boolean isNetworkConnected() {
        boolean result = false;
        android.net.ConnectivityManager connectivityManager;
        connectivityManager = (android.net.ConnectivityManager) mContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (android.os.Build.VERSION.SDK_INT < 23) {
                final android.net.NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null) {
                    result = (ni.isConnected() && (ni.getType() == android.net.ConnectivityManager.TYPE_WIFI || ni.getType() == android.net.ConnectivityManager.TYPE_ETHERNET));
                }
            } else {
                if (connectivityManager != null) {
                    final android.net.Network n = connectivityManager.getActiveNetwork();
                    if (n != null) {
                        final android.net.NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                        result = (nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) || nc.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI));
                    }
                }
            }
        }
        return result;
    }

    //Called after JSON Request
    @Override
    public void onPostResult(String output, JsonPostParams jPostParams) {
        // A reply that is not JSON goes to the request's onError page callback, with the parse
        // message.
        try {
            JSONObject jo = new JSONObject(output);
            //Connection Error
            try {
                // A connection error from any endpoint other than getParams.aspx clears the API
                // key pair and fetches it again. Probe and key requests are excluded, so their own
                // failures cannot start further key fetches. A reply without Error simply skips
                // this.
                if (jo.getString("Error").indexOf("connect") >= 0 && !jPostParams.strURL.toLowerCase().contains("getparams.aspx")) {
                    Common.pk = "";
                    Common.ps = "";
                    getAuthKeys("getOnlyAuthKeys");
                }
            } catch (Exception e) {

            }

            // Requests from the page name an onSuccess callback and return to it; internal
            // requests leave it empty and are handled by jsonCallBack.
            if(jPostParams.onSuccess.length() > 0) {
                callJS(jPostParams.onSuccess, jPostParams.onError, output);
            } else {
                jsonCallBack(jPostParams, jo);
            }
        } catch (JSONException je) {
            callJS(jPostParams.onError, "Request failed: " + je.getMessage());
        }
    }

    /**
     * Runs cb(str) in the page by loading a javascript: URL on the UI thread. str is inserted as
     * code, so a text argument must already be quoted, as the connection error message is; JSON
     * text and numbers pass through as literals.
     */
    private void callJS(final String cb, final String str) {
        try {
            if (strCallBack.length() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String newURL = "javascript:" + cb + "(" + str + ")";
                        oWebView.loadUrl(newURL);
                    }
                });
            }
        } catch (Exception je) {
            Log.i("callJS error: ", je.getLocalizedMessage());
        }
    }

    private void callJS(final String cb,final String errorCB,final String str) {
        try {
            if (strCallBack.length() > 0) {
                // str must be JSON; otherwise the exception is logged and neither callback runs.
                JSONObject jo = new JSONObject(str);

                try {
                    String error = jo.getString("Error");
                    // An Error longer than five characters also fires errorCB, with the message
                    // prefixed; that call is posted first, and cb is still called with the full
                    // reply.
                    if(error.length() > 5) {
                        callJS(errorCB, "SSL error:"+error);
                    }
                } catch (Exception je) {}

                runOnUiThread(new Runnable() {
                    public void run() {
                        String newURL = "javascript:" + cb + "(" + str + ")";
                        oWebView.loadUrl(newURL);
                    }
                });
            }
        } catch (Exception je) {
            Log.i("callJS error: ", je.getLocalizedMessage());
        }
    }

    /**
     * Keeps the stored credentials in step with a login reply. devicebox must hold integer BoxID
     * and deviceID, or nothing changes, and AndroidAuthON defaults to -1. For example, BoxID -1
     * with AndroidAuthON 1 deletes the stored token. Otherwise pw and then token from keys
     * overwrite their files, and a missing keys object or pw writes nothing.
     */
    public void refreshStoredKeys(JSONObject jObject) {
        try {
            int boxID = jObject.getJSONObject("devicebox").getInt("BoxID");
            //deviceID must be present
            jObject.getJSONObject("devicebox").getInt("deviceID");
            int authON = -1;
            try {
                authON = Integer.parseInt(jObject.getJSONObject("devicebox").getJSONObject("Settings").getString("AndroidAuthON"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (boxID < 0 && (Common.isBoxHD300() || authON > 0)){
                deleteKey();
            } else {
                FileHandler fhps = new FileHandler(filePass, mContext);
                fhps.write(jObject.getJSONObject("keys").getString("pw"));
                FileHandler fhk = new FileHandler(fileKey, mContext);
                fhk.write(jObject.getJSONObject("keys").getString("token"));
            }
        } catch (Exception e) {}
    }

    /**
     * Only the token file is removed and the password file stays, but getJsonTokens still returns
     * null because it needs both files.
     */
    private void deleteKey() {
        FileHandler fhk = new FileHandler(fileKey, mContext);
        fhk.delete();
    }

    /**
     * Plain login with the device's own parameters; the reply is handled in the checkLogin branch.
     */
    public void getDeviceObjectWithDeviceParams() {
        try {
            JSONObject eJO = Common.getDeviceParamsJSON(mContext);
            JsonPostParams j = new JsonPostParams(10000, strURL, eJO, "checkLogin");
            new JsonPost(this).execute(j);
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Requests the API key pair from the getParams.aspx form of strURL, with action getKeys; cb
     * names the jsonCallBack branch that handles the reply.
     */
    public void getAuthKeys(String cb) {
        try {
            if (numberOfTries >= 3) {
                return;
            }
            numberOfTries = numberOfTries + 1;
            JSONObject eJO = Common.getDeviceParamsJSON(mContext);
            eJO.remove("action");
            eJO.put("action", "getKeys");
            JsonPostParams j = new JsonPostParams(10000, strURL.replace("authAndroid.aspx", "getParams.aspx"), eJO, cb);
            new JsonPost(this).execute(j);
        } catch (Exception je) {
        }
    }

    /**
     * Turns a query string into a request object that starts from the stored token and pw. With no
     * "?", indexOf gives -1, so the whole string is parsed. For example, page?f=list&id=7 gives f
     * "list" and id "7", and a query key overrides a stored one. A key without "=" gets an empty
     * value. A value is cut at its next "=" and is not URL-decoded.
     */
    public JSONObject getJSONFromQuery(String str) {
        String query = str.substring(str.indexOf("?") + 1, str.length());
        String[] params = query.split("&");
        JSONObject jsonObject = getJsonTokens();
        if(jsonObject == null)
            jsonObject = new JSONObject();

        try {
            for (int i = 0; i < params.length; i++) {
                String temp = params[i];
                String[] arTemp = temp.split("=");
                String strValue = "";
                try {
                    strValue = arTemp[1];
                } catch (Exception je) {
                }

                jsonObject.put(arTemp[0], strValue);
            }

            // The f value names the API call for addAPIKeys; without f, getString throws and the
            // object is returned without API keys.
            jsonObject = Common.addAPIKeys(jsonObject, jsonObject.getString("f"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns token and pw from the stored files, or null when either file is empty or reading
     * throws; callers take null to mean there is no stored login.
     */
    public JSONObject getJsonTokens() {
        JSONObject jo = new JSONObject();
        try {
            FileHandler fhp = new FileHandler(filePass, mContext);
            String strP = fhp.read();
            if (strP.length() == 0) {
                throw new Exception("Pass is empty");
            }

            FileHandler fhk = new FileHandler(fileKey, mContext);
            String strK = fhk.read();
            if (strK.length() == 0) {
                throw new Exception("Key is empty");
            }

            jo.put("token", strK);
            jo.put("pw", strP);
        } catch (Exception e) {
            jo = null;
        }
        return jo;
    }

    /**
     * Lets the page start a login with blank MAC and serial; the reply is judged in the
     * checkLoginBlank branch.
     */
    @android.webkit.JavascriptInterface
    public void getEmptyDeviceObject() {
        try {
            JSONObject eJO = Common.getDeviceParamsJSON(mContext);
            eJO.remove("macAddress");
            eJO.remove("serialNumber");
            eJO.put("macAddress", "");
            eJO.put("serialNumber", "");
            JsonPostParams j = new JsonPostParams(10000, strURL, eJO, "checkLoginBlank");
            new JsonPost(this).execute(j);
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Sends a login token entered on the page, together with app and device details; the reply
     * goes to the useToken branch. A JSONException stops filling fields, but the request is still
     * sent.
     */
    public void checkToken(String token) {
        JSONObject jo = Common.addAPIKeys(new JSONObject(), "useToken");
        try {
            jo.put("token", token);
            jo.put("applicationType", Common.applicationType+"");
            jo.put("deviceType", Common.deviceType+"");
            jo.put("appVersion", Common.appVersion);
            jo.put("gmt", Common.getTimeZoneOffset()+"");

            DeviceProperties dp = Common.getDeviceProperties(mContext);
            jo.put("deviceFirmware", dp.deviceFirmware);
            jo.put("deviceInfo", dp.deviceInfo);
            jo.put("deviceModel", dp.deviceModel);

        } catch (JSONException e) {
        }
        JsonPostParams j = new JsonPostParams(10000, strURL, jo, "useToken");
        new JsonPost(this).execute(j);
    }
    //Session SetGet
    @android.webkit.JavascriptInterface
    public void setSess(String k, String v) {
        // Session values live in memory only, for this object's lifetime. Hashtable accepts no
        // null key or value, so a null from the page makes put throw.
        if (sessionValues.containsKey(k)) {
            sessionValues.remove(k);
        }
        sessionValues.put(k, v);
    }

    /**
     * Returns an empty string for an unknown key; a null key makes containsKey throw, which is
     * logged and also yields an empty string.
     */
    @android.webkit.JavascriptInterface
    public String getSess(String k) {
        String value = "";
        try {
            if (sessionValues.containsKey(k)) {
                value = sessionValues.get(k);
            }
        } catch (Exception e) {
            com.quarilor.tv.Common.Log("getSess", e.getMessage());
        }
        return value;
    }

    @android.webkit.JavascriptInterface
    public void delSess(String k) {
        try {
            if (sessionValues.containsKey(k)) {
                sessionValues.remove(k);
            }
        } catch (Exception e) {
        }
    }

    //Cookie SetGet
    @android.webkit.JavascriptInterface
    public void setCoo(String k, String v) {
        // Cookie values are kept in files named by cookieFileName, so they outlive the session
        // values; a rejected key writes nothing.
        String filename = cookieFileName(k);
        if (filename == null) {
            return;
        }
        FileHandler fh = new FileHandler(filename, mContext);
        fh.write(v);
    }
    /**
     * Returns null for a rejected key or when reading throws.
     */
    @android.webkit.JavascriptInterface
    public String getCoo(String k) {
        String file = cookieFileName(k);
        String content = null;
        if (file == null) {
            return content;
        }
        try {
            FileHandler fh = new FileHandler(file, mContext);
            content = fh.read();
        } catch (Exception e) {
        }
        return content;
    }
    /**
     * Same lookup as getCoo, but the file is read through readText.
     */
    @android.webkit.JavascriptInterface
    public String getCooText(String k) {
        String file = cookieFileName(k);
        String content = null;
        if (file == null) {
            return content;
        }
        try {
            FileHandler fh = new FileHandler(file, mContext);
            content = fh.readText();
        } catch (Exception e) {
        }
        return content;
    }
    @android.webkit.JavascriptInterface
    public void delCoo(String k) {
        try {
            String file = cookieFileName(k);
            if (file == null) {
                return;
            }
            FileHandler fh = new FileHandler(file, mContext);
            fh.delete();
        } catch (Exception e) {

        }
    }
    /**
     * Maps a key to the prefix plus the key, e.g. theme becomes coodatafiles_theme. Keys
     * containing a slash, the platform separator or a NUL character give null, so each cookie name
     * stays a single file name.
     */
    private String cookieFileName(String k) {
        if (k == null) {
            return null;
        }
        String name = cookieFilePrefix + k;
        if (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0 || name.indexOf('\0') >= 0) {
            return null;
        }
        return name;
    }

    /**
     * Deletes each file in the app's files directory whose name starts with the cookie prefix, so
     * the stored login files, whose names differ, are kept.
     */
    @android.webkit.JavascriptInterface
    public void delCooAll() {
        File[] files = mContext.getFilesDir().listFiles();
        for (File file : files) {
            if (file.getName().startsWith(cookieFilePrefix)) {
                file.delete();
            }
        }
    }


    //Custom JS
    @android.webkit.JavascriptInterface
    public void sendBrowserParams(String w, String h) {
        // Non-numeric input throws NumberFormatException back to the page; if only h is bad,
        // browserWidth has already been updated.
        browserWidth = Integer.parseInt(w);
        browserHeight = Integer.parseInt(h);
    }

    @android.webkit.JavascriptInterface
    public String getImgRoot() {
        String strImgRoot = strURL.replace("authAndroid.aspx", "");
        if (strImgRoot.indexOf("www") < 0) {
            strImgRoot = strImgRoot.replace("https", "http");
        }
        strImgRoot = strImgRoot + "web";
        return strImgRoot;
    }

    /**
     * oBanner exists only after a checkLogin reply or an accepted checkLoginBlank reply has
     * created it.
     */
    @android.webkit.JavascriptInterface
    public void showBanner(String strBanner) {
        oBanner.show(strBanner);
    }

    @android.webkit.JavascriptInterface
    public void hideBanner() {
        oBanner.hide();
    }

    @android.webkit.JavascriptInterface
    public void useToken(String token) {
        try {
            checkToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the page post any query. It is parsed by getJSONFromQuery and sent to strURL, and the
     * reply returns through onPostResult to onS, or also to onE when the reply is not JSON or
     * carries an Error longer than five characters.
     */
    @android.webkit.JavascriptInterface
    public void jsonCall(String q, String onS, String onE) {
        try {
            JSONObject j = getJSONFromQuery(q);
            JsonPostParams jsonPostParams = new JsonPostParams(10000, strURL, j, onS, onE);
            new JsonPost(this).execute(jsonPostParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @android.webkit.JavascriptInterface
    public String getDeviceGAID() {
        return deviceGAID;
    }

    @android.webkit.JavascriptInterface
    public String getDevice() {
        return strDeviceJSON;
    }

    @android.webkit.JavascriptInterface
    public void setCallBack(String v) {
        strCallBack = v;
    }

    //Common JS
    @android.webkit.JavascriptInterface
    public void ExitApp() {
        ((Activity) mContext).finish();
    }

    @android.webkit.JavascriptInterface
    public void LogEvent(String strMessage) {
        android.util.Log.v("JsMsg:", strMessage + " --------");
    }

    /**
     * The page sends an hour offset such as +3, which gives GMT+3:00; an ID that Java cannot parse
     * falls back to GMT. This changes the default time zone for the whole process.
     */
    @android.webkit.JavascriptInterface
    public void setTimeZone(String timeZone) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + timeZone + ":00"));
    }

    /**
     * Raw offset in milliseconds, without daylight saving, e.g. 10800000 for GMT+3:00.
     */
    @android.webkit.JavascriptInterface
    public int getTimeZone() {
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * A WebView must be used on its UI thread, while JavascriptInterface methods run on a
     * background thread, so calls into the page are posted to the main-looper handler.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    /**
     * Arrays.toString gives "[a, b]", and stripping the brackets stores "a, b", the same format
     * sent in probe requests.
     */
    private void saveArrayToFile(String[] array, String fileName) {
        String strToSave = Arrays.toString(array).replace("[", "").replace("]", "");
        FileHandler fh = new FileHandler(fileName, mContext);
        fh.write(strToSave);
    }
}
