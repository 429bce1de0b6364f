/*
 * Receives the outcome of one NativeAdLoader run; the loader calls exactly one of these methods,
 * from onPostExecute on the main thread.
 */
package com.skplanet.tad.controller;

import com.skplanet.tad.AdRequest;
import com.skplanet.tad.protocol.AdResponse;

public interface DownloaderListener {
    void onFailed(AdRequest.ErrorCode errorCode);

    void onNoFill();

    void onFinished(int type, AdResponse response);
}
