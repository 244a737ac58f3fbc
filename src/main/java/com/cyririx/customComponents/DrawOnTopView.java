package com.cyririx.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the chosen skin bitmap over the camera preview, scaled to the size of this view.
 */
public class DrawOnTopView extends View {

    private final Bitmap skin;

    public DrawOnTopView(Context context, Bitmap skin) {
        super(context);
        this.skin = skin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The null source rect takes the whole skin. It is stretched to the view without keeping
        // its aspect ratio, and skin must not be null.
        canvas.drawBitmap(skin, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
