/*
 * Starts the app's two screens behind their runtime permissions. A tap on the camera button asks
 * for CAMERA, and any other tap asks for both storage permissions. The screen opens at once if
 * every permission is already held. Otherwise the request code carries the choice through the
 * system dialog to onRequestPermissionsResult, which opens the same screen only when every result
 * is a grant.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The start screen: its Camera and Gallery buttons ask for the permissions their screen needs and
 * open it once they are granted.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The request codes also pick the screen: open() starts CameraActivity only for 1, and
     * GalleryActivity for any other code.
     */
    final static int REQUEST_CAMERA_CODE = 1;
    final static int REQUEST_GALLERY_CODE = 2;
    final static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    final static String[] GALLERY_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.cameraButton).setOnClickListener(this);
        findViewById(R.id.galleryButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the camera button, which here is the gallery button, takes the
        // gallery path.
        if (view.getId() == R.id.cameraButton)
            openWhenGranted(CAMERA_PERMISSIONS, REQUEST_CAMERA_CODE);
        else
            openWhenGranted(GALLERY_PERMISSIONS, REQUEST_GALLERY_CODE);
    }

    private void openWhenGranted(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole group, so the dialog may also
            // list permissions that are already granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        open(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request did not complete, so nothing opens and the user
        // can tap again.
        if (grantResults.length == 0)
            return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        open(requestCode);
    }

    private void open(int requestCode) {
        startActivity(new Intent(this, requestCode == REQUEST_CAMERA_CODE ? CameraActivity.class : GalleryActivity.class));
    }
}
