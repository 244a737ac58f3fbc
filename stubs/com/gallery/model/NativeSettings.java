// Replacement for the outside gallery library, which no registry serves, written from
// GalleryActivity's calls: the colours of the native ads in the grid. The ad
// service is a stand-in that serves no ad, so they are kept but never drawn.
package com.gallery.model;

import android.content.Context;

public class NativeSettings {

    private final Context context;
    private int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;

    public NativeSettings(Context context) {
        this.context = context;
    }

    public void setNativeBgdColor(int color) {
        bgdColor = color;
    }

    public void setNativeTitleColor(int color) {
        titleColor = color;
    }

    public void setNativeCtaTextColor(int color) {
        ctaTextColor = color;
    }

    public void setNativeCtaBgdColor(int color) {
        ctaBgdColor = color;
    }

    public void setNativeCtaStrokeColor(int color) {
        ctaStrokeColor = color;
    }
}
