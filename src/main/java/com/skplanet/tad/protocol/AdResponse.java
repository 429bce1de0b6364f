/*
 * Mirrors the ad server's JSON. NativeAdLoader fills the String fields by matching field names to
 * JSON keys, so these names are the wire format. The drawable_ fields never come from JSON; the
 * loader adds them after downloading. c_data_native starts non-null so it can be filled in place.
 */
package com.skplanet.tad.protocol;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {
    public String x_rid;
    public String x_bypass;
    public String x_products;
    public String c_type;
    public String k_event_click_url;
    public String k_event_impression_url;
    public DataNative c_data_native = new DataNative();

    public static class DataNative {
        public String headline;
        public String body;
        public String[] images;
        public List<Drawable> drawable_images = new ArrayList<Drawable>();
        public String logo;
        public Drawable drawable_logo;
        public String icon;
        public Drawable drawable_icon;
        public String click_through_url;
        public String call_to_action;
        public String advertiser;
        public String store;
        public String price;
        public String sale_price;
        public String star_rating;
    }
}
