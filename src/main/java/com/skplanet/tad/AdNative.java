/*
 * Loads one native ad for an Activity and wires its measurement and screen events back to an app
 * listener. Chained setters record slot, client id, test and SSL flags, ad-type bit flags, layout
 * style and image options, and loadAd passes them all to a NativeAdLoader. The loader reports back
 * through downloaderListener, which turns the AdResponse into a NativeContent, builds a content,
 * app-install or product ad from it, sets ready and notifies the listener. Each built ad gets
 * measureListener, which sends impression and click event URLs on new threads and opens landing
 * pages through AdActivity, whose screen events return via a weakly referencing Handler. destroyAd
 * sets a flag that makes later loader callbacks drop their result.
 */
package com.skplanet.tad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.tad.common.ClientInfo;
import com.skplanet.tad.common.Logger;
import com.skplanet.tad.content.NativeContent;
import com.skplanet.tad.controller.DownloaderListener;
import com.skplanet.tad.controller.EventUrlSender;
import com.skplanet.tad.controller.MeasureListener;
import com.skplanet.tad.controller.NativeAdLoader;
import com.skplanet.tad.controller.ListenerNotifier;
import com.skplanet.tad.impl.AppInstallAdImpl;
import com.skplanet.tad.impl.ContentAdImpl;
import com.skplanet.tad.impl.ImageImpl;
import com.skplanet.tad.impl.ProductAdImpl;
import com.skplanet.tad.protocol.AdResponse;

import java.lang.ref.WeakReference;

public final class AdNative {

    /**
     * Each constant carries an int code; setLayoutStyle stores only that code, which loadAd passes
     * to the loader.
     */
    public enum LayoutStyle {
        CONTENT_WALL(1),
        APP_WALL(2),
        NEWS_FEED(3),
        CHAT_LIST(4),
        CAROUSEL(5),
        CONTENT_STREAM(6),
        GRID_ADJOINING_THE_CONTENT(7);

        int value;

        LayoutStyle(int value) {
            this.value = value;
        }
    }

	private final Activity activity;
	private AdNativeListener listener = null;
	
	/**
	 * loadAd tells ClientInfo whether this was changed from its default of 7, through the
	 * expression slotNo != 7.
	 */
	private int slotNo = 7;

    private String clientId = null;

	private boolean testMode = false;
    private boolean ssl = false;

    private NativeContent content;
    private NativeAd nativeAd;
    private NativeAdLoader loadTask;

    /**
     * Set once by destroyAd and never cleared; every downloaderListener callback checks it first.
     */
    private boolean destroyed = false;
	private boolean ready = false;

	/**
	 * When true, toContent leaves each image drawable null so the ads carry only the parsed URIs.
	 */
	private boolean returnUrlsForImageAssets = false;
    private boolean requestMultipleImages = false;

    // bit flags: 1 = content ad, 2 = app install ad, 4 = product ad
    private int adTypeFlags = 7;
    /**
     * Defaults to CONTENT_STREAM, whose code is 6.
     */
    private int layoutStyle = LayoutStyle.CONTENT_STREAM.value;

    private final DownloaderListener downloaderListener = new DownloaderListener() {
        @Override
        public void onFailed(AdRequest.ErrorCode errorCode) {
            // A result arriving after destroyAd is dropped here, so nothing is built and ready
            // stays false.
            if (destroyed) {
                Logger.debug("AdNative.DownloaderListener.onFailed(), the instance is already destroyed.");
                return;
            }

            ListenerNotifier.notifyFailed(listener, errorCode);
        }

        @Override
        public void onNoFill() {
            if (destroyed) {
                Logger.debug("AdNative.DownloaderListener.onNoFill(), the instance is already destroyed.");
                return;
            }

            ListenerNotifier.notifyFailed(listener, AdRequest.ErrorCode.NO_FILL);
        }

        @Override
        public void onFinished(int type, AdResponse response) {
            if (destroyed) {
                Logger.debug("AdNative.DownloaderListener.onFinished(), the instance is already destroyed.");
                return;
            }

            // Any exception while parsing or building, including an unknown type, ends in the
            // catch below, which reports INTERNAL_ERROR and leaves ready and the listener's ad
            // unchanged.
            try {
                content = toContent(response);

                // The loader's type codes 5, 6 and 7 select content, app-install and product ads;
                // they differ from the 1, 2 and 4 bits in adTypeFlags.
                switch (type) {
                    case 5:
                        nativeAd = createContentAd(content);
                        break;
                    case 6:
                        nativeAd = createAppInstallAd(content);
                        break;
                    case 7:
                        nativeAd = createProductAd(content);
                        break;
                    default:
                        throw new Exception("native ad type is wrong.");
                }

                // Set only after nativeAd has been built, so isReady returning true means a built
                // ad exists.
                ready = true;

                ListenerNotifier.notifyLoaded(listener, nativeAd);
            } catch (Exception ex) {
                Logger.error("AdNative.DownloaderListener.onFinished()", ex);
                ListenerNotifier.notifyFailed(listener, AdRequest.ErrorCode.INTERNAL_ERROR);
            }
        }

        // Integer.parseInt on c_type throws NumberFormatException for a non-numeric value, which
        // onFinished turns into INTERNAL_ERROR.
        private NativeContent toContent(AdResponse resp) {
            NativeContent ret = new NativeContent(resp.x_rid, resp.x_bypass, resp.x_products);
            ret.contentType = Integer.parseInt(resp.c_type);

            ret.headline = resp.c_data_native.headline;
            ret.body = resp.c_data_native.body;
            // Drawables are read by the same index as the URL array, so with two URLs the second
            // ImageImpl pairs drawable_images.get(1) with images[1].
            for (int i = 0; i < resp.c_data_native.images.length; i ++) {
                Drawable d = null;
                if (!returnUrlsForImageAssets) {
                    d = resp.c_data_native.drawable_images.get(i);
                }
                ret.images.add(new ImageImpl(d, Uri.parse(resp.c_data_native.images[i])));
            }

            // Logo and icon are optional; a null URL leaves the field unset on the content.
            if (resp.c_data_native.logo != null) {
                ret.logo = new ImageImpl(resp.c_data_native.drawable_logo, Uri.parse(resp.c_data_native.logo));
            }

            if (resp.c_data_native.icon != null) {
                ret.icon = new ImageImpl(resp.c_data_native.drawable_icon, Uri.parse(resp.c_data_native.icon));
            }

            ret.clickThroughUrl = resp.c_data_native.click_through_url;
            ret.callToAction = resp.c_data_native.call_to_action;
            ret.advertiser = resp.c_data_native.advertiser;
            ret.store = resp.c_data_native.store;
            ret.price = resp.c_data_native.price;
            ret.salePrice = resp.c_data_native.sale_price;

            // A null or empty rating is skipped and starRating keeps its default; a non-numeric
            // one throws and is caught in onFinished.
            if (!TextUtils.isEmpty(resp.c_data_native.star_rating)) {
                ret.starRating = Double.parseDouble(resp.c_data_native.star_rating);
            }

            ret.clickEventUrl = resp.k_event_click_url;
            ret.impressionEventUrl = resp.k_event_impression_url;
            
            return ret;
        }
        
        // Content ads take logo and advertiser, but no icon, store or price; the images list is
        // assigned by reference, not copied.
        private ContentAdImpl createContentAd(NativeContent content) {
        	ContentAdImpl ret = new ContentAdImpl(AdNative.this, measureListener);
        	
        	ret.headline = content.headline;
        	ret.images = content.images;
        	ret.body = content.body;
        	ret.clickThroughUrl = content.clickThroughUrl;
        	ret.logo = content.logo;
        	ret.callToAction = content.callToAction;
        	ret.advertiser = content.advertiser;
        	ret.clickUrl = content.clickEventUrl;
        	ret.impressionUrl = content.impressionEventUrl;
        	ret.responseInfo = content.responseInfo;

        	return ret;
        }

        // App-install ads use icon, store, price and starRating, and no logo or advertiser.
        private AppInstallAdImpl createAppInstallAd(NativeContent content) {
        	AppInstallAdImpl ret = new AppInstallAdImpl(AdNative.this, measureListener);

        	ret.headline = content.headline;
        	ret.images = content.images;
        	ret.body = content.body;
        	ret.clickThroughUrl = content.clickThroughUrl;
        	ret.icon = content.icon;
        	ret.callToAction = content.callToAction;
        	ret.store = content.store;
        	ret.price = content.price;
        	ret.starRating = content.starRating;
        	ret.clickUrl = content.clickEventUrl;
        	ret.impressionUrl = content.impressionEventUrl;
        	ret.responseInfo = content.responseInfo;

        	return ret;
        }

        // Product ads use logo, store, price and salePrice, and no icon, advertiser or rating.
        private ProductAdImpl createProductAd(NativeContent content) {
            ProductAdImpl ret = new ProductAdImpl(AdNative.this, measureListener);

            ret.headline = content.headline;
            ret.images = content.images;
            ret.body = content.body;

            ret.clickThroughUrl = content.clickThroughUrl;
            ret.logo = content.logo;
            ret.callToAction = content.callToAction;

            ret.store = content.store;

            ret.price = content.price;
            ret.salePrice = content.salePrice;
            ret.clickUrl = content.clickEventUrl;
            ret.impressionUrl = content.impressionEventUrl;
            ret.responseInfo = content.responseInfo;

            return ret;
        }
    };

    /**
     * Created during field initialisation, so its Looper is the one of the thread that constructs
     * AdNative.
     */
    private final MessageHandler handler = new MessageHandler(this);

    /**
     * Static and weakly referencing, so queued messages do not keep AdNative reachable; once it is
     * collected, messages are ignored.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<AdNative> adNative;

        public MessageHandler(AdNative ad) {
            adNative = new WeakReference<AdNative>(ad);
        }

        public void handleMessage(Message msg) {
            AdNative ad = adNative.get();
            if (ad != null) {
                ad.dispatchMessage(msg);
            }
        }
    }

    // what: 0 = dismiss screen, 1 = present screen, 2 = leave application
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ListenerNotifier.notifyDismissScreen(listener);
                break;
            // A presented screen is reported as a click followed by present-screen.
            case 1:
                ListenerNotifier.notifyClicked(listener);
                ListenerNotifier.notifyPresentScreen(listener);
                break;
            case 2:
                ListenerNotifier.notifyLeaveApplication(listener);
                break;
            default:
                break;
        }
    }

    /**
     * Fresh Messages are obtained on every call, so each opened URI gets its own set of callbacks
     * targeting this instance's handler.
     */
    private void setActivityCallbacks() {
        if (handler != null) {
            AdActivity.setOnLeaveApplication(handler.obtainMessage(2));
            AdActivity.setOnDismissScreen(handler.obtainMessage(0));
            AdActivity.setOnPresentScreen(handler.obtainMessage(1));
        }
    }

    /**
     * Shared by every ad built in downloaderListener; the ads call it for impressions and clicks.
     */
    private MeasureListener measureListener = new MeasureListener() {

        @Override
        public void onClick(String eventUrl, String landingUrl, String[] redirectUrls) {
            // With no landing URL there is nothing to open, so the click event URL is not sent
            // either.
            if (TextUtils.isEmpty(landingUrl)) {
                return;
            }

            if (!TextUtils.isEmpty(eventUrl)) {
                Logger.debug("MeasureListener.onClick(), send event url : " + eventUrl + " ,landingUrl : " + landingUrl);
                // Sent on a new thread so the network call does not run on the caller's thread;
                // the ssl flag picks the sender's mode.
                new Thread(new EventUrlSender(eventUrl, ssl)).start();
            }

            // Callbacks must be registered before openUri so screen events from this open are
            // routed back here.
            setActivityCallbacks();
            AdActivity.openUri(activity, landingUrl, redirectUrls);
        }

        @Override
        public void onImpression(String eventUrl) {
            // Returns quietly on an empty URL; each non-empty call starts a new sender thread,
            // with no check for repeats here.
            if (TextUtils.isEmpty(eventUrl)) {
                return;
            }

            Logger.debug("MeasureListener.onImpression(), send event url : " + eventUrl);
            new Thread(new EventUrlSender(eventUrl, ssl)).start();
        }
    };
    
    public AdNative(Activity activity) {
		Logger.trace("AdNative.AdNative() is called.");

		this.activity = activity;
		Logger.init(this.activity);

		// Requests a client id only when ClientInfo has none or an empty one.
		if (ClientInfo.getInstance(activity).getId() == null || ClientInfo.getInstance(activity).getId().equals("")) {
			ClientInfo.getInstance(activity).requestId();
		}
    }

	/**
	 * True from a successful onFinished until destroyAd clears it.
	 */
	public final boolean isReady() {
		Logger.trace("AdNative.isReady() is called.");

		return ready;
	}

	/**
	 * Setters store values and return this for chaining; loadAd reads them when it builds the
	 * loader, so changes made later affect only the next load.
	 */
	public final AdNative setListener(AdNativeListener listener) {
		Logger.trace("AdNative.setListener() is called.");

		this.listener = listener;

		return this;
	}

	public final AdNative setClientId(String clientId) {
		Logger.trace("AdNative.setClientId() is called.");

		this.clientId = clientId;

		return this;
	}
	
	public final AdNative setSlotNo(int slotNo) {
		Logger.trace("AdNative.setSlotNo() is called.");

		this.slotNo = slotNo;

		return this;
	}

	public final AdNative setTestMode(boolean testMode) {
		Logger.trace("AdNative.setTestMode() is called.");

		this.testMode = testMode;

		return this;
	}

	public final AdNative setSSL(boolean ssl) {
		Logger.trace("AdNative.setSSL() is called.");

		this.ssl = ssl;

		return this;
	}

    /**
     * Bit operations on adTypeFlags: from the default 7, disableContentAd gives 6 (app install and
     * product), and enabling a set bit again changes nothing.
     */
    public final AdNative enableContentAd() {
        Logger.trace("AdNative.enableContentAd() is called.");

        adTypeFlags |= 1;

        return this;
    }

    public final AdNative disableContentAd() {
        Logger.trace("AdNative.disableContentAd() is called.");

        adTypeFlags &= ~1;

        return this;
    }

    public final AdNative enableAppInstallAd() {
        Logger.trace("AdNative.enableAppInstallAd() is called.");

        adTypeFlags |= 2;

        return this;
    }

    public final AdNative disableAppInstallAd() {
        Logger.trace("AdNative.disableAppInstallAd() is called.");

        adTypeFlags &= ~2;

        return this;
    }

    public final AdNative enableProductAd() {
        Logger.trace("AdNative.enableProductAd() is called.");

        adTypeFlags |= 4;

        return this;
    }

    public final AdNative disableProductAd() {
        Logger.trace("AdNative.disableProductAd() is called.");

        adTypeFlags &= ~4;

        return this;
    }
	
    public final AdNative setReturnUrlsForImageAssets(boolean returnUrlsForImageAssets) {
        Logger.trace("AdNative.setReturnUrlsForImageAssets() is called.");

        this.returnUrlsForImageAssets = returnUrlsForImageAssets;

        return this;
    }

    public final AdNative setRequestMultipleImages(boolean requestMultipleImages) {
        Logger.trace("AdNative.setRequestMultipleImages() is called.");

        this.requestMultipleImages = requestMultipleImages;

        return this;
    }

    public final AdNative setLayoutStyle(LayoutStyle layoutStyle) {
        Logger.trace("AdNative.setLayoutStyle() is called.");

        this.layoutStyle = layoutStyle.value;

        return this;
    }

    public final void loadAd() {
		Logger.trace("AdNative.loadAd() is called.");

		// Loads with no AdRequest.
		loadAd(null);
	}
	
	public final void loadAd(AdRequest adRequest) {
		Logger.trace("AdNative.loadAd(adRequest) is called.");
		
		// Reports the class name, the destroyed flag, whether slotNo differs from 7 and the client
		// id before every load.
		ClientInfo.getInstance(activity).update(AdNative.class.getCanonicalName(), destroyed, slotNo != 7, clientId);
        ListenerNotifier.notifyLoadStarted(listener);
		
		// At most one loader is kept; a load still in flight is cancelled with cancel(true) before
		// the new one is created.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new NativeAdLoader(activity, downloaderListener, clientId, slotNo, adTypeFlags, layoutStyle, adRequest, testMode, ssl);
		loadTask.setReturnUrlsForImageAssets(returnUrlsForImageAssets);
		loadTask.setRequestMultipleImages(requestMultipleImages);
		loadTask.execute();
	}
	
	public final void destroyAd() {
		Logger.trace("AdNative.destroyAd() is called.");
		
        // Repeated calls return at once.
        if (destroyed) {
            Logger.debug("AdNative.destroyAd(), AdNative is already destroyed.");
            return;
        }

        destroyed = true;
        ready = false;

        // Clearing the listener means any notification made after this goes to a null listener.
        listener = null;
		if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
		}
	}

    /**
     * Records the impression immediately with the view's context, then sets one click listener on
     * the view and all its descendants so a tap anywhere calls ad.click; a null view or ad makes
     * it a no-op.
     */
    public static void bind(View captureArea, final NativeAd ad) {
        Logger.trace("AdNative.bind() is called.");

        if (ad == null || captureArea == null) {
            Logger.debug("AdNative.bind(), View or NativeAd is null");
            return;
        }

        ad.impression(captureArea.getContext());

        setClickListenerRecursive(captureArea, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.click(v.getContext());
            }
        });
    }

    /**
     * Clears the click listener on the view and every descendant, including any listener the app
     * set there itself.
     */
    public static void unbind(View captureArea, final NativeAd ad) {
        setClickListenerRecursive(captureArea, null);
    }

    /**
     * Depth-first: each view gets the listener before its children, and only ViewGroups are
     * descended into.
     */
    private static void setClickListenerRecursive(View captureArea, View.OnClickListener listener) {
        captureArea.setOnClickListener(listener);

        if (captureArea instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)captureArea;
            for (int i = 0; i < viewGroup.getChildCount(); i ++) {
                setClickListenerRecursive(viewGroup.getChildAt(i), listener);
            }
        }
    }
}
