// Stand-in for Google Mobile Ads' interstitial (not served): loaded after loadAd; show() closes it
// at once through the listener's onAdClosed, so that the code after the ad runs.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private AdListener listener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the library, no ad appears and nothing waits for the user to dismiss it.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
