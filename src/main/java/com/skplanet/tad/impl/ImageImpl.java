/*
 * Pairs an image's source Uri with its decoded Drawable; drawable is null when only URLs were
 * requested.
 */
package com.skplanet.tad.impl;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageImpl {
    public final Drawable drawable;
    public final Uri uri;

    public ImageImpl(Drawable drawable, Uri uri) {
        this.drawable = drawable;
        this.uri = uri;
    }
}
