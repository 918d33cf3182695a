// Stand-in for AppLovin's privacy settings (the ad network): the user's consent flag is kept
// in the context's SharedPreferences "applovin" under "has_user_consent".
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        context.getSharedPreferences("applovin", Context.MODE_PRIVATE)
                .edit().putBoolean("has_user_consent", hasUserConsent).apply();
    }
}
