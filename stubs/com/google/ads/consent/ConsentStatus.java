// Stand-in for Google's Consent SDK: the consent status that its server answers.
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * Only UNKNOWN here; the SDK also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
