/*
 * Shows a photo taken by the camera screen or picked from the gallery, lets the user move it by
 * touch beneath a skin overlay drawn on top, and steps through the overlays with next and previous
 * buttons. onCreate reads the launch extras and collects the skin drawables, while the photo
 * itself is loaded only on the first window-focus event, guarded by firstIN. The skin number is
 * shared through static fields and starts from the current skin in Constants. When the screen
 * finishes unsaved, a camera photo file may be deleted from disk and from the media store. On
 * builds with a finish screen, the composed layout is handed to ShareActivity through Constants.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.Constants;
import com.cyririx.helpers.ExifUtil;
import com.cyririx.helpers.OnImageTouchListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class PhotoShowActivity extends ShareMaster implements View.OnClickListener, AdsHelper.AdsHelperListener {
    /**
     * NumOfSkins is the count of drawables whose names start with "skin", as gathered by listRaw.
     * currentIdSkin is the 1-based skin number; it is static, so every instance shares it.
     */
    static int NumOfSkins, currentIdSkin = 1;
    /**
     * photoSaved stops onStop from discarding the photo, and onStop resets it after each stop.
     */
    public static boolean discarded, photoSaved, skinSelectedFromGallery;
    /**
     * Replaced on every photo load and then set as the photo view's image matrix.
     */
    public static Matrix matrix;
    public Display display;
    String path, filePath;
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    public Activity activity;
    /**
     * In gallery mode this first holds the decoded photo, then addOverlaySkin replaces it with the
     * overlay bitmap; onStop recycles it.
     */
    public Bitmap photoSkin = null;
    public String activityName;
    public RelativeLayout skinSelectorRelativeLayout, imageSkinRelLayout;
    public ImageView photographyImageView;
    public Uri photoUri ;
    private ImageView prevImageView, nextImageView;
    boolean saveFromCamera = false;
    LinearLayout shareLayout;
    File file;
    Intent intent;
    ImageView nextBtn;
    boolean firstIN = true;
    DrawOnTopPhotoView skinDrawOnTopView;

    private void findViews() {
        photographyImageView = findViewById(R.id.photographyImageView);
        imageSkinRelLayout = findViewById(R.id.imageContentRelativeLayout);
        nextImageView = findViewById(R.id.NextImageView);
        prevImageView = findViewById(R.id.PrevImageView);
        skinSelectorRelativeLayout = findViewById(R.id.skinSelectorRelativeLayout);
        shareLayout = findViewById(R.id.shareLayout);
        nextBtn = findViewById(R.id.nextBtn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_show_activity);
        activity = this;
        CameraActivity.lockedClick = false;
        display = getWindowManager().getDefaultDisplay();
        // Fills resources and names; for example, six drawables named skin… give NumOfSkins 6.
        listRaw("skin");
        NumOfSkins = resources.size();
        currentIdSkin = Constants.getInstance().currSkin;
        intent = getIntent();
        activityName = intent.getStringExtra("activity");
        if (activityName == null)
            activityName = "gallery";

        findViews();
        nextImageView.setOnClickListener(this);
        prevImageView.setOnClickListener(this);
        skinSelectorRelativeLayout.setVisibility(View.GONE);
        photographyImageView.setImageBitmap(null);


        // The share row is hidden and the next button becomes a done button. That button stores
        // the composed bitmap in Constants before ShareActivity opens, because ShareActivity reads
        // it in its onCreate.
        if (getResources().getBoolean(R.bool.hasFinishScreen)) {
            shareLayout.setVisibility(View.GONE);
            nextBtn.setImageResource(getResources().getIdentifier("done_btn", "drawable", getPackageName()));
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.getInstance().shareBitmap = getShareBitmap();

                    Intent intent = new Intent(PhotoShowActivity.this, ShareActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs once; later focus changes only reach super.
        if (firstIN) {

            if (activityName.equals("camera")) {

                filePath = intent.getStringExtra("photoPath");
                setActivityForCameraMode();
                skinSelectorRelativeLayout.setVisibility(View.VISIBLE);

            } else {

                // Gallery mode requires the photoUri extra to be present.
                photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
                setActivityForGalleryMode();
                skinSelectorRelativeLayout.setVisibility(View.VISIBLE);

            }
            firstIN = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void setActivityForCameraMode() {

        // If the extra is missing, path is used, and path is set only after a successful load
        // below.
        if (filePath == null)
            filePath = path;

        // A null bitmap means the file could not be read, so the screen closes.
        Bitmap photoBitmap = loadPhotoFromFile(filePath);

        if (photoBitmap == null) {
            finish();
            return;
        }

        path = filePath;

        photographyImageView.setScaleType(ScaleType.MATRIX);
        photographyImageView.setImageBitmap(photoBitmap);
        matrix = new Matrix();


        // The photo is centred only when it fits: a 800x600 bitmap on a 1080x1920 display moves by
        // (140, 660). Larger bitmaps stay at the origin.
        if (photoBitmap.getWidth() <= display.getWidth() && photoBitmap.getHeight() <= display.getHeight()) {

            matrix.postTranslate((display.getWidth() - photoBitmap.getWidth()) / 2,
                    (display.getHeight() - photoBitmap.getHeight()) / 2);
        }

        photographyImageView.setImageMatrix(matrix);
        photographyImageView.setOnTouchListener(new OnImageTouchListener());
        photographyImageView.requestFocus();
        addOverlaySkin(currentIdSkin);
    }

    private void setActivityForGalleryMode() {

        photoSkin = loadPhotoFromUri(photoUri);

        // A file that cannot be decoded closes the screen, as in camera mode.
        if (photoSkin == null) {
            finish();
            return;
        }
        photographyImageView.setScaleType(ScaleType.MATRIX);
        photographyImageView.setImageBitmap(photoSkin);
        matrix = new Matrix();
        // The photo was scaled to fit the display, so one offset is about zero; for example, a
        // 1080x810 photo on 1080x1920 moves by (0, 555).
        matrix.postTranslate((display.getWidth() - photoSkin.getWidth()) / 2,
                (display.getHeight() - photoSkin.getHeight()) / 2);
        photographyImageView.setImageMatrix(matrix);
        photographyImageView.setOnTouchListener(new OnImageTouchListener());

        addOverlaySkin(currentIdSkin);

    }

    private void addOverlaySkin(int currentId) {

        // Removes the previous overlay so that only one overlay sits above the photo.
        imageSkinRelLayout.removeView(skinDrawOnTopView);

        // onStop may have recycled this bitmap, so the stale reference is dropped.
        if (photoSkin != null && photoSkin.isRecycled())
            photoSkin = null;

        int drawableResourceId = this.getResources().getIdentifier("skin" + String.valueOf(currentId), "drawable",
                this.getPackageName());


        // getIdentifier returns 0 when no drawable has that name, so the "skinN_locked" variant is
        // tried next.
        if (drawableResourceId == 0) {

            drawableResourceId = this.getResources().getIdentifier("skin" + String.valueOf(currentId) + "_locked", "drawable",
                    this.getPackageName());

        }

        // In gallery mode this drops the field's reference to the photo; the image view still
        // shows the photo.
        photoSkin = BitmapFactory.decodeResource(getResources(), drawableResourceId);
        skinDrawOnTopView = new DrawOnTopPhotoView(getApplicationContext(), photoSkin);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        skinDrawOnTopView.setLayoutParams(params);
        imageSkinRelLayout.addView(skinDrawOnTopView);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.NextImageView:
                // Changing the skin clears the saved state, so the next stop may discard again.
                if (photoSaved)
                    photoSaved = false;
                file = null;
                displayNextSkin();
                break;

            case R.id.PrevImageView:
                if (photoSaved)
                    photoSaved = false;
                file = null;
                displayPrevSkin();
                break;
        }

    }


    private void displayPrevSkin() {

        // Wraps around: with five skins, 1 becomes 5. A value below 1 is left as it is and nothing
        // is redrawn.
        if (currentIdSkin < 1)
            return;
        else if (currentIdSkin == 1)
            currentIdSkin = NumOfSkins;
        else
            currentIdSkin--;

        addOverlaySkin(currentIdSkin);

    }

    private void displayNextSkin() {

        // Wraps around: the last skin becomes 1. A value above NumOfSkins is ignored.
        if (currentIdSkin > NumOfSkins)
            return;
        else if (currentIdSkin == NumOfSkins)
            currentIdSkin = 1;
        else
            currentIdSkin++;

        addOverlaySkin(currentIdSkin);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected Bitmap getShareBitmap() {
        // Captures the layout that holds the photo and its overlay. onResume turns the cache off
        // again, so later captures are redrawn.
        imageSkinRelLayout.setDrawingCacheEnabled(true);
        return imageSkinRelLayout.getDrawingCache();
    }

    public Bitmap loadPhotoFromFile(String filePath) {

        Bitmap bitmap = null;

        try {

            File imageFile = new File(filePath);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // decodeFile returns null rather than throwing when it cannot decode; the catch
            // handles other exceptions, such as a null path in the File constructor, and null is
            // returned.
            bmOptions.inPreferredConfig = Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);

        } catch (Exception e) {
            Log.e("loadPhotoFromFile", "Error while loading photo..." + e.toString());
        }

        return bitmap;

    }

    private Bitmap loadPhotoFromUri(Uri photoUri) {

        Bitmap bitmap ;

        Display dis = getWindowManager().getDefaultDisplay();

        int width = dis.getWidth();
        int height = dis.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        options.inJustDecodeBounds = false;
        // Decodes at full size from the URI's path component and returns null if decoding fails.
        bitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);
        if (bitmap == null)
            return null;

        // Rotation from EXIF is applied before scaling, so the fit below uses the rotated size.
        bitmap = ExifUtil.rotateBitmap(photoUri.getPath(), bitmap);

        float widthScale = (float) width / bitmap.getWidth();
        float heightScale = (float) height / bitmap.getHeight();
        // The smaller ratio makes the whole photo fit. For a 4000x3000 photo on 1080x1920, the
        // ratios are 0.27 and 0.64, so the result is 1080x810. Small photos are scaled up.
        float scaleFactor = Math.min(widthScale, heightScale);

        return scaleImage(bitmap, scaleFactor);

    }

    private Bitmap scaleImage(Bitmap bitmap, float scaleFactor) {

        Bitmap resizedCloneBitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        // Uses a filtered copy; createBitmap may return the same bitmap when the scale is 1.
        resizedCloneBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (bitmap != resizedCloneBitmap) {
            bitmap = resizedCloneBitmap;
        }
        return bitmap;

    }

    public void discardPhoto() {

        // Only files from camera mode are deleted, and only when write permission has been
        // granted; otherwise nothing happens.
        if (activityName.equals("camera")) {

            if (filePath != null) {

                File file = new File(filePath);
                if (file.exists()) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        try {
                            // The media store row is removed before the file itself.
                            deleteFileFromMediaStore(file);
                        } catch (SecurityException e) {
                            // A media provider may refuse, rather than answer 0, when it holds no
                            // row for the file; the file itself is still deleted.
                            Log.w("discardPhoto", e.toString());
                        }
                        file.delete();

                    }

                }

            }
        }

    }

    public void deleteFileFromMediaStore(File file) {

        String canonicalPath;
        try {
            // The canonical path is tried first; the absolute path is used if resolving fails.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri;

        // API levels above 10 use the Files table; older ones use the Images table.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            uri = MediaStore.Files.getContentUri("external");
        else
            uri = MediaStore.Images.Media.getContentUri("external");
        int result = getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // If no row matched the canonical path, the delete is tried again with the absolute path
        // when the two differ, for example under a symlinked directory.
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void exitWithoutSaving() {
        discardPhoto();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleanup happens only when the activity is finishing unsaved. photoSaved is cleared on
        // every stop.
        if (isFinishing() && !photoSaved) {
            if (!saveFromCamera) {
                discardPhoto();
            }
            if (photoSkin != null) {
                photoSkin.recycle();
                photoSkin = null;
            }
            Log.d("ON STOP", "Cleaning...");
        }
        photoSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        intent = getIntent();
        // onResume runs before the first focus event, so an overlay is added here first. The load
        // then replaces it, because addOverlaySkin removes the old one.
        filePath = intent.getStringExtra("photoPath");

        try {
            // A missing extra is ignored here, and photoUri keeps its previous value.
            photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
        } catch (Exception e) {
        }

        // The screen closes when neither a file path nor a URI is known.
        if (filePath == null && photoUri == null)
            finish();
        else {

            imageSkinRelLayout.setDrawingCacheEnabled(false);
            addOverlaySkin(currentIdSkin);
            skinSelectedFromGallery = false;
        }

        // AdsHelper may not exist; if it does, this activity receives its callbacks and requests a
        // banner.
        if (AdsHelper.getInstance() != null) {

            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);

        }
    }


    @Override
    public void onBackPressed() {

        // Back clears both flags, discards the photo unless saveFromCamera is set, and finishes. A
        // second discard in onStop finds no file to delete.
        discarded = false;
        photoSaved = false;

        if (!saveFromCamera) {
            exitWithoutSaving();
        }

        finish();

    }

    public void listRaw(String prefix) {

        // Reflects over R.drawable and keeps each field whose name has the prefix, resolving its
        // id by name.
        Field[] ID_Fields = R.drawable.class.getFields();
        resources = new ArrayList<>();
        names = new ArrayList<>();
        for (Field f : ID_Fields) {

            if (f.getName().startsWith(prefix)) {

                int resId = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
                names.add(f.getName());
                resources.add(resId);

            }
        }

    }

    @Override
    public void onBannerLoaded(AdView banner) {
        // The banner is shown once it loads.
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView) {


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
        // Requests a new banner after the current one is clicked.
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeFailedToLoad() {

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
