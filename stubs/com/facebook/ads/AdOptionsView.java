// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    /**
     * Draws nothing, unlike the SDK's options icon.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
