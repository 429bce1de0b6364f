/*
 * Per-application client state for ad requests: a device id fetched from the ad server and kept in
 * SharedPreferences, plus the latest update() values, which query() joins into the string
 * NativeAdLoader reads in its constructor. getInstance keeps one object and rebuilds it only when
 * a different application context is passed.
 */
package com.skplanet.tad.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.skplanet.tad.controller.NativeAdLoader;

import java.io.IOException;

public final class ClientInfo {
    private static ClientInfo instance;

    private final Context context;
    private final SharedPreferences preferences;

    private String updated = "";

    private ClientInfo(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.skplanet.tad", Context.MODE_PRIVATE);
    }

    public static synchronized ClientInfo getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ClientInfo(context.getApplicationContext());
        }
        return instance;
    }

    public String getId() {
        return preferences.getString("id", null);
    }

    /**
     * Runs on a new thread and commits there. Until it finishes, getId returns null if nothing was
     * stored before, and query sends an empty device_id. An IOException is only logged.
     */
    public void requestId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    preferences.edit().putString("id", NativeAdLoader.read(NativeAdLoader.serverUrl(false) + "/id")).commit();
                } catch (IOException ex) {
                    Logger.error("ClientInfo.requestId()", ex);
                }
            }
        }).start();
    }

    /**
     * Replaces the previous values rather than appending. For example,
     * update("com.skplanet.tad.AdNative", false, true, "c1") gives
     * "&ad_class=com.skplanet.tad.AdNative&destroyed=false&slot_changed=true&info_client_id=c1".
     */
    public void update(String adClass, boolean destroyed, boolean slotChanged, String clientId) {
        updated = "&ad_class=" + encode(adClass) + "&destroyed=" + destroyed + "&slot_changed=" + slotChanged
                + "&info_client_id=" + encode(clientId);
    }

    public String query() {
        return "device_id=" + encode(getId()) + updated;
    }

    /**
     * Null becomes an empty string, so a missing id still yields a well-formed "key=" pair.
     */
    public static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
