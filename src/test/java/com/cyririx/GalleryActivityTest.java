/*
 * Fills the media store with two photos, opens GalleryActivity and checks that the grid lists them
 * newest first with thumbnails. Tapping one starts PhotoShowActivity with that photo's path and
 * closes the gallery, after which further taps start nothing.
 */
package com.cyririx;

import static com.cyririx.TestDevice.photoInMediaStore;
import static com.cyririx.TestDevice.quadrants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void listsThePhotosNewestFirstAndOpensTheFirstTappedOne() throws Exception {
        // The third argument orders the photos: the grid lists the one given 200 first, so
        // position 1 holds older.
        String older = photoInMediaStore(quadrants(400, 300), 100);
        photoInMediaStore(quadrants(300, 400), 200);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // Idling lets the grid and its thumbnails load.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());

        // Tapping position 1 sends its path as photoUri, names the gallery as the source and
        // finishes the gallery.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent photoScreen = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), photoScreen.getComponent().getClassName());
        assertEquals(older, photoScreen.getStringExtra("photoUri"));
        assertEquals("gallery", photoScreen.getStringExtra("activity"));
        assertTrue(gallery.isFinishing());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Once the gallery is finishing, a second tap opens nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
