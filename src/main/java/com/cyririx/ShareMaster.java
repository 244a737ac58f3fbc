/*
 * Gives screens a share button. setContentView is overridden so that, after inflating the layout,
 * a shareButton found in it calls share(). share() writes the subclass's getShareBitmap() as a
 * full-quality PNG into an app-named folder under the public Pictures directory and has the media
 * scanner index it. It then sets PhotoShowActivity.photoSaved and offers the file to other apps
 * through a FileProvider URI in an ACTION_SEND chooser.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the screens that share the composed picture: the share button of their layout saves
 * getShareBitmap() as a PNG next to the camera's photos and sends it with an ACTION_SEND chooser.
 */
public abstract class ShareMaster extends Activity {

    protected abstract Bitmap getShareBitmap();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View shareButton = findViewById(R.id.shareButton);
        // Layouts without a shareButton are allowed; they simply get no listener.
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    private void share() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        File file = new File(dir, PhotoHandler.createFileName());
        // The folder must exist before the stream opens; mkdirs does nothing when it is already
        // there.
        dir.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Log.e("ShareMaster", "Can't save the picture to share", e);
            // When the write fails, nothing is scanned, flagged or sent.
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        PhotoShowActivity.photoSaved = true;

        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app can read the content URI only through this grant.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
