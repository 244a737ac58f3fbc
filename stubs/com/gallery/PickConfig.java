// Replacement for the outside gallery library, which no registry serves, written from
// GalleryActivity's calls: the pick modes.
package com.gallery;

public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;
}
