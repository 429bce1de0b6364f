/*
 * Flat holder for one native ad. images starts as an empty list so callers can add to it directly,
 * and responseInfo is fixed at construction in the order rid, bypass, products. starRating is
 * numeric here, unlike the text star_rating in AdResponse.
 */
package com.skplanet.tad.content;

import com.skplanet.tad.impl.ImageImpl;

import java.util.ArrayList;
import java.util.List;

public class NativeContent {
    public final String[] responseInfo;
    public int contentType;
    public String headline;
    public String body;
    public List<ImageImpl> images = new ArrayList<ImageImpl>();
    public ImageImpl logo;
    public ImageImpl icon;
    public String clickThroughUrl;
    public String callToAction;
    public String advertiser;
    public String store;
    public String price;
    public String salePrice;
    public double starRating;
    public String clickEventUrl;
    public String impressionEventUrl;

    public NativeContent(String rid, String bypass, String products) {
        responseInfo = new String[] {rid, bypass, products};
    }
}
