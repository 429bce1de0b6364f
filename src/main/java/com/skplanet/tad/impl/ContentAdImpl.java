package com.skplanet.tad.impl;

import com.skplanet.tad.AdNative;
import com.skplanet.tad.NativeAd;
import com.skplanet.tad.controller.MeasureListener;

/**
 * Adds a logo image and an advertiser name to NativeAd; the constructor leaves both unset.
 */
public class ContentAdImpl extends NativeAd {
    public ImageImpl logo;
    public String advertiser;

    public ContentAdImpl(AdNative adNative, MeasureListener measureListener) {
        super(adNative, measureListener);
    }
}
