package com.quarilor.tv;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one AdMob interstitial loaded with Common.InterstitialAdID and reports its end to the
 * player: closed goes to onInterStitialClosed, an open before it has loaded to
 * onInterStitialNotLoaded.
 */
public class interstitialAd {

    private Activity mActivity;
    private GLPlayer mPlayer;
    private InterstitialAd mInterstitialAd;

    public interstitialAd(Activity activity, GLPlayer player) {
        mActivity = activity;
        mPlayer = player;
        requestNew();
    }

    public void requestNew() {
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(Common.InterstitialAdID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mPlayer.onInterStitialClosed();
                requestNew();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void open() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mPlayer.onInterStitialNotLoaded();
            requestNew();
        }
    }
}
