/*
 * Keeps a slot's fixed identity (placement id, type, container) and the state a service stores on
 * it: callback, loading flag, cached view and render time. Equality and hash use only id and type,
 * so a freshly built parameter matches an earlier one and reaches the same cached view or
 * callback. Container, layout and callback play no part in the match.
 */
package com.lordavia.core.service.model;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.core.service.NativeAdService;

import java.util.Objects;

/**
 * One ad slot: the placement id, the ad type, the container that shows the ad and the layout to
 * render it into. Two parameters are equal when their placement id and ad type are.
 */
public class AdParameter {
    public enum AdType {
        TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL, TYPE_FACEBOOK_TEMPLATE_50, TYPE_FACEBOOK_TEMPLATE_100, TYPE_FACEBOOK_TEMPLATE_120
    }

    private final String adId;
    private final AdType adType;
    private final ViewGroup adContainer;
    // -1: no custom layout set
    private int customLayoutId = -1;
    private NativeAdService.AdViewCallback callback;
    /**
     * The tests expect this to be false again after both a delivered ad and a failure.
     */
    private boolean loading;
    private View adView;
    /**
     * Milliseconds since the epoch, taken from setAdView or from the argument to displayAdView.
     */
    private long renderTime;

    public AdParameter(String adId, AdType adType, ViewGroup adContainer) {
        this.adId = adId;
        this.adType = adType;
        this.adContainer = adContainer;
    }

    public String getAdId() {
        return adId;
    }

    public AdType getAdType() {
        return adType;
    }

    public int getCustomLayoutId() {
        return customLayoutId;
    }

    public void setCustomLayoutId(int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    public NativeAdService.AdViewCallback getCallback() {
        return callback;
    }

    public void setCallback(NativeAdService.AdViewCallback callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Keeps the view and records now as its render time.
     */
    public void setAdView(View adView) {
        this.adView = adView;
        this.renderTime = System.currentTimeMillis();
    }

    public long getRenderTime() {
        return renderTime;
    }

    /**
     * Shows the view as the container's only child, taking it first from a parent it may still have.
     */
    public void displayAdView(View adView, long renderTime) {
        // A view has at most one parent, and addView on a view that is still attached throws
        // IllegalStateException, so a view moving between containers is detached first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Takes the caller's time rather than now, unlike setAdView, and leaves the adView field
        // unchanged.
        this.renderTime = renderTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdParameter)) {
            return false;
        }
        AdParameter that = (AdParameter) o;
        // Objects.equals lets two null ids match, and enum types compare by identity.
        return Objects.equals(adId, that.adId) && adType == that.adType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(adId, adType);
    }
}
