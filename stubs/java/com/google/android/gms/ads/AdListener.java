// Stand-in for Google Mobile Ads' listener (not served).
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
