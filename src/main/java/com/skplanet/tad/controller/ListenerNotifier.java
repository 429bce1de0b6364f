package com.skplanet.tad.controller;

import com.skplanet.tad.AdNativeListener;
import com.skplanet.tad.AdRequest;
import com.skplanet.tad.NativeAd;

/**
 * Null-safe forwarding to an AdNativeListener: each method calls the matching callback only when a
 * listener is set, so callers need not check first. Calls run on the caller's thread and catch
 * nothing, so an exception thrown by the listener reaches the caller.
 */
public final class ListenerNotifier {

    public static void notifyLoadStarted(AdNativeListener listener) {
        if (listener != null) listener.onAdLoadStarted();
    }

    public static void notifyLoaded(AdNativeListener listener, NativeAd ad) {
        if (listener != null) listener.onAdLoaded(ad);
    }

    public static void notifyFailed(AdNativeListener listener, AdRequest.ErrorCode errorCode) {
        if (listener != null) listener.onAdFailed(errorCode);
    }

    public static void notifyClicked(AdNativeListener listener) {
        if (listener != null) listener.onAdClicked();
    }

    public static void notifyPresentScreen(AdNativeListener listener) {
        if (listener != null) listener.onAdPresentScreen();
    }

    public static void notifyDismissScreen(AdNativeListener listener) {
        if (listener != null) listener.onAdDismissScreen();
    }

    public static void notifyLeaveApplication(AdNativeListener listener) {
        if (listener != null) listener.onAdLeaveApplication();
    }
}
