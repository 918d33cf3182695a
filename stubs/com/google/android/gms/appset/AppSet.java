// Stand-in for Google Play services' App Set entry point (the device's App Set service).
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context);
    }
}
