/*
 * Checks that GaidGetter reports the device's advertising id and the app's App Set id to Unity, or
 * an error for each when Play services is absent, and that only a found advertising id is saved in
 * AppCache. Each test starts with no AppCache instance and a fresh Activity, and Play services
 * counts as present only after installPlayServices. Results reach Unity as UnitySendMessage calls,
 * which are logged under the tag "Unity", so unityMessages polls that log.
 */
package com.quanelix.gaidgetterplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GaidGetterTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // AppCache lives for the process: start each test without it
        Field instance = AppCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static instance null, defaultCache throws until something instantiates AppCache
        // again, as defaultCacheBeforeInstantiateThrows checks.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What Unity received, once at least count messages came from the background thread (5 s at most). */
    private static List<String> unityMessages(int count) throws InterruptedException {
        List<String> messages;
        long deadline = System.currentTimeMillis() + 5000;
        // The log is read again on each pass, so the list holds every message so far and can
        // exceed count; on timeout it holds fewer, and the callers' size checks then fail.
        while ((messages = ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList()))
                .size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return messages;
    }

    private void installPlayServices() {
        // A bare PackageInfo is enough, because requirePlayServices only asks the package manager
        // for this package name.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    @Test
    public void getGaidSubmitsAndSavesTheDeviceAdvertisingId() throws Exception {
        installPlayServices();
        // storedId keeps the id in SharedPreferences on first use, so the value read here is the
        // one GetGaid later finds.
        String deviceId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

        GaidGetter.GetGaid(activity, "Gaid");
        // Two calls must give two identical messages, so the id stays the same across calls.
        GaidGetter.GetGaid(activity, "Gaid");

        String expected = "Gaid.SubmitGaid(" + deviceId + ")";
        assertEquals(List.of(expected, expected), unityMessages(2));
        assertEquals(deviceId, AppCache.defaultCache().gaidSaved());
    }

    @Test
    public void withoutPlayServicesBothIdsSubmitAnErrorAndNothingIsSaved() throws Exception {
        // Without installPlayServices both lookups fail with
        // GooglePlayServicesNotAvailableException; the checks expect the messages in call order.
        GaidGetter.GetAppSetId(activity, "Gaid");
        GaidGetter.GetGaid(activity, "Gaid");

        List<String> messages = unityMessages(2);
        assertEquals(2, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Gaid.SubmitAppSetIdError("));
        assertTrue(messages.get(1), messages.get(1).startsWith("Gaid.SubmitGaidError("));
        // No instantiate call is made here, yet defaultCache does not throw, so the GetGaid or
        // GetAppSetId call has created the cache; it holds "" when nothing was saved.
        assertEquals("", AppCache.defaultCache().gaidSaved());
    }

    @Test
    public void getAppSetIdSubmitsTheAppsIdWithItsScope() throws Exception {
        installPlayServices();
        GaidGetter.GetAppSetId(activity, "Gaid");

        List<String> messages = unityMessages(1);
        assertEquals(1, messages.size());
        // 36 hex digits and hyphens is the shape of UUID.toString, which storedId returns.
        assertTrue(messages.get(0), messages.get(0).matches("Gaid\\.SubmitAppSetId\\([0-9a-f-]{36}\\)"));
        assertTrue(ShadowLog.getLogsForTag("GAIDGet").stream()
                .anyMatch(l -> l.msg.equals("AppSetId retrieved. Scope is: SCOPE_APP(1)")));
    }

    @Test
    public void defaultCacheBeforeInstantiateThrows() {
        IllegalStateException e = assertThrows(IllegalStateException.class, AppCache::defaultCache);
        assertEquals("Call instantiate first", e.getMessage());
    }
}
