// Stand-in for Google Play services' App Set client: fails when Play services is not installed,
// else gives the app's id, a random UUID kept in the context's SharedPreferences, with SCOPE_APP.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Task;

public class AppSetIdClient {

    private final Context context;

    AppSetIdClient(Context context) {
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        try {
            AdvertisingIdClient.requirePlayServices(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            return new Task<>(e);
        }
        return new Task<>(new AppSetIdInfo(
                AdvertisingIdClient.storedId(context, "app_set_id"), AppSetIdInfo.SCOPE_APP));
    }
}
