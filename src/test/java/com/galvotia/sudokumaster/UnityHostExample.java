package com.galvotia.sudokumaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.example.gdprconsent.R;
import com.quanelix.gaidgetterplugin.GaidGetter;
import com.quanelix.unitypluginsharing.GDPRConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part, and no more: on a device with Play services and an EEA locale it calls the
 * plug-ins as Unity's C# does, answers the consent page as its JavaScript does, and prints every
 * message that Unity received. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Without this package both stubbed Play services clients fail, so both ids would reach
        // Unity as errors.
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        GaidGetter.GetGaid(activity, "GaidGetter");
        GaidGetter.GetAppSetId(activity, "GaidGetter");
        // The publisher id must not be empty: an empty one makes the consent update fail.
        GDPRConsent.GetUserConsent(activity, "pub-0000000000000000", "GDPRConsent");

        // the consent page shows after 2 s; its JavaScript answers through the "app" interface
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            // Robolectric runs main-looper tasks only when the test idles the looper, so the
            // dialog can only appear through this call.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no dialog shows within 100 tries of 50 ms (5 s), getLatestDialog() is null and this
        // throws NullPointerException.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.gdpr_webview);
        System.out.println("Consent page: " + shadowOf(page).getLastLoadedUrl());
        ((GDPRConsent.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("app"))
                .submitConsentToApp(true, false);

        ShadowLog.getLogsForTag("Unity").forEach(m -> System.out.println("Unity received " + m.msg));
    }
}
