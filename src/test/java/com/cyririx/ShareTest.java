/*
 * Tests, under Robolectric, that tapping next on the photo screen of a full-screen magenta photo
 * opens the share screen, and that this screen shows, saves and sends a picture that puts the
 * first skin over that photo. done() builds the fixture: it writes the photo as a JPEG, opens it
 * on the photo screen, keeps that screen's image area in imageArea, taps next and builds the
 * ShareActivity from the intent that the tap queued. assertComposed checks a result against
 * imageArea, so done() must run first.
 */
package com.cyririx;

import static com.cyririx.TestDevice.SKIN1;
import static com.cyririx.TestDevice.centre;
import static com.cyririx.TestDevice.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Null until done() sets it; the composed picture must match its width and height, not the
     * 1000 by 1000 photo's.
     */
    private View imageArea;

    @Before
    public void setUp() {
        TestDevice.addCameras(2);
        // Granted on the application before each test, so the screens run as if writing to storage
        // were already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Done on the photo screen of a magenta camera photo that covers the screen.
     */
    private ShareActivity done() throws Exception {
        Bitmap picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Picture_1.jpg");
        // writeJpeg compresses at quality 95, so the photo's colours come back only close to
        // magenta.
        TestDevice.writeJpeg(file, picture);
        PhotoShowActivity photoScreen = PhotoShowActivityTest.open("photoPath", file.getPath(), "camera");
        imageArea = photoScreen.findViewById(R.id.imageContentRelativeLayout);

        photoScreen.findViewById(R.id.nextBtn).performClick();

        // Robolectric records the started intent but does not launch it; the next line builds the
        // screen from it.
        Intent next = shadowOf(photoScreen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, next).setup().windowFocusChanged(true).get();
    }

    private void assertComposed(Bitmap composed) {
        assertEquals(imageArea.getWidth(), composed.getWidth());
        assertEquals(imageArea.getHeight(), composed.getHeight());
        // An exact match, so the skin's centre must survive every step from screen to file
        // unchanged.
        assertEquals(SKIN1, centre(composed));
        // Near the corner the photo shows through; near() allows each channel to differ by less
        // than 40 because of the JPEG.
        assertTrue(near(Color.MAGENTA, composed.getPixel(2, 2)));
    }

    @Test
    public void doneShowsThePhotoWithTheSkinOnTheShareScreen() throws Exception {
        ImageView preview = done().findViewById(R.id.imagePreview);

        // The preview must hold a BitmapDrawable, or the cast throws.
        assertComposed(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    @Test
    public void shareSavesThePictureAndSendsIt() throws Exception {
        ShareActivity share = done();
        // Cleared after done(), so the check below proves that the share tap itself set it.
        PhotoShowActivity.photoSaved = false;

        share.findViewById(R.id.shareButton).performClick();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                share.getString(R.string.app_name));
        // Only files starting with IMG_ are counted, so the photo written by done() elsewhere
        // cannot match; exactly one must exist.
        File[] saved = folder.listFiles((dir, name) -> name.startsWith("IMG_"));
        assertEquals(1, saved.length);
        assertComposed(BitmapFactory.decodeFile(saved[0].getPath()));
        assertTrue(PhotoShowActivity.photoSaved);

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        try (InputStream stream = share.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // sameAs compares pixels, so the sent stream must decode to the very picture that was
            // saved.
            assertTrue(BitmapFactory.decodeStream(stream).sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        }
    }
}
