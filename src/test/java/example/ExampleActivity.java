/*
 * A minimal host app. onCreate loads an AdNative with this activity as the listener. onAdLoaded
 * shows the ad's text and binds the view so a click opens the ad, and onDestroy destroys the
 * AdNative. Every callback name is appended to callbacks, which the test reads.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.skplanet.tad.AdNative;
import com.skplanet.tad.AdNativeListener;
import com.skplanet.tad.AdRequest;
import com.skplanet.tad.NativeAd;

import java.util.ArrayList;
import java.util.List;

// A host app's screen: it loads one native ad, shows its headline and binds the view.
public class ExampleActivity extends Activity implements AdNativeListener {
    public final List<String> callbacks = new ArrayList<String>();
    public TextView adView;
    private AdNative adNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adView = new TextView(this);
        setContentView(adView);
        adNative = new AdNative(this).setClientId("example-client").setListener(this);
        adNative.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the ad is torn down while the activity is still intact.
        adNative.destroyAd();
        super.onDestroy();
    }

    private void record(String callback) {
        callbacks.add(callback);
    }

    public void onAdLoadStarted() {
        record("onAdLoadStarted");
    }

    public void onAdLoaded(NativeAd ad) {
        record("onAdLoaded");
        // headline and body are joined on a newline; the test checks that the text starts with the
        // headline.
        adView.setText(ad.headline + "\n" + ad.body);
        AdNative.bind(adView, ad);
    }

    public void onAdFailed(AdRequest.ErrorCode errorCode) {
        record("onAdFailed " + errorCode);
    }

    public void onAdClicked() {
        record("onAdClicked");
    }

    public void onAdPresentScreen() {
        record("onAdPresentScreen");
    }

    public void onAdDismissScreen() {
        record("onAdDismissScreen");
    }

    public void onAdLeaveApplication() {
        record("onAdLeaveApplication");
    }
}
