/*
 * Places an AdMob banner inside the activity's adPlace layout and shows, hides and repositions it
 * per page. The constructor builds the AdView at a width scaled from the browser width; show and
 * hide then switch visibility and load ads through a main-Looper Handler, so the view work runs on
 * the main thread whichever thread calls them. isVisible tracks the requested state, so repeated
 * hides do nothing.
 */
package com.quarilor.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GLBanner {

    private AdView mAdView;
    private RelativeLayout adPlace;
    public int browserWidth = 0;
    public int browserHeight = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public String pageName = "";
    public int bannerWidth = 400;

    private Context mContext;

    private Handler mHandler;

    public boolean isVisible = false;

    public GLBanner(Context mContext, int browserWidth, int browserHeight, int screenWidth, int screenHeight) {
        this.mContext = mContext;
        this.mHandler = new Handler(this.mContext.getMainLooper());
        this.browserWidth = browserWidth;
        this.browserHeight = browserHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // The context must be an Activity whose layout contains adPlace; otherwise the cast or the
        // later adPlace calls fail.
        this.adPlace = ((Activity) mContext).findViewById(R.id.adPlace);
        this.setAdMobView();
        adPlace.bringToFront();
        adPlace.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setAdMobView() {
        try {
            // Detaches an earlier AdView before creating a new one so the container holds only
            // one.
            if (mAdView != null) {
                ((ViewManager) mAdView.getParent()).removeView(mAdView);
            }
            // Scales a 400-wide banner by browserWidth/1280: a browser width of 1920 gives 1.5 and
            // a 600 by 50 ad size.
            float rH = (float) this.browserWidth / 1280;

            this.bannerWidth =  Math.round(400 * rH);
            AdSize adSize = new AdSize(this.bannerWidth, 50);
            mAdView = new AdView(this.mContext);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(Common.BannerAdID);
            adPlace.addView(mAdView);
        } catch (Exception e) {
            Log.i("setAdMobView", e.getMessage()+" --------");
        }
    }

    public void hide() {
        if(!isVisible) {
            return;
        }
        isVisible = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdView.pause();
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    public void show(String pageName) {
        try {
            this.pageName = pageName;
            // The p1 page shows no banner, so it routes to hide and returns.
            if(this.pageName.equals("p1")) {
                hide();
                return;
            }
            isVisible = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adPlace.bringToFront();
                    float rH = (float) browserWidth / 1280;
                    // rW maps browser units to screen pixels; with a 1920x1080 screen and browser
                    // width 1280, rW is 1.5 and rH 1, height is 75 and y 1005, and x becomes 120
                    // on ordinary pages or (1920-480)/2 = 720 with y 825 on the language page.
                    float rW = (float) screenWidth / browserWidth;
                    float width = 320 * rW;
                    float height = 50 * rW;
                    float x = 0;
                    float y = screenHeight - height;

                    if(GLBanner.this.pageName.equals("p1")||GLBanner.this.pageName.equals("language")) {
                        x = (screenWidth-width)/2;
                        y = 550*rW*rH;
                    } else {
                        x = 80*rW * rH;
                        if(x<0) {
                            x = 0;
                        }
                    }

                    adPlace.setX(x);
                    adPlace.setY(y);
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView.resume();
                    // Every show issues a fresh ad request, so each page change loads a new ad.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                }
            });
        } catch (Exception e) {
            Log.i("show error", e.getMessage()+" ---------");
        }
    }

    /**
     * Removes any pending post of this same Runnable object before posting it to the main Looper.
     */
    private void runOnUiThread(Runnable myThread) {
        this.mHandler.removeCallbacks(myThread);
        this.mHandler.post(myThread);
    }
}
