/*
 * Shows a preview of the composed bitmap that the photo screen stored in Constants, and fills the
 * screen's ad slots. getShareBitmap gives ShareMaster that stored bitmap. The first focus event
 * shows an interstitial, and each resume requests a native ad. If the native ad fails, a banner is
 * requested instead.
 */
package com.cyririx;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.Constants;

public class ShareActivity extends ShareMaster implements AdsHelper.AdsHelperListener {

    private ImageView imagePreview;
    boolean firstInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViews();
        // Needs shareBitmap to be set before launch; the preview shows a mutable copy, not the
        // stored bitmap.
        imagePreview.setImageBitmap(Constants.getInstance().shareBitmap.copy(Constants.getInstance().shareBitmap.getConfig(), true));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        // Shows the interstitial only on the first focus event.
        if (firstInit) {

            firstInit = false;
            AdsHelper.getInstance().showInterstitialForAction(this, "Back");

        }


    }

    @Override
    protected Bitmap getShareBitmap() {
        return Constants.getInstance().shareBitmap;
    }

    private void findViews() {

        imagePreview = findViewById(R.id.imagePreview);
    }

    @Override
    public void onBannerLoaded(AdView banner) {
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad, UnifiedNativeAdView view) {

        // Places the native ad in its holder, replacing any earlier one.
        FrameLayout frameNative = findViewById(R.id.native_holder);
        frameNative.removeAllViews();
        frameNative.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagePreview.getLayoutParams();
        // Gives the preview weight 1.3 while a native ad is shown; a click sets the weight back to
        // 2.
        params.weight = 1.3f;

    }

    @Override
    public void onInterstitialLoaded(String id) {

    }

    @Override
    public void onInterstitialFailed(String id) {

    }

    @Override
    public void onInterstitialClosed(String id) {

    }


    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onBannerClicked() {
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onNativeClicked() {

        // Loads a new native ad after a click.
        AdsHelper.getInstance().initNative(this, false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagePreview.getLayoutParams();
        params.weight = 2f;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AdsHelper.getInstance() != null) {

            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initNative(this, true);

        }
    }

    @Override
    public void onNativeFailedToLoad() {

        // Falls back to a banner when the native ad fails to load.
        AdsHelper.getInstance().initBanner(this);

    }

    @Override
    public void onRewardVideoAmount(String id, int amount) {

    }

    @Override
    public void onRewardVideoLoaded(String id) {

    }

    @Override
    public void onRewardVideoClosed(String id) {

    }

    @Override
    public void onRewardVideoCompleted(String id) {

    }
}
