// Stand-in for the Facebook Audience Network SDK (the ad network can't be reached here): only what FacebookNativeAdService calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * loadAd answers later on the main looper with the ad that audience-network.properties holds for
 * the placement id (advertiser|body|social context|sponsored label|call to action; an empty field
 * is null), or with error 1001 "No fill".
 */
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private String[] fields = new String[0];

    /**
     * Ignores the context, which the SDK needs for loading.
     */
    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String line = inventory().getProperty(placementId);
                if (line == null) {
                    listener.onError(NativeAdBase.this, new AdError(1001, "No fill"));
                    return;
                }
                fields = line.split("\\|", -1);
                // Only onAdLoaded or onError fire here; onMediaDownloaded and onLoggingImpression
                // never do, unlike the SDK.
                listener.onAdLoaded(NativeAdBase.this);
            }
        });
    }

    private static Properties inventory() {
        Properties properties = new Properties();
        try (InputStream in = NativeAdBase.class.getResourceAsStream("/audience-network.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    private String field(int index) {
        return fields.length > index && !fields[index].isEmpty() ? fields[index] : null;
    }

    public String getAdvertiserName() {
        return field(0);
    }

    public String getAdBodyText() {
        return field(1);
    }

    public String getAdSocialContext() {
        return field(2);
    }

    public String getSponsoredTranslation() {
        return field(3);
    }

    public boolean hasCallToAction() {
        return field(4) != null;
    }

    public String getAdCallToAction() {
        return field(4);
    }

    /**
     * A click on any of the clickable views reaches the listener's onAdClicked.
     */
    void registerClicks(List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAdBase.this);
                }
            });
        }
    }
}
