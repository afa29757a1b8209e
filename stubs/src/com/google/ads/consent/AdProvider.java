// Stand-in for Google's Consent SDK (an ad service, not rebuilt): an ad technology provider that a
// consent server lists.
package com.google.ads.consent;

public interface AdProvider {
    String getName();

    String getPrivacyPolicyUrlString();
}
