/*
 * Opens PhotoShowActivity with the extras the camera and gallery screens send, and checks what it
 * shows and what it keeps. A gallery photo is turned upright by its EXIF tag, fitted to the
 * display and centred, and its skins cycle under the arrows. A camera photo is drawn under the
 * skin chosen on the camera screen and can be dragged by touch. Back deletes the camera's file but
 * leaves a gallery photo on disk, and the screen closes when the photo is missing or unreadable.
 */
package com.cyririx;

import static com.cyririx.TestDevice.SKIN1;
import static com.cyririx.TestDevice.SKIN2;
import static com.cyririx.TestDevice.SKIN3;
import static com.cyririx.TestDevice.centre;
import static com.cyririx.TestDevice.drawn;
import static com.cyririx.TestDevice.near;
import static com.cyririx.TestDevice.photoInMediaStore;
import static com.cyririx.TestDevice.quadrants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyririx.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest {

    @Before
    public void setUp() {
        TestDevice.addCameras(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A null extra builds an intent with no photo and no source, for the test where the screen
     * closes.
     */
    static PhotoShowActivity open(String extra, String path, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class);
        if (extra != null) {
            intent.putExtra(extra, path);
            intent.putExtra("activity", from);
        }
        ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class, intent).setup();
        // As on a device, the window of a screen that closed while it opened never gets focus.
        if (!controller.get().isFinishing())
            controller.windowFocusChanged(true);
        return controller.get();
    }

    private int skin(PhotoShowActivity activity) {
        // The overlay's centre pixel identifies the skin.
        return centre(drawn(activity.skinDrawOnTopView));
    }

    @Test
    public void galleryPhotoIsShownUprightFittedAndCentredUnderSkinsThatCycle() throws Exception {
        // A landscape picture whose EXIF says that it is to be turned a quarter clockwise.
        String path = photoInMediaStore(quadrants(400, 200), 1);
        // The tag asks for ROTATE_90, so the 400×200 picture is shown portrait, twice as tall as
        // it is wide.
        android.media.ExifInterface exif = new android.media.ExifInterface(path);
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION,
                String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PhotoShowActivity activity = open("photoUri", path, "gallery");

        Bitmap shown = ((BitmapDrawable) activity.photographyImageView.getDrawable()).getBitmap();
        int displayWidth = activity.display.getWidth(), displayHeight = activity.display.getHeight();
        assertTrue(shown.getHeight() == 2 * shown.getWidth());
        // The photo is fitted: one side matches the display, and the image keeps its 1:2 shape.
        assertTrue(shown.getWidth() == displayWidth || shown.getHeight() == displayHeight);
        // After the quarter turn, blue is top-left and red is top-right, as in the camera test.
        assertTrue(near(Color.BLUE, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 4)));
        assertTrue(near(Color.RED, shown.getPixel(3 * shown.getWidth() / 4, shown.getHeight() / 4)));
        float[] values = new float[9];
        activity.photographyImageView.getImageMatrix().getValues(values);
        // The image matrix centres the photo; for example, a 540-pixel-wide image on a
        // 1080-pixel-wide display is shifted 270.
        assertEquals((displayWidth - shown.getWidth()) / 2, values[Matrix.MTRANS_X], 0);
        assertEquals((displayHeight - shown.getHeight()) / 2, values[Matrix.MTRANS_Y], 0);

        assertEquals(SKIN1, skin(activity));
        for (int expected : new int[]{SKIN2, SKIN3, SKIN1}) {
            activity.findViewById(R.id.NextImageView).performClick();
            assertEquals(expected, skin(activity));
        }
        activity.findViewById(R.id.PrevImageView).performClick();
        assertEquals(SKIN3, skin(activity));
    }

    @Test
    public void cameraPhotoHasTheCameraSkinAndIsDraggedThenDiscardedOnBack() throws Exception {
        // The camera's photo as PhotoHandler leaves it, with no MediaStore row.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Picture_1.jpg");
        TestDevice.writeJpeg(file, quadrants(200, 300));
        // Set on the shared Constants before opening, as a choice made on the camera screen would
        // be.
        Constants.getInstance().currSkin = 2;
        PhotoShowActivity activity = open("photoPath", file.getPath(), "camera");
        assertEquals(SKIN2, skin(activity));

        ImageView photo = activity.photographyImageView;
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);
        long now = SystemClock.uptimeMillis();
        // A press at (10,10) and a move to (40,60) should shift the translation by 30 and 50.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 60, 0));
        photo.getImageMatrix().getValues(after);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0);
        assertEquals(50, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0);

        activity.onBackPressed();
        // Back on a camera photo deletes its file.
        assertFalse(file.exists());
    }

    @Test
    public void galleryPhotoIsKeptOnBack() throws Exception {
        String path = photoInMediaStore(quadrants(200, 300), 1);

        open("photoUri", path, "gallery").onBackPressed();

        // A gallery photo survives Back.
        assertTrue(new File(path).exists());
    }

    @Test
    public void withoutAPhotoOrWithOneThatCannotBeReadTheScreenCloses() throws Exception {
        // With no extras at all, the screen is finishing as soon as setup returns.
        assertTrue(open(null, null, null).isFinishing());

        File notAPhoto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "notes.jpg");
        notAPhoto.getParentFile().mkdirs();
        // A .jpg that holds text cannot be decoded, so the screen closes here too.
        Files.write(notAPhoto.toPath(), "not a picture".getBytes());
        assertTrue(open("photoUri", notAPhoto.getPath(), "gallery").isFinishing());
    }
}
