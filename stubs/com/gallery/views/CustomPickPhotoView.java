// Replacement for the outside gallery library, which no registry serves, written from
// GalleryActivity's calls: the grid that lists the device's photos
// (MediaStore.Images, newest first) and hands a tapped one to the hosting activity.
package com.gallery.views;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.util.ArrayList;

public class CustomPickPhotoView extends GridView implements AdapterView.OnItemClickListener {

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    private IProgressSetter progressSetter;
    private NativeSettings nativeSettings;
    private ThumbPhotoAdapter adapter;
    private int pickMode;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Lists the device's photos in a grid of the given column count. Only the column count and
     * the pick mode change what this replacement does; the other settings are taken as given.
     */
    public void setup(TYPE type, ArrayList<Integer> resourceImages, int selectedCount, int columns, int pickMode,
                      int maxPick, boolean showNativeAds, int thumbWidth, int thumbHeight, int nativeStart,
                      int nativeEvery, int nativeMax) {
        this.pickMode = pickMode;
        setNumColumns(columns);
        if (progressSetter != null)
            progressSetter.startProgressBar();
        adapter = new ThumbPhotoAdapter(getContext(), loadPhotos());
        setAdapter(adapter);
        if (progressSetter != null)
            progressSetter.stopProgressBar();
    }

    private ArrayList<Photo> loadPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext())
                photos.add(new Photo(cursor.getString(0)));
        }
        return photos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThumbPhotoAdapter.IItemsListener listener = (ThumbPhotoAdapter.IItemsListener) getContext();
        if (pickMode == PickConfig.MODE_SINGLE_PICK)
            listener.itemSingleClicked(adapter.getItem(position));
        else
            listener.itemClick(adapter.getItem(position));
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    /**
     * No ads are served here, so only new settings are taken.
     */
    public void refreshNativeAds(boolean refresh, NativeSettings settings) {
        if (settings != null)
            nativeSettings = settings;
    }

    /**
     * Frees the decoded thumbnails while the screen is in the background; they are decoded again
     * when shown.
     */
    public void stop() {
        if (adapter != null)
            adapter.clear();
    }
}
