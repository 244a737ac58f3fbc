package com.cyririx.helpers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.PhotoShowActivity;

/**
 * Drags the photo: each move of the finger moves PhotoShowActivity.matrix by the same distance
 * and sets it on the touched ImageView.
 */
public class OnImageTouchListener implements View.OnTouchListener {

    /**
     * These hold the position of the previous event, in the view's coordinates.
     */
    private float lastX, lastY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The shift is measured from the previous event, not from the first touch. For
                // example, a down at (10,10) followed by a move to (40,60) moves the photo
                // (30,50).
                PhotoShowActivity.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                ((ImageView) view).setImageMatrix(PhotoShowActivity.matrix);
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true for every event keeps the move events coming after ACTION_DOWN.
        return true;
    }
}
