/*
 * Robolectric tests that drive AdNative end to end against a local AdServer. Every listener
 * callback is recorded as a string in events. Tests then check those strings, the URLs the server
 * received and the activities started, using await to let background loads and main-thread
 * callbacks finish.
 */
package com.skplanet.tad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.tad.impl.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdNativeTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh server, activity and
     * AdNative; tearDown stops the server.
     */
    private final AdServer server = startServer();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<String>();
    private NativeAd ad;
    private AdNative adNative = new AdNative(activity).setListener((AdNativeListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {AdNativeListener.class}, (proxy, method, args) -> {
                // No-argument callbacks get null args and record just the method name after
                // trim(); onAdFailed with NO_FILL records "onAdFailed NO_FILL".
                Object arg = args == null ? "" : args[0];
                if (arg instanceof NativeAd) {
                    ad = (NativeAd) arg;
                    // isReady is read while onAdLoaded is still running. this.adNative is read at
                    // call time, after the field has been assigned.
                    arg = "ready=" + this.adNative.isReady();
                }
                events.add((method.getName() + " " + arg).trim());
                return null;
            }));

    public static AdServer startServer() {
        try {
            AdServer server = new AdServer();
            System.setProperty("adserver.url", server.url);
            System.setProperty("adserver.ssl.url", server.sslUrl);
            return server;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
     * posted work such as onPostExecute runs. The final assert fails the test on timeout.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i ++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean received(String part) {
        return server.requests.stream().anyMatch(r -> r.contains(part));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for two events: the start callback plus either onAdLoaded or onAdFailed. After a
     * failure it returns the ad from an earlier load.
     */
    private NativeAd load(AdNative adNative) throws InterruptedException {
        events.clear();
        adNative.loadAd();
        await(() -> events.size() > 1);
        return ad;
    }

    @Test
    public void deviceIdIsRequestedOnceAndStored() throws Exception {
        SharedPreferences preferences = activity.getSharedPreferences("com.skplanet.tad", 0);
        // Waiting for the stored id before the second AdNative lets the count below show that no
        // second /id request was made.
        await(() -> preferences.getString("id", null) != null);
        new AdNative(activity);
        load(adNative);
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("/id")).count());
        assertTrue(received("device_id=" + preferences.getString("id", null)));
    }

    @Test
    public void loadsEachKindWithTheSettingsSent() throws Exception {
        adNative.setClientId("c1").setSlotNo(3).setTestMode(true).setLayoutStyle(AdNative.LayoutStyle.NEWS_FEED)
                .setRequestMultipleImages(true);
        ContentAdImpl content = (ContentAdImpl) load(adNative);
        assertEquals("[onAdLoadStarted, onAdLoaded ready=true]", events.toString());
        // ad_types=7 means flags 1, 2 and 4, so all three kinds are enabled; NEWS_FEED is expected
        // on the wire as layout 3.
        assertTrue(received(server.url + "/ad?client_id=c1&slot=3&ad_types=7&layout=3&test=true&"));
        assertTrue(received("ad_class=com.skplanet.tad.AdNative&destroyed=false&slot_changed=true&info_client_id=c1&multiple_images=true"));
        // The server answers with the lowest enabled kind, so flags 7 give type 5, a content ad.
        assertEquals("Ad 5 for slot 3", content.headline);
        assertEquals("layout 3, test true", content.body);
        assertEquals(3, content.images.size());
        assertNotNull(content.images.get(2).drawable);
        assertNotNull(content.logo.drawable);

        // Settings persist between loads: without content (flags 6) an app-install ad returns, and
        // turning off multiple images leaves one image.
        AppInstallAdImpl app = (AppInstallAdImpl) load(adNative.disableContentAd().setRequestMultipleImages(false));
        assertEquals(1, app.images.size());
        assertNotNull(app.icon.drawable);
        assertEquals("Stand-in store 1000 4.5", app.store + " " + app.price + " " + app.starRating);

        // With only products left, flags 4 give type 7; enableContentAd then brings content back.
        assertEquals("800", ((ProductAdImpl) load(adNative.disableAppInstallAd())).salePrice);
        assertSame(ContentAdImpl.class, load(adNative.enableContentAd()).getClass());
    }

    @Test
    public void returnsUrlsWithoutDownloading() throws Exception {
        NativeAd ad = load(adNative.setReturnUrlsForImageAssets(true));
        assertNull(ad.images.get(0).drawable);
        assertEquals(server.url + "/img/1.png", ad.images.get(0).uri.toString());
        assertFalse(received("/img/"));
    }

    @Test
    public void reportsFailures() throws Exception {
        // With every kind disabled, ad_types=0 is sent, which the server answers with 204.
        load(adNative.disableContentAd().disableAppInstallAd().disableProductAd());
        assertEquals("[onAdLoadStarted, onAdFailed NO_FILL]", events.toString());
        server.starRating = "x";
        load(adNative.enableContentAd());
        assertEquals("[onAdLoadStarted, onAdFailed INTERNAL_ERROR]", events.toString());
        assertFalse(adNative.isReady());
        server.stop();
        load(adNative);
        assertEquals("[onAdLoadStarted, onAdFailed NETWORK_ERROR]", events.toString());
    }

    @Test
    public void destroyCancelsThePendingLoad() throws Exception {
        adNative.loadAd();
        // Busy-waits without idling the looper, so the request is in flight but its result is
        // undelivered when destroyAd runs. The second call checks that repeating destroyAd is
        // harmless.
        while (!received("/ad?")) {
            Thread.sleep(10);
        }
        adNative.destroyAd();
        adNative.destroyAd();
        // Gives the background request time to end, then idles the looper so any delivered result
        // would show up in events.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onAdLoadStarted]", events.toString());
        assertFalse(adNative.isReady());
    }

    @Test
    public void sslSendsRequestImagesAndEventsOverHttps() throws Exception {
        AdNative.bind(new TextView(activity), load(adNative.setSSL(true)));
        await(() -> received(server.sslUrl + "/event/impression"));
        assertTrue(received(server.sslUrl + "/ad?") && received(server.sslUrl + "/img/1.png"));
        assertFalse(received(server.url + "/ad"));
    }

    @Test
    public void appInstallClickLeavesTheApplication() throws Exception {
        TextView view = new TextView(activity);
        // With content disabled the ad is app install. Its click-through URL has a non-web scheme,
        // so AdActivity hands it to ACTION_VIEW and finishes.
        AdNative.bind(view, load(adNative.disableContentAd()));
        events.clear();
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity landing = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertEquals(Intent.ACTION_VIEW, shadowOf(landing).getNextStartedActivity().getAction());
        assertTrue(landing.isFinishing());
        await(() -> events.size() == 3);
        assertEquals("[onAdClicked, onAdPresentScreen, onAdLeaveApplication]", events.toString());
    }

    @Test
    public void unbindStopsClicks() throws Exception {
        LinearLayout layout = new LinearLayout(activity);
        TextView child = new TextView(activity);
        layout.addView(child);
        NativeAd ad = load(adNative);
        AdNative.bind(layout, ad);
        AdNative.unbind(layout, ad);
        // performClick returns false when no click listener is set, so neither view reacts after
        // unbind.
        assertFalse(child.performClick() || layout.performClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
