// Stand-in for Google's Consent SDK (an ad service, not rebuilt). There is no consent server, so the
// location is unknown (treated as in the EEA) and no ad providers are listed; an update fails while
// the device has no connected network, else answers with the status last set, kept in the app's
// SharedPreferences (UNKNOWN until one is set).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.List;

public class ConsentInformation {
    private final SharedPreferences prefs;
    private final ConnectivityManager connectivity;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
        connectivity = context.getSystemService(ConnectivityManager.class);
    }

    public static ConsentInformation getInstance(Context context) {
        // Returns a new object on each call, unlike the SDK's shared instance; state carries over
        // only through the preferences.
        return new ConsentInformation(context);
    }

    /**
     * Ignores publisherIds and answers at once, where the SDK queries its server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onFailedToUpdateConsentInfo("No network connection");
            return;
        }
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(
                prefs.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public List<AdProvider> getAdProviders() {
        return Collections.emptyList();
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString("status", consentStatus.name()).apply();
    }
}
