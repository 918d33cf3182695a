/*
 * Drives GDPRConsent.GetUserConsent through its consent paths under a German locale, which
 * ConsentInformation counts as EEA, unless a test sets en-rUS. Outcomes are read from three
 * places: messages logged under "Unity", AppLovin's "has_user_consent" preference, and AppCache.
 * In the EEA the consent page appears in a dialog only after a delay, so awaitDialog keeps idling
 * the main looper, and answerConsentPage answers through the page's JavaScript interface object
 * without running the page. Each test resets the AppCache singleton first.
 */
package com.quanelix.unitypluginsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.gdprconsent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class GDPRConsentTest {

    /**
     * Full consent is answered as these two messages in this order, analytics before ads, to the
     * object "Game" that the tests pass.
     */
    private static final List<String> CONSENT_TRUE =
            List.of("Game.submitUserConsentAnalytics(true)", "Game.submitUserConsentAds(true)");

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // AppCache lives for the process: start each test without it
        Field instance = AppCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The test's locale qualifiers reach this Activity's resources, which
        // isRequestLocationInEeaOrUnknown reads for the country.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private boolean appLovinConsent() {
        // Defaults to false, so true means setHasUserConsent(true) was called.
        return activity.getSharedPreferences("applovin", Context.MODE_PRIVATE).getBoolean("has_user_consent", false);
    }

    /** Runs the main looper until a dialog other than previous shows (5 s at most). */
    private static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Compares by identity, so passing an earlier dialog waits for a new one; at the deadline
        // it returns whatever is latest, possibly previous or null.
        while (ShadowDialog.getLatestDialog() == previous && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            // idle runs only tasks already posted to the main looper, so the loop repeats until
            // the delayed showing has been posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Shows the consent page and answers it as its JavaScript does; returns its dialog. */
    private Dialog answerConsentPage(boolean analytics, boolean ads) throws InterruptedException {
        // Waiting with null suits only a test in which no dialog has shown yet.
        GDPRConsent.GetUserConsent(activity, "pub-1", "Game");
        Dialog dialog = awaitDialog(null);
        WebView page = dialog.findViewById(R.id.gdpr_webview);
        ((GDPRConsent.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("app"))
                .submitConsentToApp(analytics, ads);
        return dialog;
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideEeaConsentsToEverythingWithoutDialog() {
        GDPRConsent.GetUserConsent(activity, "pub-1", "Game");
        // Runs whatever the call posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CONSENT_TRUE, unityMessages());
        assertTrue(appLovinConsent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inEeaNotCompletedShowsConsentPageAfterTwoSeconds() throws Exception {
        AppCache.instantiate(activity);
        AppCache.defaultCache().setConsentForAnalytics();

        GDPRConsent.GetUserConsent(activity, "pub-1", "Game");
        shadowOf(Looper.getMainLooper()).idle();
        // The analytics consent saved just before is cleared by the call when GDPR is not
        // completed in the EEA.
        assertFalse(AppCache.defaultCache().isConsentForAnalytics());
        // No dialog yet after idling, because the page shows only after its delay.
        assertNull(ShadowDialog.getLatestDialog());

        Dialog dialog = awaitDialog(null);
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.gdpr_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().endsWith("/gdpr_consent_games.html?package_name=com.galvotia.sudokumaster"));
        // Nothing reaches Unity until the page is answered.
        assertEquals(List.of(), unityMessages());
    }

    @Test
    public void fullConsentCompletesGdprAndIsAnsweredFromCacheNextTime() throws Exception {
        Dialog dialog = answerConsentPage(true, true);

        assertFalse(dialog.isShowing());
        assertTrue(AppCache.defaultCache().getCompletedGDPR());
        assertTrue(appLovinConsent());
        assertEquals(CONSENT_TRUE, unityMessages());

        // No dialog or idling here: a completed GDPR is answered from AppCache at once, appending
        // the same two messages.
        GDPRConsent.GetUserConsent(activity, "pub-1", "Game");
        assertEquals(List.of(CONSENT_TRUE.get(0), CONSENT_TRUE.get(1), CONSENT_TRUE.get(0), CONSENT_TRUE.get(1)),
                unityMessages());
        assertTrue(AppCache.defaultCache().isConsentForAnalytics());
    }

    @Test
    public void partialConsentIsPassedOnButAskedAgain() throws Exception {
        Dialog dialog = answerConsentPage(false, true);

        assertFalse(dialog.isShowing());
        // Partial consent leaves GDPR not completed, so the next call shows the page again.
        assertFalse(AppCache.defaultCache().getCompletedGDPR());
        assertFalse(AppCache.defaultCache().isConsentForAnalytics());
        assertTrue(AppCache.defaultCache().isConsentForPersonalizedAds());
        assertTrue(appLovinConsent());
        List<String> answer = List.of("Game.submitUserConsentAnalytics(false)", "Game.submitUserConsentAds(true)");
        assertEquals(answer, unityMessages());

        GDPRConsent.GetUserConsent(activity, "pub-1", "Game");
        Dialog again = awaitDialog(dialog);
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // Unity hears nothing new until the second page is answered.
        assertEquals(answer, unityMessages());
    }

    @Test
    public void pageFinishingAfterAnErrorLeavesTheDialogClosed() throws Exception {
        GDPRConsent.GetUserConsent(activity, "pub-1", "Game");
        Dialog dialog = awaitDialog(null);
        WebView page = dialog.findViewById(R.id.gdpr_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The error comes before the page finishes, and the dialog must stay closed through both
        // calls.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page.getUrl());
        client.onPageFinished(page, page.getUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyPublisherIdLogsTheFailureAndAnswersTheSavedConsent() {
        AppCache.instantiate(activity);
        AppCache.defaultCache().setConsentForPersonalizedAds(true);

        // An empty id makes requestConsentInfoUpdate fail with "Invalid publisher id: ", and the
        // answer then comes from AppCache: analytics false by default, ads true as saved above.
        GDPRConsent.GetUserConsent(activity, "", "Game");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("GDPRConsent").stream()
                .anyMatch(l -> l.msg.startsWith("onFailedToUpdateConsentInfo")));
        assertEquals(List.of("Game.submitUserConsentAnalytics(false)", "Game.submitUserConsentAds(true)"),
                unityMessages());
    }
}
