/*
 * Fetches the device's advertising ID or its App Set ID through Google Play services and reports
 * each result or error to a named Unity game object with UnitySendMessage. Each public entry point
 * stores the activity and the target object name in static fields, creates the shared AppCache if
 * needed, then starts a lookup. The advertising ID is read on an AsyncTask background worker and
 * also saved to AppCache. The App Set ID comes from a Play services Task, whose success and
 * failure listeners send the outcome. Every callback reads the static object name only when it
 * sends, so a second call made before a result arrives sends that result to the newer object.
 */
package com.quanelix.gaidgetterplugin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GaidGetter {

    /**
     * Name of the Unity game object that receives every message; it is overwritten by each entry
     * call.
     */
    static String objectName = null;
    /**
     * Activity from the latest entry call; both lookups read it, so it must be set before they
     * start.
     */
    private static Context context = null;

    /**
     * Launches the process of retrieving gaid and sending it back to Unity
     */
    public static void GetGaid(Activity activity,String objectName)
    {
        Log.i("GAIDGet","GetGaid called. Name: "+objectName );
        GaidGetter.context = activity;
        // Must run before the lookup, because the background worker calls AppCache.defaultCache(),
        // which throws IllegalStateException if no instance exists; only the first call creates
        // one.
        AppCache.instantiate(activity);
        GaidGetter.objectName = objectName;

        // retrieve gaid
        RetrieveGaid(activity);
    }


    /**
     * Launches the process of retrieving App Set Id and sending it back to Unity
     */
    public static void GetAppSetId(Activity activity,String objectName)
    {
        Log.i("GAIDGet","GetAppSetId called. Name: "+objectName );
        GaidGetter.context = activity;
        AppCache.instantiate(activity);
        GaidGetter.objectName = objectName;

        // retrieve App Set Id
        RetrieveAppSetId(activity);
    }


    /**
     * Retrieve gaid
     * Send gaid to Unity
     */
    private static void RetrieveGaid(Activity activity) {
        Log.i("GAIDGet","Retrieve gaid...");

        // getAdvertisingIdInfo is a blocking Play services call, so it runs on AsyncTask's shared
        // executor instead of the caller's thread; the result comes back only through
        // UnitySendMessage.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Stays empty when no info is returned, so Unity receives, and the cache stores,
                // an empty string.
                String id = "";
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if(info != null)
                    {
                        id = info.getId();
                    }
                    Log.i("GAIDGet","GAID retrieved.");
                    // The ID is cached before it is sent, so gaidSaved() can return it later
                    // without another lookup.
                    AppCache.defaultCache().setGaid(id);
                    SendGaidToApp(id);
                } catch ( IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Only these three checked exceptions are caught; Unity receives the exception
                    // message, which may be null.
                    Log.i("GAIDGet","GAID retrieve ERROR.");
                    SendGaidErrorToApp(e.getMessage());
                }
            }
        });
    }


    /**
     * Retrieve App Set Id
     * Send App Set Id to Unity
     */
    private static void RetrieveAppSetId(Activity activity) {
        Log.i("GAIDGet","Retrieve AppSetId...");

        // Uses the static context set by the entry call, not the activity parameter.
        AppSetIdClient client = AppSet.getClient(context);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo info) {
                try {
                    int scope = info.getScope();
                    // The scope name is used only in the log line below; Unity receives just the
                    // ID.
                    String scopeName = "scope unknown";
                    if(scope==AppSetIdInfo.SCOPE_APP)
                    {
                        scopeName = "SCOPE_APP";
                    }
                    else if(scope==AppSetIdInfo.SCOPE_DEVELOPER)
                    {
                        scopeName = "SCOPE_DEVELOPER";
                    }

                    String appSetId = "";
                    if(info != null)
                    {
                        appSetId  = info.getId();
                    }
                    Log.i("GAIDGet","AppSetId retrieved. Scope is: "+scopeName+"("+scope+")");
                    SendAppSetIdToApp(appSetId);
                } catch ( RuntimeException e) {
                    Log.i("GAIDGet","AppSetId retrieve ERROR.");
                    SendAppSetIdErrorToApp(e.getMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The Task failed as a whole, so Unity gets the failure's message through the same
                // error method as the success path's RuntimeException.
                Log.i("GAIDGet","AppSetId retrieve ERROR.");
                SendAppSetIdErrorToApp(e.getMessage());
            }
        });
    }


    /**
     * Send gaid back to Unity
     */
    private static void SendGaidToApp(String gaid) {
        Log.i("GAIDGet","calling Unity SubmitGaid "+objectName );
        // UnitySendMessage invokes the method named in the second argument on the game object
        // named in the first, passing the string as its argument.
        UnityPlayer.UnitySendMessage(objectName, "SubmitGaid", gaid.toString());
    }


    /**
     * Send AppSetId back to Unity
     */
    private static void SendAppSetIdToApp(String appSetId) {
        Log.i("GAIDGet","calling Unity SubmitAppSetId "+objectName );
        UnityPlayer.UnitySendMessage(objectName, "SubmitAppSetId", appSetId.toString());
    }


    /**
     * Send gaid Error back to Unity
     */
    private static void SendGaidErrorToApp(String err) {
        Log.i("GAIDGet","calling Unity SendGaidErrorToApp "+objectName );
        UnityPlayer.UnitySendMessage(objectName, "SubmitGaidError", err);
    }


    /**
     * Send AppSetId Error back to Unity
     */
    private static void SendAppSetIdErrorToApp(String err) {
        Log.i("GAIDGet","calling Unity SendAppSetIdErrorToApp "+objectName );
        UnityPlayer.UnitySendMessage(objectName, "SubmitAppSetIdError", err);
    }


}
