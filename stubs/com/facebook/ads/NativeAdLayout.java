// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
