// Stand-in for Google's Consent SDK (an ad service, not rebuilt): the user's ad consent status.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
