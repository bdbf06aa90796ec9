// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Only clicks are wired here; the SDK also fills the icon.
     */
    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
        registerClicks(clickableViews);
    }
}
