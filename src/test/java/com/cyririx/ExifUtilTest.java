/*
 * Checks ExifUtil.rotateBitmap against each EXIF orientation except ROTATE_90. Each case rewrites
 * the tag of one JPEG on disk and transforms the same in-memory quadrant picture, then checks the
 * colours of its two top corners.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.cyririx.helpers.ExifUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExifUtilTest {

    @Test
    public void everyOrientationTurnsThePhotoUpright() throws Exception {
        Bitmap photo = TestDevice.quadrants(40, 20);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        TestDevice.writeJpeg(file, photo);
        // With no orientation tag, the very same bitmap instance comes back.
        assertSame(photo, ExifUtil.rotateBitmap(file.getPath(), photo));

        // The orientation, then the colours that end up in the top corners, left and right.
        int[][] cases = {
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, Color.GREEN, Color.RED},
                {ExifInterface.ORIENTATION_ROTATE_180, Color.YELLOW, Color.BLUE},
                {ExifInterface.ORIENTATION_FLIP_VERTICAL, Color.BLUE, Color.YELLOW},
                {ExifInterface.ORIENTATION_TRANSPOSE, Color.RED, Color.BLUE},
                {ExifInterface.ORIENTATION_TRANSVERSE, Color.YELLOW, Color.GREEN},
                {ExifInterface.ORIENTATION_ROTATE_270, Color.GREEN, Color.YELLOW},
        };
        for (int[] c : cases) {
            // The file is reopened each round, so the previous case's saved tag is replaced.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();

            // Only the tag is read from the file and the pixels come from the in-memory bitmap, so
            // colours stay exact and need no tolerance.
            Bitmap upright = ExifUtil.rotateBitmap(file.getPath(), photo);

            // Points (1,1) and (width-2,1) stay well inside the two top quadrants, even when a
            // turn swaps width and height.
            assertEquals("orientation " + c[0], c[1], upright.getPixel(1, 1));
            assertEquals("orientation " + c[0], c[2], upright.getPixel(upright.getWidth() - 2, 1));
        }
    }
}
