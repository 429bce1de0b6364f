package com.skplanet.tad.impl;

import com.skplanet.tad.AdNative;
import com.skplanet.tad.NativeAd;
import com.skplanet.tad.controller.MeasureListener;

/**
 * Adds a logo image and the store, price and sale-price texts to NativeAd; prices stay strings, as
 * they arrive in AdResponse.
 */
public class ProductAdImpl extends NativeAd {
    public ImageImpl logo;
    public String store;
    public String price;
    public String salePrice;

    public ProductAdImpl(AdNative adNative, MeasureListener measureListener) {
        super(adNative, measureListener);
    }
}
