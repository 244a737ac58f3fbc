package com.cyririx;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

/**
 * The device that Robolectric plays in the tests.
 */
class TestDevice {

    /**
     * A back camera 0 and, with two, a front camera 1.
     */
    static void addCameras(int count) {
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }
}
