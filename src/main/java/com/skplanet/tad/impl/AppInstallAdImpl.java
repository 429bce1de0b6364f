/*
 * Adds app-install details to NativeAd. starRating is a double while AdResponse carries
 * star_rating as text, so whoever fills it has to convert.
 */
package com.skplanet.tad.impl;

import com.skplanet.tad.AdNative;
import com.skplanet.tad.NativeAd;
import com.skplanet.tad.controller.MeasureListener;

public class AppInstallAdImpl extends NativeAd {
    public ImageImpl icon;
    public String store;
    public String price;
    public double starRating;

    public AppInstallAdImpl(AdNative adNative, MeasureListener measureListener) {
        super(adNative, measureListener);
    }
}
