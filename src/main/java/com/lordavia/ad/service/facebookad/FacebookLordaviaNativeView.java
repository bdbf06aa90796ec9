/*
 * A native ad layout whose media hooks only write fixed debug messages through AdLog. The tests
 * tap the media view and look for those exact messages, so changing the text breaks them.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;

import com.facebook.ads.NativeAdLayout;
import com.lordavia.core.service.AdLog;

/**
 * Wraps a rendered native ad and hears its media view's play, pause and complete events.
 */
public class FacebookLordaviaNativeView extends NativeAdLayout {
    public FacebookLordaviaNativeView(Context context) {
        super(context);
    }

    public void onMediaPlay() {
        AdLog.debug("onMediaPlay");
    }

    public void onMediaPause() {
        AdLog.debug("onMediaPause");
    }

    public void onMediaComplete() {
        AdLog.debug("onMediaComplete");
    }
}
