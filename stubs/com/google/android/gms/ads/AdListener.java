// Stand-in for the ad service, which is not served here: it never loads an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
