/*
 * Base type for a loaded native ad. The public fields hold the ad's text, images and tracking
 * URLs, and impression and click forward those URLs to the MeasureListener given at construction,
 * so the fields must be filled first.
 */
package com.skplanet.tad;

import android.content.Context;

import com.skplanet.tad.controller.MeasureListener;
import com.skplanet.tad.impl.ImageImpl;

import java.util.List;

public abstract class NativeAd {
    public String headline;
    public List<ImageImpl> images;
    public String body;
    public String clickThroughUrl;
    public String callToAction;
    public String clickUrl;
    public String impressionUrl;
    public String[] responseInfo;

    private final MeasureListener measureListener;

    protected NativeAd(AdNative adNative, MeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    public void impression(Context context) {
        measureListener.onImpression(impressionUrl);
    }

    public void click(Context context) {
        // Clicks carry no redirect URLs: the listener gets clickUrl as the event and
        // clickThroughUrl as the landing target.
        measureListener.onClick(clickUrl, clickThroughUrl, null);
    }
}
