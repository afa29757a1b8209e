// Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt), with the one-letter names
// the app calls: b(int) the ad failed to load, g() it was closed, r() it loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void b(int errorCode) {
    }

    public void g() {
    }

    public void r() {
    }
}
