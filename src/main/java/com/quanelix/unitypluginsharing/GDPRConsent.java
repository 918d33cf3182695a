/*
 * Runs a consent flow for a Unity game. It asks the consent SDK whether the request comes from the
 * EEA or from an unknown location. It then replays stored choices, shows a web-based consent
 * dialog, or grants full consent outside that region. The outcome goes to AppLovin through
 * setUserConsentToAllNetworks and to a named Unity object as two string booleans; when the consent
 * update fails, only Unity is told, and it gets the stored values. GetUserConsent must run first,
 * because it fills the static context, object name and publisher ID that every later callback
 * reads, and it creates AppCache. The dialog is shown once: either when its page finishes loading
 * or after a two-second delay, whichever comes first. The page's JavaScript calls back through the
 * "app" bridge to store and report the user's choices.
 */
package com.quanelix.unitypluginsharing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.example.gdprconsent.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.unity3d.player.UnityPlayer;

public class GDPRConsent {

    /**
     * Publisher ID sent with the consent info request; set by GetUserConsent.
     */
    static String publisherId = null;
    /**
     * Unity game object that receives the consent messages.
     */
    static String objectName = null;
    /**
     * Shared by the delay thread, the page-finished callback and the load-error callback, so that
     * d.show() runs at most once per dialog.
     */
    static boolean hasShownDialog = false;
    private static Context context = null;

    /**
     * I am the initial call from the game: I request consent info and report user consent back to Unity
     */
    public static void GetUserConsent(Activity activity, String publisherId, String objectName)
    {
        Log.i("GDPRConsent","GetUserConsent called with publisherId: "+publisherId );
        Log.i("GDPRConsent","GetUserConsent called with gameObjectName: "+objectName );
        GDPRConsent.context = activity;
        AppCache.instantiate(activity);
        GDPRConsent.objectName = objectName;
        GDPRConsent.publisherId = publisherId;

        requestConsentInfoUpdate(activity);

        // Cleared so that a dialog from this run can be shown even if an earlier run left the flag
        // true.
        hasShownDialog = false;
    }

    private static void showUserConsentForm(Activity activity)
    {
        Log.i("GDPRConsent","showing GDPR webview from activity" );
        try {

            Log.i("GDPRConsent","creating dialog" );
            final Dialog d = new Dialog(activity);
            // Tapping outside does not close the dialog; the JavaScript bridge or a load error
            // dismisses it.
            d.setCanceledOnTouchOutside(false);
            Log.i("GDPRConsent","created dialog" );

            d.setContentView(R.layout.dialog_gdpr_consent);
            WebView webView = d.findViewById(R.id.gdpr_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            // The page reaches submitConsentToApp through the name "app"; the dialog is passed in
            // so that the bridge can dismiss it.
            webView.addJavascriptInterface(new GDPRConsent.WebViewJavaScriptInterface(d), "app");
            Log.i("GDPRConsent","calling load url" );
            // The package name is appended as a query parameter so that the page can identify the
            // app it is shown for.
            webView.loadUrl("https://gdpr-consent.example/gdpr_consent_games.html"+"?package_name="+context.getPackageName());

            // wait 2 seconds before opening dialog
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Log.i("GDPRConsent","sleeping 2000 ms");
                        Thread.sleep(2000);
                        Log.i("GDPRConsent","slept 2000 ms");

                        // Dialog methods must be called on the UI thread, so the show is posted
                        // back from the sleeping worker thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // If the page has already finished loading or has failed, the flag
                                // is true and the timer does nothing.
                                if (hasShownDialog == false) {
                                    Log.i("GDPRConsent","slept 2000 ms, !hasShownDialog, now calling d.show()");
                                    hasShownDialog = true;
                                    d.show();
                                } else {
                                    Log.i("GDPRConsent","slept 2000 ms, hasShownDialog, not calling d.show()");
                                }
                            }
                        });
                    }
                    catch (InterruptedException e) {
                        Log.i("GDPRConsent","interrupted exception from thread");
                        e.printStackTrace();
                    }
                }
            }).start();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Shows the dialog as soon as the page loads, unless the two-second timer
                    // already did.
                    if(d==null||hasShownDialog==true) {
                        Log.i("GDPRConsent","hasShownDialog or d==null,"+hasShownDialog+","+(d==null));
                    }
                    else
                    {
                        Log.i("GDPRConsent","onPageFinished, calling d.show()");
                        hasShownDialog = true;
                        d.show();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("GDPRConsent","onReceivedError, calling d.dismiss()");
                    // Setting the flag stops the timer from showing the dismissed dialog later;
                    // nothing is reported to Unity or AppLovin on this path.
                    hasShownDialog = true;
                    d.dismiss();
                }
            });

        } catch (Exception e) {
            // Any failure while building the dialog is only logged; consent is not reported for
            // this run.
            Log.i("GDPRConsent","failed to show GDPR consent window with error:"+e.getMessage());
            e.printStackTrace();
        }
    }

    private static void requestConsentInfoUpdate(Activity activity)
    {
        // see if user is in EEA
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The request API takes an array, so the single publisher ID is wrapped in a one-element
        // array.
        String[] publisherIds = {publisherId};
        Log.i("GDPRConsent","PREPARE TO REQUEST " + publisherIds[0]+" THIS SHOULD BE SET"+publisherId);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                Log.i("GDPRConsent","WELL WE ARE ON CONSENT INFO UPDATEd");

                // An unknown location is treated the same as the EEA, so consent is required there
                // too.
                if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
                {
                    // GDPR APPLIES
                    Log.i("GDPRConsent","GDPR applies");

                    // check if user has already completed GDPR
                    if(AppCache.defaultCache().getCompletedGDPR())
                    {
                        // user has already completed GDPR
                        // analytics & advertising will be either true or false
                        Log.i("GDPRConsent","user already completed GDPR" );
                        // AppLovin receives only the personalized-ads choice; Unity receives both
                        // stored flags.
                        setUserConsentToAllNetworks(AppCache.defaultCache().isConsentForPersonalizedAds());
                        sendUserConsentToApp(AppCache.defaultCache().isConsentForAnalytics(),AppCache.defaultCache().isConsentForPersonalizedAds());
                    }
                    else
                    {
                        Log.i("GDPRConsent","user has not yet completed GDPR" );
                        // user has not yet completed GDPR, show the dialog
                        // set analytics to false
                        AppCache.defaultCache().setNoConsentForAnalytics();
                        // The dialog and its WebView are built on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.i("GDPRConsent","Should show" );
                                showUserConsentForm(activity);
                            }
                        });
                    }
                }
                else
                {
                    // GDPR DOES NOT APPLY
                    Log.i("GDPRConsent","GDPR not applies FFSSS" );
                    // Outside the EEA, full consent is granted to the ad network and reported to
                    // Unity without showing a dialog.
                    setUserConsentToAllNetworks(true);
                    sendUserConsentToApp(true, true);

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.i("GDPRConsent","onFailedToUpdateConsentInfo" + errorDescription);
                // Unity gets the stored flags, which default to false if nothing was ever saved;
                // AppLovin is not updated here.
                sendUserConsentToApp(AppCache.defaultCache().isConsentForAnalytics(),AppCache.defaultCache().isConsentForPersonalizedAds());
            }
        });
    }

    /**
     * I send user consent to Unity
     */
    private static void sendUserConsentToApp(boolean hasUserConsentForAnalytics, boolean hasUserConsentForAds) {

        Log.i("GDPRConsent","calling Unity submitUserConsentAnalytics with "+hasUserConsentForAnalytics );
        // UnitySendMessage takes a string, so each flag is sent as "true" or "false", one message
        // per flag.
        UnityPlayer.UnitySendMessage(objectName, "submitUserConsentAnalytics", Boolean.toString(hasUserConsentForAnalytics));
        Log.i("GDPRConsent","calling Unity submitUserConsentAds with "+hasUserConsentForAds );
        UnityPlayer.UnitySendMessage(objectName, "submitUserConsentAds", Boolean.toString(hasUserConsentForAds));

    }

    /**
     * I pass user consent to the advertising networks (AppLovin)
     */
    private static void setUserConsentToAllNetworks(boolean hasUserConsent) {
        Log.i("GDPRConsent","setUserConsentToAllNetworks called with "+ hasUserConsent);
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    public static class  WebViewJavaScriptInterface {

        Dialog d;
        public WebViewJavaScriptInterface(Dialog d) {
            this.d = d;
        }

        @JavascriptInterface
        public void submitConsentToApp(boolean isConsentForAnalytics, boolean isConsentForAds) {

            Log.i("GDPRConsent","submitConsentToApp was called from javascript with analyticsFlag:"+isConsentForAnalytics+", advertisementFlag:"+isConsentForAds );

            // The dialog is closed only if it is still showing.
            if(d!=null) { if(d.isShowing()) { d.dismiss(); } }

            // GDPR counts as completed only when both choices are accepted. For example, (true,
            // false) stores analytics true and ads false but leaves completion unset, so the next
            // GetUserConsent in the EEA shows the dialog again.
            if(isConsentForAnalytics&&isConsentForAds)
            {
                AppCache.defaultCache().setCompletedGDPR();
            }

            // save the values for analytics & ads
            AppCache.defaultCache().setConsentForPersonalizedAds(isConsentForAds);
            // Analytics consent is stored either way, overwriting the false value written before
            // the dialog opened.
            if(isConsentForAnalytics)
            {
                AppCache.defaultCache().setConsentForAnalytics();
            }
            else
            {
                AppCache.defaultCache().setNoConsentForAnalytics();
            }

            // submit consent
            GDPRConsent.setUserConsentToAllNetworks(isConsentForAds);
            // AppLovin receives the ads choice and Unity receives both flags, the same as on the
            // stored-consent path.
            GDPRConsent.sendUserConsentToApp(isConsentForAnalytics,isConsentForAds);
        }
    }
}
