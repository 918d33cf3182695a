package com.quanelix.gaidgetterplugin;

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
        // The preferences file is named after the package, so both AppCache classes in this app
        // read and write one shared file. The keys are kept apart by their "sr_" names.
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
        // This fails fast instead of creating the instance lazily, because no Context is available
        // here to build one.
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
        // The first Context wins. Later calls keep the preferences opened with the first one.
        if (instance == null) {
            instance = new AppCache(context);
        }
    }

    /* ****************************************** Public Methods ****************************************** */

    public String gaidSaved() {
        // Returns "" when no GAID has been stored yet.
        return keyValues.getString("sr_gaid", "");
    }
    /**
     * apply() writes to disk in the background, but a read right after it already sees the new
     * value.
     */
    public void setGaid(String aid) { keyValues.edit().putString("sr_gaid",aid).apply(); }


}
