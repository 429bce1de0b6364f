/*
 * Sends one GET request to an event URL on whatever thread runs it, switching http to https when
 * asked, and only logs the response code or the failure.
 */
package com.skplanet.tad.controller;

import com.skplanet.tad.common.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class EventUrlSender implements Runnable {
    private final String url;
    private final boolean ssl;

    public EventUrlSender(String url, boolean ssl) {
        this.url = url;
        this.ssl = ssl;
    }

    @Override
    public void run() {
        String target = ssl && url.startsWith("http://") ? "https://" + url.substring(7) : url;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            // getResponseCode sends the request; the response body is never read.
            Logger.debug("EventUrlSender.run(), " + target + " : " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception ex) {
            // Exceptions are logged, not rethrown, so the running thread continues.
            Logger.error("EventUrlSender.run(), " + target, ex);
        }
    }
}
