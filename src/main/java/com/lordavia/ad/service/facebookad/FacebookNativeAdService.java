/*
 * Loads Facebook native and native banner ads for AdParameter requests, renders each one into a
 * view, and either hands the view to the request's callback or displays it itself. pendingAds
 * holds one stored AdParameter per equal request, and that stored instance carries all state for
 * the request: loading flag, callback and cached view. getAdView and preloadAd decide whether to
 * reuse the cached view or call loadAd. loadAd builds an SDK ad whose listener calls renderView
 * and then delivers or clears the result. When AdConstants.isRetryLoadAd is set, failures reload
 * after a delay and each delivered ad starts the next load at once, so a fresh view is usually
 * waiting.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.lordavia.core.service.AdLog;
import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.model.AdParameter;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdService implements NativeAdService {
    private static final String TAG = "FacebookNativeAdService";
    private static final int DEFAULT_FLAG = 1;
    /**
     * Reassigned by every loadAd call, so it only refers to the ad created most recently;
     * listeners work from the ad they are given instead.
     */
    private NativeAdBase nativeAd;
    private LinearLayout adContainer;
    private AdChoicesView adChoicesView;
    /**
     * Used both to construct SDK ads and to inflate and build the rendered views.
     */
    private Context context;
    // 保存上一次渲染view的时间
    private long lastRenderTime = 0;
    /**
     * Bound to the main looper, so delayed reloads after a failure run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Lookups use AdParameter.equals, so an equal but different object finds the first instance
     * stored; nothing in this class removes entries.
     */
    private List<AdParameter> pendingAds = new ArrayList<>();

    /**
     * Only the context is kept.
     */
    public FacebookNativeAdService(Boolean isRenew, Context context) {
        this.context = context;
    }

    @Override
    public void preloadAd(AdParameter adParameter) {
        // An equal request already registered means a load was started or will be started from
        // getAdView, so a duplicate is ignored.
        if (pendingAds.contains(adParameter)) {
            return;
        }
        pendingAds.add(adParameter);
        // Without retry mode the parameter is only registered, and loading waits for the first
        // getAdView call.
        if (AdConstants.isRetryLoadAd) {
            loadAd(adParameter);
        }
    }

    @Override
    public View getAdView(final AdParameter adParameter, NativeAdService.AdViewCallback callback) {
        // Only the five Facebook types are handled; any other type fails fast with an unchecked
        // exception.
        if (adParameter.getAdType() != AdParameter.AdType.TYPE_FACEBOOK_ALL && adParameter.getAdType() != AdParameter.AdType.TYPE_FACEBOOK_SMALL &&
                adParameter.getAdType() != AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_50 && adParameter.getAdType() != AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_100
                && adParameter.getAdType() != AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_120) {
            throw new RuntimeException("Admob NativeAdService not support adType:" + adParameter.getAdType());
        }
        if (pendingAds.contains(adParameter)) {
            // State lives on the stored instance, so the caller's object is used only as a lookup
            // key and, below, as a display target.
            AdParameter oldAd = pendingAds.get(pendingAds.indexOf(adParameter));
            long rendertime = oldAd.getRenderTime();
            View adView = oldAd.getAdView();
            // In retry mode a refresh load starts even when a cached view exists; loadAd returns
            // at once if one is already running. A refresh that completes later replaces the
            // cached view.
            if (AdConstants.isRetryLoadAd) {
                loadAd(oldAd);
            }
            if (adView != null) {
                // With no callback the cached view is shown through the caller's parameter using
                // the stored render time, and null is returned. With a callback the view is
                // returned directly and the callback is not invoked.
                if (callback == null) {
                    adParameter.displayAdView(adView, rendertime);
                    return null;
                } else {
                    return adView;
                }
            } else {
                // The callback goes on the stored instance because the listener reads the callback
                // from the parameter it was loaded for.
                oldAd.setCallback(callback);
                // In retry mode loadAd was already called above, so a second call is only needed
                // when retry is off.
                if (!AdConstants.isRetryLoadAd) {
                    loadAd(oldAd);
                }
            }
        } else {
            // First request: the result arrives later through the callback, so null is returned
            // here.
            adParameter.setCallback(callback);
            pendingAds.add(adParameter);
            loadAd(adParameter);
        }
        return null;
    }

    @Override
    public void getMultiAdView(AdParameter adParameter, NativeAdService.AdViewCallback callback, int index) {
        throw new RuntimeException("unSupport method : getMultiAdView()");
    }

    @Override
    public void removeCallback(final AdParameter adParameter) {
        // Results that arrive later are still cached in the parameter's adView but nobody is
        // notified. Loads report to the stored instance, so an equal parameter clears that one.
        (pendingAds.contains(adParameter) ? pendingAds.get(pendingAds.indexOf(adParameter)) : adParameter).setCallback(null);
    }

    private void loadAd(final AdParameter adParameter) {
        // Guards against two loads for one parameter; the flag is cleared on error, on a failed
        // render and after delivery.
        if (adParameter.isLoading()) {
            return;
        }
        adParameter.setLoading(true);
        // Only TYPE_FACEBOOK_ALL gets a full NativeAd with media; every other accepted type, the
        // template types included, gets a NativeBannerAd.
        if (adParameter.getAdType().equals(AdParameter.AdType.TYPE_FACEBOOK_ALL)) {
            // Each load replaces the shared nativeAd field. renderView is handed the ad that
            // loaded, so loads running at once each render their own ad.
            nativeAd = new NativeAd(context, adParameter.getAdId());
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    AdLog.debug("onAdClicked onMediaDownloaded");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLog.debug("onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    // The callback is notified and then cleared, so each callback receives at most
                    // one result.
                    if (adParameter.getCallback() != null) {
                        adParameter.getCallback().onAdFailed();
                    }
                    adParameter.setCallback(null);
                    adParameter.setLoading(false);
                    // Clearing the cached view stops getAdView from handing out a view from an
                    // earlier load.
                    adParameter.setAdView(null);
                    if (AdConstants.isRetryLoadAd) {
                        // The reload is posted with a delay of 8 * 1000 = 8000 ms.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(adParameter);
                            }
                        }, 8 * 1000);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLog.info("onAdLoaded  adParameter:" + adParameter);
                    // A null view means the custom layout is unset or lacks a required view, and
                    // it is handled like a load error.
                    View adView = renderView(adParameter, (NativeAdBase) ad);
                    if (adView == null) {
                        if (adParameter.getCallback() != null) {
                            adParameter.getCallback().onAdFailed();
                        }
                        adParameter.setCallback(null);
                        adParameter.setLoading(false);
                        adParameter.setAdView(null);
                        if (AdConstants.isRetryLoadAd) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(adParameter);
                                }
                            }, 8 * 1000);
                        }
                        return;
                    }
                    // Cached before the callback runs, so a getAdView call made from inside the
                    // callback can already find it.
                    adParameter.setAdView(adView);
                    long rendertime = adParameter.getRenderTime();
                    if (adParameter.getCallback() != null) {
                        // The callback returns whether it showed the view itself; false makes the
                        // parameter display it with the stored render time.
                        boolean isShow = adParameter.getCallback().onAdLoaded(adParameter.getAdView());
                        if (!isShow) {
                            adParameter.displayAdView(adView, rendertime);
                        }
                        adParameter.setCallback(null);
                        // Loading must be cleared before the reload below, otherwise the isLoading
                        // guard would make that call return at once.
                        adParameter.setLoading(false);
                        if (AdConstants.isRetryLoadAd) {
                            // Starts the next load right away so a fresh view is ready for the
                            // next request.
                            loadAd(adParameter);
                        }
                    } else {
                        // A preloaded ad with no waiting callback stays cached in the parameter
                        // for a later getAdView call.
                        adParameter.setLoading(false);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLog.debug("onAdClicked ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLog.info("onLoggingImpression ");
                }
            });
            // Returns before the ad arrives; results come through the listener above.
            nativeAd.loadAd();
        } else {
            // Native banner branch; its listener mirrors the NativeAd one step for step.
            nativeAd = new NativeBannerAd(context, adParameter.getAdId());
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    AdLog.debug("onAdClicked onMediaDownloaded");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLog.debug("onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    if (adParameter.getCallback() != null) {
                        adParameter.getCallback().onAdFailed();
                    }
                    adParameter.setCallback(null);
                    // Clearing loading lets the delayed reload below pass the isLoading guard.
                    adParameter.setLoading(false);
                    adParameter.setAdView(null);
                    if (AdConstants.isRetryLoadAd) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(adParameter);
                            }
                        }, 8 * 1000);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLog.info("onAdLoaded  adParameter:" + adParameter);
                    View adView = renderView(adParameter, (NativeAdBase) ad);
                    if (adView == null) {
                        if (adParameter.getCallback() != null) {
                            adParameter.getCallback().onAdFailed();
                        }
                        adParameter.setCallback(null);
                        adParameter.setLoading(false);
                        adParameter.setAdView(null);
                        if (AdConstants.isRetryLoadAd) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(adParameter);
                                }
                            }, 8 * 1000);
                        }
                        return;
                    }
                    adParameter.setAdView(adView);
                    long rendertime = adParameter.getRenderTime();
                    if (adParameter.getCallback() != null) {
                        boolean isShow = adParameter.getCallback().onAdLoaded(adParameter.getAdView());
                        if (!isShow) {
                            adParameter.displayAdView(adView, rendertime);
                        }
                        adParameter.setCallback(null);
                        // Cleared before the reload below for the same reason as in the NativeAd
                        // listener.
                        adParameter.setLoading(false);
                        if (AdConstants.isRetryLoadAd) {
                            loadAd(adParameter);
                        }
                    } else {
                        // The view stays cached for a later getAdView call.
                        adParameter.setLoading(false);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLog.debug("onAdClicked ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLog.info("onLoggingImpression ");
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * 渲染广告view
     *
     * @param nativeAd the ad that loaded for this parameter
     */
    private View renderView(AdParameter adParameter, NativeAdBase nativeAd) {
        // 模板类型且为 native banner ad 时，使用 Facebook 模板渲染
        if (adParameter.getAdType().equals(AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_50) || adParameter.getAdType().equals(AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_100)
                || adParameter.getAdType().equals(AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_120)) {
            // In this class template types are always loaded as NativeBannerAd, so this check
            // holds for them and the SDK template is used instead of the custom layout.
            if (nativeAd instanceof NativeBannerAd) {
                // Each template type renders at its own height. lastRenderTime is not updated on
                // this path.
                NativeBannerAdView.Type type = adParameter.getAdType().equals(AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_50) ? NativeBannerAdView.Type.HEIGHT_50
                        : adParameter.getAdType().equals(AdParameter.AdType.TYPE_FACEBOOK_TEMPLATE_120) ? NativeBannerAdView.Type.HEIGHT_120 : NativeBannerAdView.Type.HEIGHT_100;
                // Example: TYPE_FACEBOOK_TEMPLATE_120 maps to HEIGHT_120, and
                // TYPE_FACEBOOK_TEMPLATE_100 falls through to HEIGHT_100.
                return NativeBannerAdView.render(context, (NativeBannerAd) nativeAd, type);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The wrapper holds the inflated content, is the view returned, and receives media
        // playback events.
        final FacebookLordaviaNativeView nativeView = new FacebookLordaviaNativeView(context);

        // 记录当前时间
        lastRenderTime = System.currentTimeMillis();
        // 如果自定义布局未设置，不进行渲染
        if (adParameter.getCustomLayoutId() == -1) {
            // A custom layout id of -1 marks the layout as unset.
            AdLog.error("CustomAdView not set！");
            return null;
        }
        // Inflated without a parent; it is attached to the wrapper only after the required views
        // are found.
        View adContentView = inflater.inflate(adParameter.getCustomLayoutId(), null, false);

        // Views other than title, action button and choices container are optional and may be
        // null, so each use below checks for null.
        MediaView iconView = adContentView.findViewById(R.id.ad_icon);
        TextView adTitle = adContentView.findViewById(R.id.ad_title);
        TextView adBody = adContentView.findViewById(R.id.ad_body);
        MediaView adMedia = adContentView.findViewById(R.id.ad_media);
        TextView adSponsoredLabel = adContentView.findViewById(R.id.ad_sponsored_label);
        TextView adSocialContext = adContentView.findViewById(R.id.ad_social_context);
        Button adCallToAction = adContentView.findViewById(R.id.ad_action_btn);
        LinearLayout adChoicesContainer = adContentView.findViewById(R.id.ad_choices_container);

        // These three are required, because the title and button are set and the container is
        // filled without null checks.
        if (adTitle == null || adCallToAction == null || adChoicesContainer == null) {
            AdLog.error("CustomAdView 必须包含控件 facebook_ad_title，facebook_ad_action_btn，facebook_ad_choices_container,facebook_ad_icon");
            return null;
        }

        nativeView.addView(adContentView);

        // 设置ad 标题
        adTitle.setText(nativeAd.getAdvertiserName());
        //设置ad正文
        if (nativeAd.getAdBodyText() != null && adBody != null) {
            adBody.setText(nativeAd.getAdBodyText());
        }
        // 设置ad社交内容
        if (nativeAd.getAdSocialContext() != null && adSocialContext != null) {
            adSocialContext.setText(nativeAd.getAdSocialContext());
        }
        // 设置ad赞助标签
        if (nativeAd.getSponsoredTranslation() != null && adSponsoredLabel != null) {
            adSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        }
        //设置ad按钮文本
        adCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        // The text is set even when the button is hidden; INVISIBLE keeps its space in the layout,
        // where GONE would not.
        adCallToAction.setText(nativeAd.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is registered as clickable.
        clickableViews.add(adCallToAction);

        // Create a AdOptionsView
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeView);
        // Emptying the container first keeps it to a single options view.
        adChoicesContainer.removeAllViews();
        // Index 0 places the options view before any other children of the container.
        adChoicesContainer.addView(adOptionsView, 0);
        // A NativeAd registers with the media view; the banner variant takes no media argument, so
        // only the icon and clickables are passed.
        if (nativeAd instanceof NativeAd) {
            ((NativeAd) nativeAd).registerViewForInteraction(adContentView, adMedia, iconView, clickableViews);
        } else if (nativeAd instanceof NativeBannerAd) {
            ((NativeBannerAd) nativeAd).registerViewForInteraction(adContentView, iconView, clickableViews);
        }

        // The listener is set only when the layout has a media view, and it forwards pause, play
        // and complete to the wrapper.
        if (adMedia != null) {
            // Set a listener to get notified on changes or when the user interact with the media content.
            adMedia.setListener(new MediaViewListener() {
                @Override
                public void onVolumeChange(MediaView mediaView, float volume) {
                }

                @Override
                public void onPause(MediaView mediaView) {
                    nativeView.onMediaPause();
                }

                @Override
                public void onPlay(MediaView mediaView) {
                    nativeView.onMediaPlay();
                }

                @Override
                public void onComplete(MediaView mediaView) {
                    nativeView.onMediaComplete();
                }

                @Override
                public void onEnterFullscreen(MediaView mediaView) {
                }

                @Override
                public void onExitFullscreen(MediaView mediaView) {
                }

                @Override
                public void onFullscreenBackground(MediaView mediaView) {
                }

                @Override
                public void onFullscreenForeground(MediaView mediaView) {
                }
            });
        }

        // The wrapper is returned rather than the inflated content, so media events reach whoever
        // holds the view.
        return nativeView;
    }
}
