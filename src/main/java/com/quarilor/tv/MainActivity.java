/*
 * Builds the screen once. It reads the display size and restores the saved server list and
 * statuses into Common. It exposes a JSInterface and a GLPlayer to the page's JavaScript, loads
 * the bundled page, and only then starts authentication.
 */
package com.quarilor.tv;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;

/**
 * The start: shows the page, joins the two bridges to it and begins connecting.
 */
public class MainActivity extends Activity {

    public int screenWidth = 0;
    public int screenHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The server list saved by the last successful connect
        String strIPs = new FileHandler(Common.fileIPs, this).read();
        if (strIPs.length() > 0) {
            // Split on a comma plus a space, the same separator the saved file is written with; an
            // empty file leaves Common.arIPs as it was.
            Common.arIPs = strIPs.split(", ");
        }
        String strIPStatus = new FileHandler(Common.fileIPStatus, this).read();
        if (strIPStatus.length() > 0) {
            Common.arIPStatus = strIPStatus.split(", ");
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        JSInterface jsInterface = new JSInterface(this, webView);
        GLPlayer glPlayer = new GLPlayer(this);
        glPlayer.jsInterface = jsInterface;
        glPlayer.screenWidth = screenWidth;
        glPlayer.screenHeight = screenHeight;
        glPlayer.setWebView(webView);
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        // These two names are how the page's script reaches the bridges, and how the tests fetch
        // them through the WebView shadow.
        webView.addJavascriptInterface(glPlayer, "GLPlayer");
        webView.loadUrl("file:///android_asset/index.html");

        jsInterface.startAuth();
    }
}
