/*
 * Drives FacebookNativeAdService under Robolectric with SDK classes whose loadAd posts its answer
 * to the main looper, looked up in audience-network.properties by placement id. A test requests an
 * ad, calls idle() to run that answer, then checks the Callback's counts, the view cached on the
 * parameter and the shared container. The ids home_native and player_banner fill, and any other id
 * gets error 1001. The tests cover layout filling, templates, caching by equal parameters,
 * failures, the 8 s retry, removed callbacks, refused calls, and media and click events.
 */
package com.lordavia.ad.service.facebookad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.model.AdParameter;
import com.lordavia.core.service.model.AdParameter.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeAdServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so the service, container and cache start fresh; only
     * the static retry flag outlives a test.
     */
    private final FacebookNativeAdService service = new FacebookNativeAdService(false, context);
    private final FrameLayout container = new FrameLayout(context);

    /** Counts what the service reports and answers onAdLoaded with showsItself. */
    static class Callback implements NativeAdService.AdViewCallback {
        /**
         * This is what onAdLoaded answers: true leaves the view unattached for the callback, and
         * false lets the service put it in the parameter's container.
         */
        final boolean showsItself;
        View loaded;
        int loadedCount;
        int failedCount;

        Callback(boolean showsItself) {
            this.showsItself = showsItself;
        }

        @Override
        public boolean onAdLoaded(View adView) {
            loaded = adView;
            loadedCount++;
            return showsItself;
        }

        @Override
        public void onAdFailed() {
            failedCount++;
        }
    }

    @After
    public void resetRetryMode() {
        // The flag is static, so if left true it would put every later test in retry mode.
        AdConstants.isRetryLoadAd = false;
    }

    private AdParameter parameter(String adId, AdType adType, int layoutId) {
        // All parameters share one container, so tests can see which view ended up in it.
        AdParameter parameter = new AdParameter(adId, adType, container);
        parameter.setCustomLayoutId(layoutId);
        return parameter;
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper, such as the posted load answer;
        // the 8 s retry needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean logged(String message) {
        // ShadowLog records Log calls, and the match is exact, trailing spaces included.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nativeAdFillsTheCustomLayoutAndIsShownWhenTheCallbackDoesNot() {
        AdParameter p = parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad);
        Callback callback = new Callback(false);
        // Nothing is cached yet, so null comes back and the ad arrives later through the callback.
        assertNull(service.getAdView(p, callback));
        // A banner loading at the same time renders its own ad.
        Callback banner = new Callback(true);
        service.getAdView(parameter("player_banner", AdType.TYPE_FACEBOOK_SMALL, R.layout.facebook_native_ad), banner);
        idle();
        // Each answer stays with its own slot: the banner title comes from the player_banner
        // entry, and the native view's texts below come from the home_native entry.
        assertEquals("Audio Fit Pro", text(banner.loaded, R.id.ad_title));

        assertEquals(1, callback.loadedCount);
        View view = callback.loaded;
        assertTrue(view instanceof FacebookLordaviaNativeView);
        assertEquals("Lordavia Studio", text(view, R.id.ad_title));
        assertEquals("Cut, join and tune your songs", text(view, R.id.ad_body));
        assertEquals("12 friends use it", text(view, R.id.ad_social_context));
        assertEquals("Sponsored", text(view, R.id.ad_sponsored_label));
        assertEquals("Install Now", text(view, R.id.ad_action_btn));
        // The home_native entry has a call to action; the banner test shows the INVISIBLE case.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_action_btn).getVisibility());
        LinearLayout choices = view.findViewById(R.id.ad_choices_container);
        assertEquals(1, choices.getChildCount());
        assertTrue(choices.getChildAt(0) instanceof AdOptionsView);
        // The callback returned false, so the service attached the view.
        assertSame(container, view.getParent());
        assertFalse(p.isLoading());
    }

    @Test
    public void nativeBannerAdFillsTheCustomLayoutAndIsLeftToACallbackThatShowsIt() {
        Callback callback = new Callback(true);
        service.getAdView(parameter("player_banner", AdType.TYPE_FACEBOOK_SMALL, R.layout.facebook_native_ad), callback);
        idle();

        View view = callback.loaded;
        assertTrue(view instanceof FacebookLordaviaNativeView);
        assertEquals("Audio Fit Pro", text(view, R.id.ad_title));
        // The inventory gives no call to action and no social context.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.ad_action_btn).getVisibility());
        // An empty inventory field is null, and a TextView given null or empty text reads back as
        // "".
        assertEquals("", text(view, R.id.ad_social_context));
        // The callback returned true, so the service left the view unattached.
        assertNull(view.getParent());
    }

    @Test
    public void templateBannerRendersWithoutALayout() {
        Callback callback = new Callback(false);
        // Template types need no layout, while the same -1 makes TYPE_FACEBOOK_ALL fail in the
        // failure test.
        service.getAdView(parameter("home_native", AdType.TYPE_FACEBOOK_TEMPLATE_100, -1), callback);
        idle();

        View view = callback.loaded;
        assertFalse(view instanceof FacebookLordaviaNativeView);
        assertEquals("Lordavia Studio", ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
        assertSame(container, view.getParent());

        // Same id but another type, so this is not equal to the first parameter and a separate 120
        // dp view is produced.
        service.getAdView(parameter("home_native", AdType.TYPE_FACEBOOK_TEMPLATE_120, -1), callback);
        idle();
        // The height is dp times density, truncated: at density 1.5, 120 dp gives (int) 180.0 =
        // 180 px.
        assertEquals((int) (120 * context.getResources().getDisplayMetrics().density), callback.loaded.getLayoutParams().height);
    }

    @Test
    public void preloadedSlotIsLoadedByAnEqualParameterAndThenServedFromTheCache() {
        service.preloadAd(parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad));
        idle();
        Callback callback = new Callback(false);
        service.getAdView(parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad), callback);
        idle();
        assertEquals(1, callback.loadedCount);
        View cached = callback.loaded;

        // No callback: the cached view moves into the new parameter's container.
        FrameLayout other = new FrameLayout(context);
        AdParameter p = new AdParameter("home_native", AdType.TYPE_FACEBOOK_ALL, other);
        assertNull(service.getAdView(p, null));
        assertSame(other, cached.getParent());
        // The old container is empty because displayAdView detaches the view from its parent
        // first.
        assertEquals(0, container.getChildCount());
        // With a callback: handed back at once, the callback not called.
        Callback later = new Callback(false);
        assertSame(cached, service.getAdView(p, later));
        idle();
        // idle() ran all posted work, so a zero count means no later delivery was queued either.
        assertEquals(0, later.loadedCount);
    }

    @Test
    public void failedLoadIsReportedOnceAndCanBeLoadedAgain() {
        // Three ways to fail: an id missing from the inventory (error 1001), TYPE_FACEBOOK_ALL
        // without a layout, and a layout lacking the ad ids.
        AdParameter[] failing = {
                parameter("unknown_placement", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad),
                parameter("home_native", AdType.TYPE_FACEBOOK_ALL, -1),
                parameter("player_banner", AdType.TYPE_FACEBOOK_SMALL, android.R.layout.simple_list_item_1)};
        for (AdParameter p : failing) {
            Callback callback = new Callback(false);
            service.getAdView(p, callback);
            idle();
            assertEquals(1, callback.failedCount);
            assertNull(p.getAdView());
            assertFalse(p.isLoading());

            // Asking again starts a fresh load, so a failure does not leave the slot stuck.
            service.getAdView(p, callback);
            idle();
            assertEquals(2, callback.failedCount);
            assertEquals(0, callback.loadedCount);
        }
        assertTrue(logged("onError error:1001 No fill"));
    }

    @Test
    public void retryModeTriesAFailedLoadAgainAfterEightSeconds() {
        AdConstants.isRetryLoadAd = true;
        // With no layout the first load fails, which arms the retry.
        AdParameter p = parameter("home_native", AdType.TYPE_FACEBOOK_ALL, -1);
        Callback callback = new Callback(false);
        service.getAdView(p, callback);
        idle();
        assertEquals(1, callback.failedCount);

        // The retry reads the same parameter, so supplying the layout now lets it succeed.
        p.setCustomLayoutId(R.layout.facebook_native_ad);
        // At 7999 ms nothing has run; one more millisecond reaches the 8000 ms delay exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
        assertNull(p.getAdView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotNull(p.getAdView());
        assertEquals(1, callback.failedCount);
    }

    @Test
    public void retryModePreloadsAndLoadsTheNextAdOnceOneIsHandedOut() {
        AdConstants.isRetryLoadAd = true;
        AdParameter p = parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad);
        Callback callback = new Callback(false);
        service.getAdView(p, callback);
        idle();
        assertEquals(1, callback.loadedCount);
        assertNotNull(p.getAdView());
        // Retry mode starts a new load as soon as a view is handed out, so p now caches a
        // different view.
        assertNotSame(callback.loaded, p.getAdView());

        AdParameter banner = parameter("player_banner", AdType.TYPE_FACEBOOK_SMALL, R.layout.facebook_native_ad);
        service.preloadAd(banner);
        idle();
        View preloaded = banner.getAdView();
        // An equal parameter without a callback gets the preloaded view placed in the shared
        // container.
        assertNull(service.getAdView(parameter("player_banner", AdType.TYPE_FACEBOOK_SMALL, R.layout.facebook_native_ad), null));
        assertSame(preloaded, container.getChildAt(0));
    }

    @Test
    public void removedCallbackIsNotCalledButTheViewIsCached() {
        AdParameter p = parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad);
        Callback callback = new Callback(false);
        service.getAdView(p, callback);
        // Removed before idle() runs the answer, using an equal but separate parameter.
        service.removeCallback(parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad));
        idle();

        assertEquals(0, callback.loadedCount);
        assertNotNull(p.getAdView());
        // The load still completes and caches its view on p, but nothing attaches it.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void otherAdTypesAndMultipleViewsAreRefused() {
        // The test checks only that some RuntimeException is thrown, not its kind.
        assertThrows(RuntimeException.class, () -> service.getAdView(parameter("home_native", null, -1), new Callback(false)));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> service.getMultiAdView(parameter("home_native", AdType.TYPE_FACEBOOK_ALL, -1), new Callback(false), 0));
        assertTrue(e.getMessage().startsWith("unSupport method"));
    }

    @Test
    public void mediaPlayAndPauseReachTheWrapperAndAClickReachesTheAdListener() {
        Callback callback = new Callback(false);
        service.getAdView(parameter("home_native", AdType.TYPE_FACEBOOK_ALL, R.layout.facebook_native_ad), callback);
        idle();
        // Each click on the media view flips it between play and pause.
        View media = callback.loaded.findViewById(R.id.ad_media);

        media.performClick();
        assertTrue(logged("onMediaPlay"));
        media.performClick();
        assertTrue(logged("onMediaPause"));
        // The action button is registered as clickable, so its click reaches the ad listener's
        // onAdClicked.
        callback.loaded.findViewById(R.id.ad_action_btn).performClick();
        assertTrue(logged("onAdClicked "));
    }
}
