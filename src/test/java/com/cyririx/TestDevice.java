package com.cyririx;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.cyririx.helpers.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device that Robolectric plays in the tests, and what a user sees on it.
 */
class TestDevice {

    /**
     * Opaque ARGB colours. The tests expect SKIN1 at the centre of a picture composed with skin 1.
     */
    static final int SKIN1 = 0xFFE53935, SKIN2 = 0xFF43A047, SKIN3 = 0xFF1E88E5;

    /**
     * A back camera 0 and, with two, a front camera 1; the app's choices are back at their
     * defaults, as when it starts.
     */
    static void addCameras(int count) {
        // Cleared first, so calling this from every @Before never piles up duplicate camera ids.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // These statics outlive activities within a test run, so each test starts from the choices
        // of a fresh start.
        CameraActivity.currentCameraId = 0;
        CameraActivity.currentIdSkin = 1;
        CameraActivity.skinSelectedFromGallery = false;
        Constants.getInstance().currSkin = 1;
    }

    /**
     * The view as it is drawn on the screen, after the pending layout.
     */
    static Bitmap drawn(View view) {
        // Running pending main-looper work lays the view out. Without it, width and height can be
        // 0 and createBitmap throws.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int centre(Bitmap bitmap) {
        // Integer halves: a 1000 by 1000 bitmap gives pixel (500, 500); odd sizes round down.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * A landscape picture in four quadrants: red, green above; blue, yellow below.
     */
    static Bitmap quadrants(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // The multiply comes before the divide: for width 800 and i = 1, left is 1 * 800 / 2 =
            // 400. With an odd width, the last column is left unpainted.
            int left = i % 2 * width / 2, top = i / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        return bitmap;
    }

    /**
     * A photo of the device: a MediaStore row added at the given time, and the JPEG at its path.
     */
    static String photoInMediaStore(Bitmap picture, long dateAdded) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(row, values, null, null);
        String path;
        // The file path is the one the provider assigned to the row, so the JPEG is written where
        // the gallery will look.
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        writeJpeg(new File(path), picture);
        return path;
    }

    static void writeJpeg(File file, Bitmap picture) throws IOException {
        // The parent may not exist yet. A failed mkdirs surfaces as the FileOutputStream throwing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(picture));
        }
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 still changes pixel values, hence near() in the checks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * True when the colour is within a JPEG's error of the expected one.
     */
    static boolean near(int expected, int actual) {
        // Each channel must differ by less than 40; alpha is not compared. Magenta (255, 0, 255)
        // matches (230, 20, 240).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }
}
