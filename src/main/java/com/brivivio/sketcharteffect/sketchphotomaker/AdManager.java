/*
 * Makes one AdManager and one InterstitialAd together on the first getInstance call, so getAd
 * returns null until getInstance has been called once.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the app's one interstitial ad, shared by both activities.
 */
public class AdManager {
    private static AdManager instance;
    private static InterstitialAd ad;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            ad = new InterstitialAd();
        }
        return instance;
    }

    public static InterstitialAd getAd() {
        return ad;
    }
}
