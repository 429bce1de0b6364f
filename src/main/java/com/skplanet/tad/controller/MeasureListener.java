package com.skplanet.tad.controller;

/**
 * Receives tracking URLs for impressions and clicks; NativeAd always passes null for redirectUrls.
 */
public interface MeasureListener {
    void onClick(String eventUrl, String landingUrl, String[] redirectUrls);

    void onImpression(String eventUrl);
}
