/*
 * Starts the activity that the package manager gives as the launcher, taps its camera and gallery
 * buttons, and answers each permission request the way the system's dialog would. tap() returns
 * the intent started after the answer, or null when none was; launch() builds whatever activity
 * that intent names. addCameras resets CameraActivity's static choices before each test, so
 * neither test depends on the other's run.
 */
package com.cyririx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The start, as a user runs it: the launcher that the manifest declares opens the camera and the
 * gallery from its buttons once their permissions are granted. The README's start command runs
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Grants made on this application are what the activities see when they check a permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addBackAndFrontCameras() {
        TestDevice.addCameras(2);
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        // Throws if the intent or its component is null, and asSubclass throws if the named class
        // is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the screen up to resumed, which the isResumed checks rely on.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Taps the button and answers the permission request that it makes.
     */
    private Intent tap(Activity main, int buttonId, int answer) {
        main.findViewById(buttonId).performClick();
        // If the tap asked for no permission this is null and the lines below throw.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request opens the system's permission screen; the answer comes back below.
        shadowOf(main).getNextStartedActivity();
        // Granting only on a yes keeps later permission checks in step with the results passed in.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer; two refused permissions give {-1, -1}.
        Arrays.fill(results, answer);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void launcherOpensCameraAndGalleryOncePermissionsAreGranted() throws Exception {
        Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        Activity camera = launch(tap(main, R.id.cameraButton, PackageManager.PERMISSION_GRANTED));
        assertTrue(camera instanceof CameraActivity);
        assertTrue(camera.isResumed());
        assertTrue(camera.findViewById(R.id.captureButton).isShown());
        // The shadow reports previewing only after startPreview() was called on the camera held by
        // this static field.
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());

        Activity gallery = launch(tap(main, R.id.galleryButton, PackageManager.PERMISSION_GRANTED));
        assertTrue(gallery instanceof GalleryActivity);
        assertTrue(gallery.isResumed());
        assertTrue(gallery.findViewById(R.id.gridGallery).isShown());
    }

    @Test
    public void refusedPermissionOpensNoScreen() throws Exception {
        Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Both taps go to the same screen, one after the other, and neither may start anything.
        assertNull(tap(main, R.id.cameraButton, PackageManager.PERMISSION_DENIED));
        assertNull(tap(main, R.id.galleryButton, PackageManager.PERMISSION_DENIED));
    }
}
