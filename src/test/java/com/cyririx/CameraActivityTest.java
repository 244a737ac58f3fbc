/*
 * Drives CameraActivity under Robolectric on a device faked with two cameras and the camera
 * permission granted. Opening shows the back camera's preview under the first skin, and the skin
 * arrows and the swap button change what is shown. The capture button's photo is followed to the
 * intent that opens PhotoShowActivity. Two shadows replace the camera: PictureCamera counts shots
 * and posts a stored JPEG to the picture callback, and BusyCamera fails every open. Storage is not
 * granted in setUp, so tests that save a photo grant it first, and the others check what happens
 * while it is missing.
 */
package com.cyririx;

import static com.cyririx.TestDevice.SKIN1;
import static com.cyririx.TestDevice.SKIN2;
import static com.cyririx.TestDevice.SKIN3;
import static com.cyririx.TestDevice.centre;
import static com.cyririx.TestDevice.drawn;
import static com.cyririx.TestDevice.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A camera whose shutter hands the JPEG callback a real picture, posted to the main looper
     * as a real camera does.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static and shared by every test, so each capture sets it first; otherwise an earlier
         * test's picture would be delivered.
         */
        static byte[] picture;
        /**
         * Counts across tests, so a test that checks it resets it to zero.
         */
        static int taken;
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            taken++;
            // The callback is posted rather than called, so it runs only when the test idles the
            // main looper, as photoScreen does.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
        }
    }

    /**
     * A camera that another app holds.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            // Every open fails, as when another app holds the camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() {
        // Two cameras make the swap button visible; swapIsHiddenWithOneCamera replaces this with
        // one.
        TestDevice.addCameras(2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private CameraActivity open() {
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private void tap(CameraActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void previewOfTheBackCameraWithTheFirstSkinOverIt() {
        CameraActivity activity = open();

        // Id 0 is the back camera the screen starts with.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        assertEquals(CameraActivity.cameraPreviewLayout, CameraActivity.skinDrawOnTopView.getParent());
        // The overlay sits in the preview's layout, and its centre pixel identifies the first
        // skin.
        assertEquals(SKIN1, centre(drawn(CameraActivity.skinDrawOnTopView)));
    }

    @Test
    public void withoutCameraPermissionTheScreenCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        // Without the camera permission the activity is already finishing when setup returns.
        assertTrue(open().isFinishing());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatFailsToOpenIsReported() {
        CameraActivity activity = open();

        assertEquals(activity.getString(R.string.failedToOpenCamera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPrevCycleTheSkinsBothWays() {
        CameraActivity activity = open();

        // Next goes from skin 1 to 2, then 3, and wraps to 1; Prev from 1 wraps to 3.
        int[] afterNext = {SKIN2, SKIN3, SKIN1};
        for (int skin : afterNext) {
            tap(activity, R.id.NextImageView);
            assertEquals(skin, centre(drawn(CameraActivity.skinDrawOnTopView)));
        }
        tap(activity, R.id.PrevImageView);
        assertEquals(SKIN3, centre(drawn(CameraActivity.skinDrawOnTopView)));
        // The old skins were taken away: the preview, the empty overlayer and one skin are left.
        assertEquals(3, CameraActivity.cameraPreviewLayout.getChildCount());
    }

    @Test
    public void swapOpensTheFrontCameraThenTheBackOne() {
        CameraActivity activity = open();

        tap(activity, R.id.swapCameraImageView);
        // The swap reopens the camera with id 1 and the preview keeps running; a second swap
        // returns to id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        tap(activity, R.id.swapCameraImageView);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void swapIsHiddenWithOneCamera() {
        // Replaces setUp's two cameras with one before the screen opens.
        TestDevice.addCameras(1);

        assertEquals(View.INVISIBLE, open().findViewById(R.id.swapCameraImageView).getVisibility());
    }

    /**
     * Takes a photo of the landscape quadrants picture and returns the photo screen's intent.
     */
    private Intent capture(CameraActivity activity) throws InterruptedException {
        // A 640×480 landscape JPEG, the shape the shadow camera hands to the callback.
        PictureCamera.picture = TestDevice.jpeg(TestDevice.quadrants(640, 480));
        tap(activity, R.id.captureButton);
        return photoScreen(activity);
    }

    private Intent photoScreen(CameraActivity activity) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each round runs what is posted to the main
        // looper, including the JPEG callback, then sleeps in real time so that work done outside
        // that looper can finish.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null)
                return started;
            Thread.sleep(50);
        }
        throw new AssertionError("the photo screen did not open");
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void takenPhotoIsSavedUprightAtThePreviewSizeAndShown() throws Exception {
        // Storage is granted so that the capture saves at once instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = open();

        Intent photoScreen = capture(activity);

        assertEquals(PhotoShowActivity.class.getName(), photoScreen.getComponent().getClassName());
        assertEquals("camera", photoScreen.getStringExtra("activity"));
        File photo = new File(photoScreen.getStringExtra("photoPath"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        assertEquals(folder, photo.getParentFile());
        // The file sits in the app-named folder under Pictures and is named Picture_ followed by
        // 14 digits and .jpg.
        assertTrue(photo.getName().matches("Picture_\\d{14}\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The saved photo is portrait at the preview's size: its width is the preview's short side
        // and its height the long side.
        assertEquals(Math.min(CameraActivity.cameraPreview.getWidth(), CameraActivity.cameraPreview.getHeight()), saved.getWidth());
        assertEquals(Math.max(CameraActivity.cameraPreview.getWidth(), CameraActivity.cameraPreview.getHeight()), saved.getHeight());
        // Turned a quarter clockwise: the picture's left side is now at the top.
        int w = saved.getWidth(), h = saved.getHeight();
        // Colours are compared with near rather than exactly, because the picture went through
        // JPEG compression twice.
        assertTrue(near(Color.BLUE, saved.getPixel(w / 4, h / 4)));
        assertTrue(near(Color.RED, saved.getPixel(3 * w / 4, h / 4)));
        assertTrue(near(Color.GREEN, saved.getPixel(3 * w / 4, 3 * h / 4)));
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void photoOfTheFrontCameraIsMirrored() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = open();
        // The swap puts the front camera, id 1, in use before the shot.
        tap(activity, R.id.swapCameraImageView);

        Bitmap saved = BitmapFactory.decodeFile(capture(activity).getStringExtra("photoPath"));

        int w = saved.getWidth(), h = saved.getHeight();
        // Compared with the back camera's photo, top and bottom are swapped. There blue is
        // top-left, red top-right and green bottom-right; here yellow, green and red take those
        // places.
        assertTrue(near(Color.YELLOW, saved.getPixel(w / 4, h / 4)));
        assertTrue(near(Color.GREEN, saved.getPixel(3 * w / 4, h / 4)));
        assertTrue(near(Color.RED, saved.getPixel(3 * w / 4, 3 * h / 4)));
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void aPictureThatCannotBeDecodedLeavesTheCameraReadyForTheNext() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity activity = open();
        // Bytes that are not a JPEG, so decoding this shot fails.
        PictureCamera.picture = "not a picture".getBytes();

        tap(activity, R.id.captureButton);
        // Waits up to about 10 seconds for the progress dialog to be cleared.
        for (int i = 0; i < 200 && CameraActivity.pDialog != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(CameraActivity.pDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the failure no photo screen was started, and a real picture taken next still
        // reaches PhotoShowActivity.
        assertEquals(PhotoShowActivity.class.getName(), capture(activity).getComponent().getClassName());
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void aCaptureStartedWhenStorageIsGrantedIgnoresAnotherTap() throws Exception {
        CameraActivity activity = open();
        PictureCamera.picture = TestDevice.jpeg(TestDevice.quadrants(640, 480));
        // Reset, since the count is static and earlier tests also took pictures.
        PictureCamera.taken = 0;

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the storage grant as the system would after the capture button's request.
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        tap(activity, R.id.captureButton);

        // The grant and the later tap together take only one picture.
        assertEquals(1, PictureCamera.taken);
        // Runs the posted callback so the capture finishes inside this test.
        photoScreen(activity);
    }

    @Test
    public void deniedStorageShowsTheRationaleOrTheSettingsDialog() {
        CameraActivity activity = open();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        tap(activity, R.id.captureButton);
        // With storage missing, the capture button requests WRITE_EXTERNAL_STORAGE.
        assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        // A denial while a rationale is still to be shown brings up the explaining dialog.
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_EXTERNAL_STORAGE_CODE, storage, denied);
        assertEquals(activity.getString(R.string.permission_storage_save),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        // A denial with no rationale left brings up the dialog that points to the settings.
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_EXTERNAL_STORAGE_CODE, storage, denied);
        assertEquals(activity.getString(R.string.permission_storage_save_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
