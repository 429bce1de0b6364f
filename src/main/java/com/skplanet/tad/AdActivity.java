/*
 * Landing screen for ad clicks. openUri starts this activity with the target in the "uri" extra,
 * and onCreate either shows http(s) targets in a WebView or hands other schemes to the system and
 * finishes. The three static Messages are shared by every instance and are one-shot: each is
 * posted at most once and then cleared, so they must be set again before the next openUri.
 */
package com.skplanet.tad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

public class AdActivity extends Activity {
    private static Message onPresentScreen;
    private static Message onDismissScreen;
    private static Message onLeaveApplication;

    public static void setOnPresentScreen(Message message) {
        onPresentScreen = message;
    }

    public static void setOnDismissScreen(Message message) {
        onDismissScreen = message;
    }

    public static void setOnLeaveApplication(Message message) {
        onLeaveApplication = message;
    }

    public static void openUri(Activity activity, String uri, String[] redirectUrls) {
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra("uri", uri));
    }

    /**
     * Posts the message when one is set and always returns null, so callers assign the result back
     * to clear the field.
     */
    private static Message send(Message message) {
        if (message != null) {
            message.sendToTarget();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPresentScreen = send(onPresentScreen);

        String uri = getIntent().getStringExtra("uri");
        // Any other scheme, such as the market: link served for app-install ads, goes to whatever
        // app handles ACTION_VIEW, which counts as leaving the application.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            WebView webView = new WebView(this);
            setContentView(webView);
            webView.loadUrl(uri);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            onLeaveApplication = send(onLeaveApplication);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        onDismissScreen = send(onDismissScreen);
        super.onDestroy();
    }
}
