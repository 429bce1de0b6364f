/*
 * Failure reasons passed to onAdFailed; NativeAdLoader picks NETWORK_ERROR for I/O failures and
 * INTERNAL_ERROR for anything else.
 */
package com.skplanet.tad;

public class AdRequest {

    public enum ErrorCode {
        NO_FILL,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }
}
