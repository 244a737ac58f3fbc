// Stand-in for the app's ad service, which is not rebuilt here: it serves no ad. A native ad
// request answers onNativeFailedToLoad(); banners and interstitials show nothing.
package com.cyririx.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdsHelper {

    public interface AdsHelperListener {
        void onBannerLoaded(AdView adView);

        void onBannerClicked();

        void onInterstitialLoaded(String network);

        void onInterstitialFailed(String network);

        void onInterstitialClosed(String network);

        void onRewardVideoLoaded(String network);

        void onRewardVideoAmount(String network, int amount);

        void onRewardVideoCompleted(String network);

        void onRewardVideoClosed(String network);

        void onNativeLoaded(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView);

        void onNativeClicked();

        void onNativeFailedToLoad();

        void onLoadingSplashClose();
    }

    private static AdsHelper instance;
    private AdsHelperListener listener;

    public static AdsHelper getInstance() {
        if (instance == null)
            instance = new AdsHelper();
        return instance;
    }

    public void setAdsHelperListener(AdsHelperListener listener) {
        this.listener = listener;
    }

    public void initBanner(Activity activity) {
        // No banner is served.
    }

    public void initNative(Activity activity, boolean firstLoad) {
        if (listener != null)
            listener.onNativeFailedToLoad();
    }

    public void showInterstitialForAction(Activity activity, String action) {
        // No interstitial is served.
    }
}
