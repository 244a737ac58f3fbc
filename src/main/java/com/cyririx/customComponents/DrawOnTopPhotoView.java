package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Draws the chosen skin bitmap over the photo on the photo screen, scaled to the size of this
 * view.
 */
public class DrawOnTopPhotoView extends DrawOnTopView {

    /**
     * This draws exactly as DrawOnTopView does, as its own type for the photo screen.
     */
    public DrawOnTopPhotoView(Context context, Bitmap skin) {
        super(context, skin);
    }
}
