// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Renders a banner ad as a plain template: the advertiser name above the call to action, as high as the type.
 */
public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50(50), HEIGHT_100(100), HEIGHT_120(120);

        private final int height;

        Type(int height) {
            this.height = height;
        }
    }

    /**
     * Builds only two texts in a plain vertical layout; the SDK's template also shows the icon,
     * sponsored label and options.
     */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (type.height * context.getResources().getDisplayMetrics().density)));
        TextView title = new TextView(context);
        title.setText(nativeBannerAd.getAdvertiserName());
        view.addView(title);
        TextView callToAction = new TextView(context);
        callToAction.setText(nativeBannerAd.getAdCallToAction());
        view.addView(callToAction);
        return view;
    }
}
