/*
 * Fetches one native ad off the main thread. The constructor freezes the query, and doInBackground
 * reads JSON from the configured server, copies its string fields into an AdResponse by reflection
 * and optionally downloads the images. onPostExecute then reports failure, no fill or the result
 * to the DownloaderListener. Both setters must be called before execute, since doInBackground
 * reads them. type and error are written in the background and read in onPostExecute.
 */
package com.skplanet.tad.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.skplanet.tad.AdRequest;
import com.skplanet.tad.common.ClientInfo;
import com.skplanet.tad.common.Logger;
import com.skplanet.tad.protocol.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static com.skplanet.tad.common.ClientInfo.encode;

public class NativeAdLoader extends AsyncTask<Void, Void, AdResponse> {
    private final DownloaderListener listener;
    private final String query;
    private final boolean ssl;

    private boolean returnUrlsForImageAssets;
    private boolean requestMultipleImages;

    private int type;
    private AdRequest.ErrorCode error;

    public NativeAdLoader(Context context, DownloaderListener listener, String clientId, int slotNo, int adTypeFlags,
            int layoutStyle, AdRequest adRequest, boolean testMode, boolean ssl) {
        this.listener = listener;
        this.ssl = ssl;
        // ClientInfo.query() is read here, so a device id or update() that arrives after
        // construction is not sent with this request.
        query = "client_id=" + encode(clientId) + "&slot=" + slotNo + "&ad_types=" + adTypeFlags + "&layout=" + layoutStyle
                + "&test=" + testMode + "&" + ClientInfo.getInstance(context).query();
    }

    public void setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
    }

    public void setRequestMultipleImages(boolean requestMultipleImages) {
        this.requestMultipleImages = requestMultipleImages;
    }

    /**
     * AdNativeTest sets these two properties to point the loader at its local server.
     */
    public static String serverUrl(boolean ssl) {
        return ssl ? System.getProperty("adserver.ssl.url", "https://localhost:8443")
                : System.getProperty("adserver.url", "http://localhost:8080");
    }

    // Returns null for 204 (no content).
    public static String read(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() == 204) {
                return null;
            }
            // The "\A" delimiter matches only the start of input, so next() returns the whole
            // body. An empty 200 body makes next() throw NoSuchElementException, which
            // doInBackground reports as INTERNAL_ERROR.
            return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected AdResponse doInBackground(Void... params) {
        try {
            String body = read(serverUrl(ssl) + "/ad?" + query + "&multiple_images=" + requestMultipleImages);
            // A 204 ends here with no error set, which onPostExecute turns into onNoFill.
            if (body == null) {
                return null;
            }
            JSONObject json = new JSONObject(body);
            type = json.getInt("type");
            AdResponse response = new AdResponse();
            fill(response, json);
            AdResponse.DataNative data = response.c_data_native;
            JSONObject dataJson = json.getJSONObject("c_data_native");
            fill(data, dataJson);
            // images is a String[] that fill skips, so it is copied by hand. Each download is
            // appended in order, so drawable i matches URL i.
            JSONArray images = dataJson.getJSONArray("images");
            data.images = new String[images.length()];
            for (int i = 0; i < images.length(); i ++) {
                data.images[i] = images.getString(i);
                if (!returnUrlsForImageAssets) {
                    data.drawable_images.add(download(data.images[i]));
                }
            }
            if (!returnUrlsForImageAssets) {
                data.drawable_logo = download(data.logo);
                data.drawable_icon = download(data.icon);
            }
            return response;
        } catch (IOException ex) {
            error = AdRequest.ErrorCode.NETWORK_ERROR;
            Logger.error("NativeAdLoader.doInBackground()", ex);
        } catch (Exception ex) {
            error = AdRequest.ErrorCode.INTERNAL_ERROR;
            Logger.error("NativeAdLoader.doInBackground()", ex);
        }
        return null;
    }

    /**
     * Copies each public String field whose name is a JSON key. Field names in AdResponse must
     * therefore match the wire names exactly: a renamed field stays null, and keys without a
     * matching field are ignored.
     */
    private static void fill(Object target, JSONObject json) throws Exception {
        for (Field field : target.getClass().getFields()) {
            if (field.getType() == String.class && json.has(field.getName())) {
                field.set(target, json.getString(field.getName()));
            }
        }
    }

    private static Drawable download(String url) throws IOException {
        // fill sets only keys that are present, so logo or icon may be null (the server sends only
        // one of them); this returns null instead of failing.
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return Drawable.createFromStream(in, url);
        }
    }

    @Override
    protected void onPostExecute(AdResponse response) {
        // An error outranks everything else; no error and no response means the server answered
        // 204.
        if (error != null) {
            listener.onFailed(error);
        } else if (response == null) {
            listener.onNoFill();
        } else {
            listener.onFinished(type, response);
        }
    }
}
