/*
 * Runs ExampleActivity through load, click and landing against a local AdServer. The URLs received
 * must include the impression and click events, and the callbacks must run in order from
 * onAdLoadStarted to onAdDismissScreen.
 */
package example;

import static com.skplanet.tad.AdNativeTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.skplanet.tad.AdActivity;
import com.skplanet.tad.AdNativeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void showsBindsAndOpensTheAd() throws Exception {
        // Started before the activity, so the system properties already point at this server when
        // loadAd runs.
        AdServer server = AdNativeTest.startServer();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        await(() -> activity.callbacks.contains("onAdLoaded"));
        System.out.println("Example shows: " + activity.adView.getText());
        // ExampleActivity sets no slot, so slot 7 is the value AdNative is expected to send by
        // default.
        assertTrue(activity.adView.getText().toString().startsWith("Ad 5 for slot 7"));
        activity.adView.performClick();
        await(() -> server.requests.toString().contains("/event/impression")
                && server.requests.toString().contains("/event/click"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default ad is a content ad whose click-through URL is the server's /landing page,
        // passed to AdActivity in the "uri" extra.
        assertEquals(server.url + "/landing", intent.getStringExtra("uri"));
        ActivityController<AdActivity> landing = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // The http landing URL opens in a WebView, so AdActivity stays until destroy, which posts
        // the dismiss message. The five callbacks include onAdDismissScreen and no
        // onAdLeaveApplication.
        landing.pause().stop().destroy();
        await(() -> activity.callbacks.size() == 5);
        System.out.println("Stand-in received: " + server.requests);
        System.out.println("Callbacks: " + activity.callbacks);
        assertEquals("[onAdLoadStarted, onAdLoaded, onAdClicked, onAdPresentScreen, onAdDismissScreen]",
                activity.callbacks.toString());
        server.stop();
    }
}
