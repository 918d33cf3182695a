// Stand-in for Google Play services' advertising id client (the device's ad id service):
// fails when Play services is not installed, else gives the device's advertising id,
// a random UUID kept in the context's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Works on any thread here; Play services throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        requirePlayServices(context);
        return new Info(storedId(context, "advertising_id"));
    }

    /** Throws when Play services is not installed on the device. */
    public static void requirePlayServices(Context context) throws GooglePlayServicesNotAvailableException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException("Google Play services is not installed");
        }
    }

    /** The id kept under key in the device's Play services store, made on first use. */
    public static synchronized String storedId(Context context, String key) {
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.ids", Context.MODE_PRIVATE);
        String id = store.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString(key, id).commit();
        }
        return id;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
