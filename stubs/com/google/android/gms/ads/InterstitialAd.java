// Stand-in for the ads service's InterstitialAd: no ad is ever loaded, so none is shown.
package com.google.android.gms.ads;

/**
 * No Context constructor, unlike the real class.
 */
public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
