// Stand-in for Google Mobile Ads' AdMobAdapter (an ad service, not rebuilt): only the key under which
// an AdRequest keeps AdMob's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
