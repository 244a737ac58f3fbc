package com.cyririx.helpers;

import android.graphics.Bitmap;

/**
 * Values shared between the screens: the chosen skin and the composed picture to share.
 */
public class Constants {

    private static Constants instance;

    /**
     * Skin numbers are 1-based, so the first skin is chosen until the user changes it.
     */
    public int currSkin = 1;
    /**
     * This stays null until a screen stores the composed picture.
     */
    public Bitmap shareBitmap;

    /**
     * The instance is created on the first call, and every later call returns it.
     */
    public static Constants getInstance() {
        if (instance == null)
            instance = new Constants();
        return instance;
    }
}
