/*
 * Callers preload, fetch or detach ads per slot, and results arrive through AdViewCallback. The
 * answer from onAdLoaded decides whether the caller or the service attaches the view.
 */
package com.lordavia.core.service;

import android.view.View;

import com.lordavia.core.service.model.AdParameter;

/**
 * A source of native ads for the app's ad slots, each described by an AdParameter.
 */
public interface NativeAdService {
    void preloadAd(AdParameter adParameter);

    View getAdView(AdParameter adParameter, AdViewCallback callback);

    void getMultiAdView(AdParameter adParameter, AdViewCallback callback, int index);

    /**
     * Matches by equality, so a new parameter with the same id and type works.
     */
    void removeCallback(AdParameter adParameter);

    interface AdViewCallback {
        /**
         * @return true when the callback showed the view itself
         */
        boolean onAdLoaded(View adView);

        void onAdFailed();
    }
}
