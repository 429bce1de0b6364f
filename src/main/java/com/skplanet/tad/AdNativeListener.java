package com.skplanet.tad;

/**
 * Callbacks for a host app. Each load reports onAdLoadStarted first, then either onAdLoaded or
 * onAdFailed.
 */
public interface AdNativeListener {
    void onAdLoadStarted();

    void onAdLoaded(NativeAd ad);

    void onAdFailed(AdRequest.ErrorCode errorCode);

    void onAdClicked();

    void onAdPresentScreen();

    void onAdDismissScreen();

    void onAdLeaveApplication();
}
