/*
 * Shows a full-screen portrait camera preview with a selectable skin bitmap drawn over it, plus a
 * button layer for capturing, switching cameras and stepping through skins. onCreate calls init,
 * which counts the drawables whose names start with "skin", decodes the current skin and inflates
 * the overlay controls; onCreate then stacks the preview, an empty layout and the skin view inside
 * MainRelLay and adds the buttons above them. The camera is opened in onResume and released in
 * onPause. A capture passes a storage-permission check before CameraPreview takes the picture, and
 * onPhotoSaved opens PhotoShowActivity. The preview, skin number and camera id sit in static
 * fields, so they outlive one instance; onPause resets the skin and camera only when the activity
 * is finishing.
 */
package com.cyririx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyririx.customComponents.CameraPreview;
import com.cyririx.customComponents.DrawOnTopView;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CameraActivity extends Activity implements View.OnClickListener, PhotoHandler.PhotoSavedListener,
        AdsHelper.AdsHelperListener {

    public static RelativeLayout MainRelLay;
    public static CameraPreview cameraPreview;
    /**
     * Sent to PhotoShowActivity as the "photoPath" extra; this class only reads it and never
     * assigns it.
     */
    public static String photoPath;
    /**
     * 0 selects the back-camera branch in swapCamera and cameraResume; any other value selects the
     * front-camera branch.
     */
    public static int currentCameraId = 0;
    /**
     * Count of drawables whose names start with "skin", set in init; it is the wrap-around bound
     * for displayNext and displayPrev.
     */
    public static int NumOfSkins;
    public static ProgressDialog pDialog;
    public static RelativeLayout cameraPreviewLayout;
    /**
     * Set by onPause: true when the activity is only being paused, false when it is finishing;
     * cameraResume rebuilds the camera and skin only while it is true.
     */
    public static boolean skinSelectedFromGallery = false;
    public static boolean inPreview;
    /**
     * While true, the capture button is ignored; it is set after takePicture and cleared by
     * permission results, activity results and a successful camera reopen.
     */
    public static boolean lockedClick;
    public static int bannerHeight;

    /**
     * Also used as the request code for the app-settings screen in both denial dialogs, so
     * onActivityResult sees this value after either of them.
     */
    final static int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    final static int REQUEST_CAMERA_CODE = 103;

    /**
     * 1-based skin number; the drawable is resolved by the name "skin" + number, with a "_locked"
     * suffix as fallback.
     */
    static int currentIdSkin = 1;
    static DrawOnTopView skinDrawOnTopView;
    public static Display display;
    public static float scaleFactorX = 1.0f;
    public static float scaleFactorY = 1.0f;
    static int width;
    static int height;
    /**
     * Starts as the display density and is enlarged in onCreate on large screens.
     */
    static float Scale;
    /**
     * Bitmap of the skin currently shown; onStop recycles it when the activity finishes.
     */
    Bitmap bitmap;
    private ImageView prevImageView;
    private ImageView nextImageView;
    private ImageView swapCameraImageView;
    LayoutInflater inflater = null;

    /**
     * Parallel lists filled by listRaw; only their size is used here, since skins are resolved by
     * name rather than by list position.
     */
    public ArrayList<String> names;
    public ArrayList<Integer> resources;

    ImageView captureImageView;

    LinearLayout buttonsLayer;
    RelativeLayout adView;

    /**
     * Assigned before init runs, so CameraPreview receives this instance rather than null.
     */
    public CameraActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Locking to portrait keeps the width and height read below valid for the whole session.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        lockedClick = false;

        Scale = getResources().getDisplayMetrics().density;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        // Must run before the views are built below, because it creates cameraPreview, bitmap and
        // buttonsLayer.
        init();

        // Screen diagonal in inches, from pixels over dpi: 1080x1920 at 420 dpi gives about
        // 2203/420 ≈ 5.2, so Scale is unchanged; 1600x2560 at 320 dpi gives about 3019/320 ≈ 9.4,
        // so Scale doubles.
        double measuredDiagonal = Math.sqrt(dm.widthPixels * dm.widthPixels
                + dm.heightPixels * dm.heightPixels)
                / dm.densityDpi;

        // tabletko dla ramek
        if (measuredDiagonal > 9)
            Scale = Scale * 2;
        else if (measuredDiagonal > 6)
            Scale = (float) (Scale * 1.5);

        MainRelLay = new RelativeLayout(this);
        MainRelLay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Taps on the root reach onClick, which acts only when the view id matches one of the four
        // controls.
        MainRelLay.setOnClickListener(this);

        skinDrawOnTopView = new DrawOnTopView(this, bitmap);
        cameraPreviewLayout = new RelativeLayout(this);
        cameraPreviewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Children added later draw on top, so the order is preview at the bottom, then the empty
        // overlay layout, then the skin view.
        cameraPreviewLayout.addView(cameraPreview);

        RelativeLayout overlayer = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        overlayer.setLayoutParams(params);

        cameraPreviewLayout.addView(overlayer);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        skinDrawOnTopView.setLayoutParams(params1);
        cameraPreviewLayout.addView(skinDrawOnTopView);

        MainRelLay.addView(cameraPreviewLayout);
        // Replaces params1 with fresh WRAP_CONTENT params carrying no rules.
        skinDrawOnTopView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        setContentView(MainRelLay);

        ViewGroup.LayoutParams buttonsParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Added as a second content view over MainRelLay, so the inflated controls sit above the
        // preview and the skin.
        addContentView(buttonsLayer, buttonsParams);

    }

    /**
     * Height of the on-screen navigation bar, found as real minus usable display height: real 1920
     * and usable 1794 give 126, and equal heights give 0.
     */
    @SuppressLint("NewApi")
    private int getSoftbuttonsbarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Each focus change resets the skin view to plain WRAP_CONTENT params, which drops the
        // CENTER_HORIZONTAL rule that displayNext adds.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        skinDrawOnTopView.setLayoutParams(params);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Uses reflection over the public fields of R.drawable and resolves each matching name back to
     * its id with getIdentifier. Every name with the prefix counts, so a drawable named, say,
     * "skin_frame" would also raise the total.
     */
    public void listRaw(String fieldName) {

        Class<R.drawable> res = R.drawable.class;
        Field[] fields = res.getFields();

        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();

        for (Field f : fields) {
            // Collect every drawable whose name starts with the given prefix
            if (f.getName().startsWith(fieldName)) {
                int resourceId = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
                names.add(f.getName());
                resources.add(resourceId);

            }
        }
    }

    private void init() {

        // Recounts the skins on every creation, so adding a drawable named skinN is enough to
        // extend the cycle.
        listRaw("skin");
        NumOfSkins = resources.size();
        // The unlocked "skinN" drawable is preferred; "skinN_locked" is used only when the first
        // lookup returns 0.
        int skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName());
        if (skinResId == 0) {
            skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin) + "_locked", "drawable", getPackageName());
        }
        bitmap = BitmapFactory.decodeResource(getResources(), skinResId);

        // Only constructs the preview view; the camera is opened later in onResume after the
        // camera permission is confirmed.
        cameraPreview = new CameraPreview(this, activity);
        buttonsLayer = new LinearLayout(this);
        inflater = LayoutInflater.from(getBaseContext());
        View v = inflater.inflate(R.layout.overlay_skin, null);
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        buttonsLayer.addView(v, layoutParamsControl);

        nextImageView = v.findViewById(R.id.NextImageView);
        nextImageView.setOnClickListener(this);

        prevImageView = v.findViewById(R.id.PrevImageView);
        prevImageView.setOnClickListener(this);

        swapCameraImageView = v.findViewById(R.id.swapCameraImageView);
        swapCameraImageView.setOnClickListener(this);

        // One camera leaves nothing to swap to, so the swap control is hidden; with none the
        // activity finishes, though the rest of init and onCreate still run.
        if (Camera.getNumberOfCameras() == 1) {
            swapCameraImageView.setVisibility(View.INVISIBLE);
        } else if (Camera.getNumberOfCameras() == 0) {
            finish();
        }

        // The banner container; displayNext positions the swap button below it.
        adView = v.findViewById(R.id.banner_holder);

        captureImageView = v.findViewById(R.id.captureButton);
        captureImageView.setOnClickListener(this);

    }

    /**
     * Reopens the camera when onPause has released it, for example while a permission dialog
     * covered the activity, before asking CameraPreview to take the picture.
     */
    private void onTakePictureClicked() {
        pDialog = new ProgressDialog(this);
        if (cameraPreview.camera == null) {
            if (safeCameraOpen(currentCameraId)) {
                cameraPreview.startPreview();
                lockedClick = false;
                cameraResume();
            }
        }

        cameraPreview.takePicture();

        // Blocks further captures until a permission or activity result, or a camera reopen,
        // clears the flag.
        lockedClick = true;
        // Records the skin in the shared Constants so the next screen knows which skin was on when
        // the photo was taken.
        Constants.getInstance().currSkin = currentIdSkin;
    }

    public void onClick(View view) {

        if (view.getId() == R.id.captureButton) {

            // Repeated taps while a capture is pending are dropped here.
            if (!lockedClick) {
                checkPermissionAndRun();
            }

        } else if (view.getId() == swapCameraImageView.getId()) {

            swapCamera();
        } else if (view.getId() == nextImageView.getId()) {

            displayNext();
        } else if (view.getId() == prevImageView.getId()) {

            displayPrev();
        }
    }

    public void checkPermissionAndRun() {

        /***
         * Checks storage permission and then takes the picture
         */

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives in onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE_CODE.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            onTakePictureClicked();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String permissions[],
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array leaves lockedClick unchanged; a capture started here keeps it set.
        if (grantResults.length > 0) {
            lockedClick = false;
            // Only the first result is inspected because each request in this class asks for a
            // single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // A grant for storage goes straight to the capture; a camera grant takes no
                    // action here.
                    onTakePictureClicked();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // The rationale is true after a plain refusal, so the dialog offers to ask
                    // again; it is false after "don't ask again", so the else branch sends the
                    // user to the app's settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_save));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CameraActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_save_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", CameraActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                // On return from settings, onActivityResult rechecks the storage
                                // permission and takes the picture if it is now granted.
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                } else if (requestCode == REQUEST_CAMERA_CODE) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_camera));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CameraActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_camera_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", CameraActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                // Uses the storage request code, so on return onActivityResult
                                // also retries the capture if storage is granted.
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling ends the activity, since the preview cannot run
                                // without the camera; onResume would finish it anyway.
                                finish();
                            }
                        });
                        builder.show();
                    }
                }


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result unlocks the capture button.
        lockedClick = false;

        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onTakePictureClicked();
            }
        }

        // Checked for every request code: losing the camera permission while in settings ends the
        // activity.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    private void displayNext() {

        // The old skin view is removed first so only one overlay stays in the layout.
        cameraPreviewLayout.removeView(skinDrawOnTopView);
        // Steps forward with wrap-around: with 5 skins, 2 becomes 3 and 5 becomes 1. If
        // currentIdSkin is above NumOfSkins, the old view is removed and nothing replaces it.
        if (currentIdSkin <= NumOfSkins) {

            if (currentIdSkin == NumOfSkins) {
                currentIdSkin = 1;
            } else {
                currentIdSkin += 1;
            }

            int skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName());
            if (skinResId == 0) {
                skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin) + "_locked", "drawable", getPackageName());
            }

            bitmap = BitmapFactory.decodeResource(getResources(), skinResId);

            // A new DrawOnTopView is built for each skin rather than giving the old one a new
            // bitmap.
            skinDrawOnTopView = new DrawOnTopView(this, bitmap);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            skinDrawOnTopView.setLayoutParams(params1);
            cameraPreviewLayout.addView(skinDrawOnTopView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Also places the swap button below the banner and against the right edge; only
            // displayNext does this.
            params.addRule(RelativeLayout.BELOW, adView.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            swapCameraImageView.setLayoutParams(params);
        }
    }

    private void displayPrev() {

        cameraPreviewLayout.removeView(skinDrawOnTopView);
        // Steps backward with wrap-around: with 5 skins, 3 becomes 2 and 1 becomes 5. Unlike
        // displayNext, it adds no centering rule.
        if (currentIdSkin >= 1) {

            if (currentIdSkin == 1) {
                currentIdSkin = NumOfSkins;
            } else {
                currentIdSkin -= 1;
            }

            int skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName());
            if (skinResId == 0) {
                skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin) + "_locked", "drawable", getPackageName());
            }

            bitmap = BitmapFactory.decodeResource(getResources(), skinResId);

            skinDrawOnTopView = new DrawOnTopView(this, bitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            skinDrawOnTopView.setLayoutParams(params);
            cameraPreviewLayout.addView(skinDrawOnTopView);

        }
    }

    void openPicturePreview() {

        Intent picturePreviewIntent = new Intent(this, PhotoShowActivity.class);
        picturePreviewIntent.putExtra("photoPath", photoPath);
        // The "activity" extra tells PhotoShowActivity that the photo came from this camera
        // screen.
        picturePreviewIntent.putExtra("activity", "camera");
        Constants.getInstance().currSkin = currentIdSkin;
        startActivity(picturePreviewIntent);
    }

    /**
     * Releases the current camera before opening the other one, because an open camera must be
     * released before it can be opened again. The id toggles between 0 and the first front-facing
     * id.
     */
    private void swapCamera() {

        if (cameraPreview.camera != null) {
            System.out.println("flipcamera");
            cameraPreview.camera.stopPreview();
            cameraPreview.camera.release();

        }

        if (currentCameraId == 0) {
            // switch to the front-facing camera
            currentCameraId = findFrontFacingCamera();

            cameraPreview.camera = Camera.open(currentCameraId);
            // Preview is stopped before CameraPreview applies the parameters for the chosen side,
            // then restarted.
            cameraPreview.camera.stopPreview();

            cameraPreview.setFrontCameraParams();

            cameraPreview.camera.startPreview();

        } else {

            currentCameraId = 0;
            cameraPreview.camera = Camera.open(currentCameraId);
            cameraPreview.camera.stopPreview();

            cameraPreview.setBackCameraParams();
            cameraPreview.camera.startPreview();

        }

        // Only written here; this class never reads it.
        inPreview = true;

    }

    /**
     * Returns the lowest index whose facing is front, or -1 when there is none; with camera 0
     * facing back and camera 1 facing front it returns 1.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                Log.d("findFrontCamera", "Camera found");
                break;
            }
        }

        return cameraId;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A finishing activity resets the skin to 1 and the camera to the back one, so the next
        // launch starts fresh; a plain pause sets the flag so cameraResume restores the chosen
        // camera and skin on return.
        if (isFinishing()) {
            skinSelectedFromGallery = false;

            currentCameraId = 0;
            currentIdSkin = 1;
        } else {
            skinSelectedFromGallery = true;
        }
        // The camera is always released on pause so it is free while the activity is in the
        // background.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for banner callbacks and requests a banner each time the activity comes to the
        // front.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().setAdsHelperListener(this);
            AdsHelper.getInstance().initBanner(this);
        }

        // Without the camera permission the activity finishes rather than showing an empty
        // preview.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (cameraPreview.camera == null) {
                if (safeCameraOpen(currentCameraId)) {
                    cameraPreview.startPreview();
                    lockedClick = false;
                    cameraResume();

                } else {
                    Toast.makeText(this, getString(R.string.failedToOpenCamera),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Releases any held camera first, then opens the requested id; any exception from Camera.open
     * is logged and reported as false instead of crashing onResume or the capture.
     */
    private boolean safeCameraOpen(int id) {
        boolean qOpened = false;

        try {
            releaseCamera();
            cameraPreview.camera = Camera.open(id);
            qOpened = (cameraPreview.camera != null);
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), getString(R.string.failedToOpenCamera));
            e.printStackTrace();
        }
        return qOpened;
    }

    private void releaseCamera() {
        if (cameraPreview.camera != null) {

            cameraPreview.camera.release();
            // Nulling the field lets the null checks in onResume and onTakePictureClicked know a
            // reopen is needed.
            cameraPreview.camera = null;
        }
    }

    /**
     * Runs only after a plain pause: it replaces the camera just opened with one set up for the
     * remembered side, then rebuilds the skin overlay from currentIdSkin.
     */
    private void cameraResume() {

        if (skinSelectedFromGallery) {
            if (cameraPreview.camera != null) {
                cameraPreview.camera.stopPreview();
                cameraPreview.camera.release();
            }

            if (currentCameraId == 0) {
                // get back camera and set params
                currentCameraId = 0;
                cameraPreview.camera = Camera.open(currentCameraId);
                cameraPreview.camera.stopPreview();
                cameraPreview.setBackCameraParams();
                cameraPreview.camera.startPreview();
            } else {
                // get front camera and set params
                // get the first (smallest) front camera id
                currentCameraId = findFrontFacingCamera();

                cameraPreview.camera = Camera.open(currentCameraId);
                cameraPreview.camera.stopPreview();
                cameraPreview.setFrontCameraParams();
                cameraPreview.camera.startPreview();
            }
            // The skin view is rebuilt the same way as in displayPrev, with plain WRAP_CONTENT
            // params.
            cameraPreviewLayout.removeView(skinDrawOnTopView);
            int skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName());
            if (skinResId == 0) {
                skinResId = getResources().getIdentifier("skin" + String.valueOf(currentIdSkin) + "_locked", "drawable", getPackageName());
            }

            bitmap = BitmapFactory.decodeResource(getResources(), skinResId);

            skinDrawOnTopView = new DrawOnTopView(this, bitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            skinDrawOnTopView.setLayoutParams(params);
            cameraPreviewLayout.addView(skinDrawOnTopView);
        }
    }

    /**
     * PhotoHandler.PhotoSavedListener callback, so the preview screen opens once the photo is
     * saved.
     */
    public void onPhotoSaved() {
        openPicturePreview();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isFinishing()) {
            // The view is removed before its bitmap is recycled, so it can no longer draw the
            // recycled bitmap.
            cameraPreviewLayout.removeView(skinDrawOnTopView);
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        // Shows the AdView passed in by AdsHelper; the parameter hides the adView field.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        // A click requests a fresh banner through AdsHelper.
        AdsHelper.getInstance().initBanner(this);
    }

    /**
     * This and the interstitial, rewarded-video, native-ad and splash callbacks below are required
     * by AdsHelperListener but do nothing on this screen.
     */
    @Override
    public void onInterstitialLoaded(String s) {

    }

    @Override
    public void onInterstitialFailed(String s) {

    }

    @Override
    public void onInterstitialClosed(String s) {

    }

    @Override
    public void onRewardVideoLoaded(String s) {

    }

    @Override
    public void onRewardVideoCompleted(String s) {

    }

    @Override
    public void onRewardVideoClosed(String s) {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeFailedToLoad() {

    }

    @Override
    public void onRewardVideoAmount(String adType, int vidAmount) {

    }

    /**
     * Last AdsHelperListener callback; the camera screen has no splash to react to.
     */
    @Override
    public void onLoadingSplashClose() {

    }

}
