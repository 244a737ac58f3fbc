// Replacement for the outside gallery library, which no registry serves, written from
// GalleryActivity's calls: the grid's adapter, one square thumbnail a photo,
// and the listener that the hosting activity implements.
package com.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallery.model.Photo;

import java.util.HashMap;
import java.util.List;

public class ThumbPhotoAdapter extends BaseAdapter {

    public interface IItemsListener {
        void itemClick(Object item);

        void itemSingleClicked(Object item);

        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void dataReady();

        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemNumOverflow(Object item);

        void itemMaxReached(Object item);
    }

    private final Context context;
    private final List<Photo> photos;
    private final HashMap<String, Bitmap> thumbnails = new HashMap<>();

    public ThumbPhotoAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = Math.max(1, ((GridView) parent).getColumnWidth());
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(thumbnail(getItem(position).getPath(), size));
        return image;
    }

    /**
     * Decodes the photo at about the given size, once; the result is kept until clear().
     */
    private Bitmap thumbnail(String path, int size) {
        Bitmap thumbnail = thumbnails.get(path);
        if (thumbnail == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            thumbnail = BitmapFactory.decodeFile(path, options);
            thumbnails.put(path, thumbnail);
        }
        return thumbnail;
    }

    public void clear() {
        thumbnails.clear();
    }
}
