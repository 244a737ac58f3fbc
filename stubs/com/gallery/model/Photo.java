// Replacement for the outside gallery library, which no registry serves, written from
// GalleryActivity's calls: a photo of the device, by its file path.
package com.gallery.model;

public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
