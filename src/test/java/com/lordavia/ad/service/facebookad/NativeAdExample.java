/*
 * Shows the service end to end in a real Robolectric activity. A native ad with a custom layout
 * and a 100 dp template banner are requested, the main looper is drained so the posted loads
 * answer, and each container's texts are printed depth-first. Both callbacks return false, so the
 * service itself places each view, which is why printing the containers shows the ads.
 */
package com.lordavia.ad.service.facebookad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.model.AdParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What an app does to show a native ad and a template banner: run with mvn -B test -Dtest=NativeAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {
    @Test
    public void showAds() {
        // setup() runs the activity through create, start and resume, giving an activity context
        // for the layouts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookNativeAdService service = new FacebookNativeAdService(false, activity);

        FrameLayout nativeContainer = new FrameLayout(activity);
        AdParameter nativeAd = new AdParameter("home_native", AdParameter.AdType.TYPE_FACEBOOK_ALL, nativeContainer);
        nativeAd.setCustomLayoutId(R.layout.facebook_native_ad);
        service.getAdView(nativeAd, new Callback());
        // the ad answers on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Native ad:");
        printTexts(nativeContainer);

        FrameLayout bannerContainer = new FrameLayout(activity);
        // No custom layout is set, because the template type needs none.
        service.getAdView(new AdParameter("player_banner", AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_100, bannerContainer), new Callback());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Template banner:");
        printTexts(bannerContainer);
    }

    private static void printTexts(View view) {
        // Any TextView subclass, such as a Button, prints its text, while other views that are not
        // groups print nothing.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static class Callback implements NativeAdService.AdViewCallback {
        @Override
        public boolean onAdLoaded(View adView) {
            // false: the service shows the view in the parameter's container
            return false;
        }

        @Override
        public void onAdFailed() {
            // On failure nothing is placed, so the printed container shows no texts.
            System.out.println("no ad");
        }
    }
}
