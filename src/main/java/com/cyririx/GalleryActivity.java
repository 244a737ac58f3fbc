/*
 * Shows a single-pick photo grid and, on the first tap of a photo or path, opens PhotoShowActivity
 * with that path and closes itself. During onCreate the grid gets this activity as its progress
 * setter, its setup options and a set of native-ad colours from resources. On each resume the
 * activity registers itself with the AdsHelper singleton and asks it for a banner, which is made
 * visible only once onBannerLoaded delivers it. Most listener callbacks from the grid and the ad
 * helper are empty.
 */
package com.cyririx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.helpers.AdsHelper;

public class GalleryActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter, AdsHelper.AdsHelperListener {

    private CustomPickPhotoView gridGallery;

    private void findViews() {
        gridGallery = findViewById(R.id.gridGallery);
    }

    /**
     * Set on the first single click and never reset here, so repeated taps before finish() takes
     * effect cannot start PhotoShowActivity twice.
     */
    boolean clicked = false;

    @Override
    public void itemClick(Object o) {
    }

    @Override
    public void itemSingleClicked(Object item) {
        if (!clicked) {
            clicked = true;
            // Any item that is neither a Photo nor a String leaves the path empty, and the viewer
            // is still opened with it.
            String path = "";
            if (item instanceof Photo) {
                Photo p = (Photo) item;

                path = p.getPath();
            } else {
                if (item instanceof String) {
                    path = (String) item;
                }
            }

            // The "activity" extra tells PhotoShowActivity that the path came from the gallery;
            // finish() removes this screen from the back stack.
            Intent i = new Intent(GalleryActivity.this, PhotoShowActivity.class);
            i.putExtra("photoUri", path);
            i.putExtra("activity", "gallery");
            startActivity(i);
            finish();
        }
    }


    @Override
    public void allSelected() {
    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void allSelectedFromResources() {
    }

    @Override
    public void dataReady() {
    }

    @Override
    public void itemSelected(Object o) {
    }

    @Override
    public void itemDeselected(Object o) {
    }

    @Override
    public void itemNumOverflow(Object o) {
    }

    @Override
    public void itemMaxReached(Object o) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        findViews();

        // Guards against a layout without the gridGallery view, in which case no grid or ad setup
        // happens.
        if (gridGallery != null) {
            gridGallery.setProgressSetter(this);
            gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null, 0, 4, PickConfig.MODE_SINGLE_PICK, 1, true, -1, -1, 0, 7, 2);

            // Colours are resolved through ContextCompat so they load the same way on every API
            // level, and are handed to the grid for its native ads.
            NativeSettings settings = new NativeSettings(GalleryActivity.this);
            settings.setNativeBgdColor(ContextCompat.getColor(GalleryActivity.this, R.color.nAdGalleryBgdColor));
            settings.setNativeTitleColor(ContextCompat.getColor(GalleryActivity.this, R.color.nAdGalleryTitleColor));
            settings.setNativeCtaTextColor(ContextCompat.getColor(GalleryActivity.this, R.color.nAdGalleryCtaTextColor));
            settings.setNativeCtaBgdColor(ContextCompat.getColor(GalleryActivity.this, R.color.nAdGalleryCtaBgdColor));
            settings.setNativeCtaStrokeColor(ContextCompat.getColor(GalleryActivity.this, R.color.nAdGalleryCtaStrokeColor));
            gridGallery.setNativeSettings(settings);
        }
    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    }

    @Override
    public void onNativeFailedToLoad() {
    }

    @Override
    public void onNativeClicked() {
    }

    @Override
    public void onInterstitialLoaded(String network) {

    }

    @Override
    public void onInterstitialFailed(String network) {

    }

    @Override
    public void onInterstitialClosed(String network) {

    }

    @Override
    public void onRewardVideoLoaded(String network) {

    }

    @Override
    public void onRewardVideoAmount(String network, int amount) {

    }

    @Override
    public void onRewardVideoCompleted(String network) {

    }

    @Override
    public void onRewardVideoClosed(String network) {

    }

    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onBannerLoaded(AdView bannerView) {
        // The banner is expected to be hidden until it has loaded, and this is where it becomes
        // visible.
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        // A banner click starts a new banner request through the shared helper.
        AdsHelper.getInstance().initBanner(GalleryActivity.this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration runs on every resume, before the banner request, so banner callbacks come
        // back to this activity.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(GalleryActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the activity is finishing, for example after a photo was chosen, this refresh and
        // stop are skipped; they run only when the screen is merely going to the background.
        if (gridGallery != null && !isFinishing()) {
            gridGallery.refreshNativeAds(false, null);
            gridGallery.stop();
        }
    }

}
