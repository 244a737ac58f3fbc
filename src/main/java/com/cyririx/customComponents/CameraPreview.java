package com.cyririx.customComponents;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoHandler;

import java.io.IOException;

/**
 * The surface that shows the camera preview. CameraActivity opens, swaps and releases the camera;
 * this view shows it and takes the picture.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * This is null until CameraActivity sets it. startPreview and the surface callbacks skip their
     * work while it is null, but takePicture and the param setters need it set.
     */
    public Camera camera;
    private final Context context;
    private final Activity activity;

    public CameraPreview(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        getHolder().addCallback(this);
    }

    /**
     * Shows the open camera's preview on this view's surface and starts it.
     */
    public void startPreview() {
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraPreview", "Can't show the preview", e);
        }
    }

    /**
     * The JPEG goes to a PhotoHandler, which saves it and opens the photo screen.
     */
    public void takePicture() {
        // The shutter and raw callbacks are null, so only the JPEG data is delivered.
        camera.takePicture(null, null, new PhotoHandler(context, activity));
    }

    public void setBackCameraParams() {
        // The back camera is taken as id 0.
        setCameraParams(0);
    }

    public void setFrontCameraParams() {
        // This uses whichever camera is current, which is not necessarily a front one.
        setCameraParams(CameraActivity.currentCameraId);
    }

    /**
     * Turns the preview upright for a portrait screen and picks the supported preview size whose
     * shape is nearest to this view's.
     */
    private void setCameraParams(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A front camera's preview is mirrored, so its angle is counted the other way. For
        // example, orientation 270 gives (360 - 270) % 360 = 90, and orientation 0 stays 0 because
        // of the % 360.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            camera.setDisplayOrientation((360 - info.orientation) % 360);
        else
            camera.setDisplayOrientation(info.orientation);

        Camera.Parameters parameters = camera.getParameters();
        // Preview sizes are landscape, so the view's long side is compared with their width.
        float viewRatio = (float) Math.max(getWidth(), getHeight()) / Math.max(1, Math.min(getWidth(), getHeight()));
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // For example, a 1080 x 1920 view has a ratio of about 1.78, so 1920 x 1080 beats 640
            // x 480 (1.33). The strict < keeps the first of equally close sizes.
            if (best == null || Math.abs((float) size.width / size.height - viewRatio)
                    < Math.abs((float) best.width / best.height - viewRatio))
                best = size;
        }
        // best is null only for an empty size list, and then the parameters are left unchanged.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null)
            return;
        // The preview is stopped while its parameters change for the new surface size.
        camera.stopPreview();
        setCameraParams(CameraActivity.currentCameraId);
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is only stopped here; the camera is not released.
        if (camera != null)
            camera.stopPreview();
    }
}
