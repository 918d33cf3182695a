package com.quanelix.unitypluginsharing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provides access to cache storage.
 */
public class AppCache {

    /* ****************************************** Static Fields ****************************************** */

    private static AppCache instance;

    /* ****************************************** Private Fields ****************************************** */

    private SharedPreferences keyValues;


    /* ****************************************** Constructors ****************************************** */

    private AppCache(Context context) {
        keyValues = context.getSharedPreferences(
                context.getPackageName(),
                Context.MODE_PRIVATE);
    }


    /* ****************************************** Static Methods ****************************************** */
    /**
     * Returns shared instance of {@link AppCache}.
     * Throws IllegalStateException if {@link #instantiate(Context)} not called.
     * @return an instance if {@link AppCache}.
     */
    public static AppCache defaultCache() {
        if(instance == null) {
            throw new IllegalStateException("Call instantiate first");
        }
        return instance;
    }

    /**
     * Instantiates shared instance of {@link AppCache}. If already instantiated, does nothing.
     * @param context used context.
     */
    public static void instantiate(Context context) {
        if (instance == null) {
            instance = new AppCache(context);
        }
    }

    /* ****************************************** Public Methods ****************************************** */

    // ----------- GDPR ----------- //

    /**
     * Checks if user gave consent for analytics.
     * <p/>
     * Default value is false.
     *
     * @return <code>true</code> if consent was given, <code>false</code> otherwise.
     */
    public boolean isConsentForAnalytics() {
        // This defaults to false until written, so first-run fallback paths report no consent.
        return keyValues.getBoolean("sr_is_consent_for_analytics", false);
    }

    /**
     * Updates user consent for analytics flag.
     *
     */
    public void setNoConsentForAnalytics() {
        // GDPRConsent calls this before showing the form, so analytics stays off while the user
        // has not answered.
        keyValues.edit().putBoolean("sr_is_consent_for_analytics", false).apply();
    }

    /**
     * Updates user consent for analytics flag.
     *
     */
    public void setConsentForAnalytics() {
        keyValues.edit().putBoolean("sr_is_consent_for_analytics", true).apply();
    }

    /**
     * Updates user consent for personalized ads.
     * @param hasConsent <code>true</code> if consent was given, <code>false</code> otherwise.
     */
    public void setConsentForPersonalizedAds(boolean hasConsent) {
        keyValues.edit().putBoolean("sr_is_consent_for_personalized_ads", hasConsent).apply();
    }

    /**
     * Checks if user gave consent for personalized ads.
     * <p/>
     * Default value is false.
     *
     * @return <code>true</code> if consent was given, <code>false</code> otherwise.
     */
    public boolean isConsentForPersonalizedAds() {
        // This defaults to false until the form or a stored choice sets it.
        return keyValues.getBoolean("sr_is_consent_for_personalized_ads", false);
    }


    /**
     * Only once a user hits accept after seeing consent dialog, we set it to true
     */
    public void setCompletedGDPR() {
        // Nothing in this class clears the flag. Once it is set, the form is skipped and the
        // stored flags are reused.
        keyValues.edit().putBoolean("sr_is_completed_gdpr", true).apply();
    }

    /**
     * Default value is false.
     *
     * @return <code>true</code> if the user has completed GDPR, <code>false</code> otherwise.
     */
    public boolean getCompletedGDPR() {
        return keyValues.getBoolean("sr_is_completed_gdpr", false);
    }



}
