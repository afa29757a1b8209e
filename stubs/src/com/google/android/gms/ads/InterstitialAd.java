// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt; no ad network), with the
// one-letter names the app calls: a(String) sets the unit id, a(AdRequest) loads, a(AdListener) sets
// the listener, b() tells whether an ad is loaded, c() shows it. A shown ad closes later (posted), and
// the close goes to the listener set at that time, as a real ad closes only when the user closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdRequest request) {
        loaded = adUnitId != null;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.g();
                }
            }
        });
    }
}
