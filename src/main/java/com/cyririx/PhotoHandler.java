/*
 * Receives JPEG bytes from the camera and saves them as a file named by a timestamp, in an
 * app-named folder under the public Pictures directory. It then restarts the preview and runs a
 * background task on that file. The task decodes the file, rotates landscape frames, mirrors
 * front-camera shots and scales the result to the preview size. It then writes the result back
 * over the same path as PNG and opens PhotoShowActivity. The work shares static state with
 * CameraActivity: the progress dialog, camera id, preview view, click lock, photo path and skin
 * id. A static helper also saves a layout snapshot with an EXIF orientation tag and hands it to
 * the media scanner.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyririx.helpers.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {

    private final Context context;
    /**
     * Static, so shared by every instance; SavePic writes orientation as the EXIF orientation
     * string.
     */
    private static ExifInterface exif;
    private static int orientation = 0;
    public PhotoSavedListener photoSavedListener;

    public interface PhotoSavedListener {
        void onPhotoSaved();
    }

    public PhotoHandler(Context context, Activity activity) {
        this.context = context;
        // The activity must implement PhotoSavedListener, otherwise this cast throws
        // ClassCastException at construction.
        this.photoSavedListener = (PhotoSavedListener) activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        onPictureTakenMerge(data, camera);

    }


    public void onPictureTakenMerge(byte[] data, Camera camera) {

        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // On failure the method returns before camera.startPreview(), so the preview is not
        // restarted.
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
            Log.d("PhotoHandler", "Can't create directory to save image.");
            Toast.makeText(context, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
            return;
        }
        // Names have one-second resolution, so two captures in the same second map to the same
        // file and the later write replaces the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date());
        String photoFile = "Picture_" + date + ".jpg";

        String photoPath = pictureFileDir.getPath() + File.separator + photoFile;
        File pictureFile = new File(photoPath);

        try {
            // The raw JPEG is written first because the background task reads the image back from
            // this file rather than from the byte array.
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();

            // From Honeycomb on, execute() runs tasks one after another, so the thread-pool
            // executor lets them run in parallel; older versions use the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new PhotoProccess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoPath);
            } else {
                new PhotoProccess().execute(photoPath);
            }

        } catch (Exception error) {
            Log.e("merge photo", error.toString());
        }
        // The Camera API stops the preview after a picture is taken, so it is restarted here even
        // when saving failed.
        camera.startPreview();
    }

    class PhotoProccess extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the UI thread after mergePhoto; it dismisses the shared dialog and clears the
         * static reference.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (CameraActivity.pDialog != null) {
                if (CameraActivity.pDialog.isShowing()) {
                    CameraActivity.pDialog.dismiss();
                }
                CameraActivity.pDialog = null;
            }
        }

        @Override

        protected void onPreExecute() {
            // CameraActivity.pDialog must already exist before the task starts, since it is used
            // here without a null check.
            CameraActivity.pDialog.setMessage(context.getString(R.string.processingDialogMessage));
            CameraActivity.pDialog.setCancelable(false);
            CameraActivity.pDialog.setIndeterminate(true);
            CameraActivity.pDialog.show();
        }

        @Override
        protected Void doInBackground(String... args) {
            // Runs off the UI thread; args[0] is the saved file path passed to execute.
            mergePhoto(args[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Holds the bitmap being processed; the previous one is recycled before the next decode to
     * free its pixel memory.
     */
    Bitmap bottomImage;



    public void  mergePhoto(String photoPath){

        int bottomWidth = 0;
        int bottomHeight = 0;

        File file = new File(photoPath);

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 gives 4 bytes per pixel, which is the size convertToMutable assumes when
            // sizing its buffer.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (bottomImage != null)
                bottomImage.recycle();

            bottomImage = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // Check if it's immutable
            if (!bottomImage.isMutable()) {
                // Convert to mutable with our helper
                bottomImage = convertToMutable(bottomImage);
            }


            Matrix matrix = new Matrix();

            // Only landscape frames are rotated: 270 degrees for camera id 1, 90 otherwise, so a
            // 1920x1080 back-camera frame becomes 1080x1920.
            if (bottomImage.getWidth() > bottomImage.getHeight()) {
                if (CameraActivity.currentCameraId == 1) { //1 - front camera
                    matrix.setRotate(270);
                } else {
                    matrix.setRotate(90);
                }
            }

            if (CameraActivity.currentCameraId == 1) {
                //mirror the front camera
                float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
                // The matrix scales x by -1, a horizontal flip; postConcat applies it after the
                // rotation.
                Matrix matrixMirrorY = new Matrix();
                matrixMirrorY.setValues(mirrorY);

                matrix.postConcat(matrixMirrorY);
            }

            // After the branch, bottomWidth is the shorter preview side and edge the longer: a
            // 1920x1080 preview gives width 1080 and edge 1920, so the output is always portrait.
            bottomWidth = CameraActivity.cameraPreview.getWidth();
            bottomHeight = CameraActivity.cameraPreview.getHeight();
            int edge = bottomWidth;
            if (bottomWidth > bottomHeight) {
                edge = bottomWidth;
                bottomWidth = bottomHeight;
            } else {
                edge = bottomHeight;
            }


            bottomImage = Bitmap.createBitmap(bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight(), matrix, true);
            // Scaling to the preview size can change the aspect ratio if the rotated photo's
            // proportions differ from the preview's.
            bottomImage = Bitmap.createScaledBitmap(bottomImage, bottomWidth, edge, true);

        } catch (Exception | OutOfMemoryError error) {
            // The saved JPEG is left as it is, and the camera is ready for the next capture.
            Log.e("merge photo", error.toString());
            CameraActivity.lockedClick = false;
            return;
        }

        try {
            Log.d("PhotoHandler", "spremam se da sacuvam fotku");
            // The result is re-encoded as PNG over the same path; PNG is lossless, so the quality
            // value of 100 has no effect.
            FileOutputStream fos = new FileOutputStream(photoPath);
            bottomImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The preview opens only after a successful write; an IOException here is only
            // printed, so no preview opens.
            if(photoPath != null) CameraActivity.photoPath = photoPath;
            openPicturePreview();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    protected void openPicturePreview() {
        Intent i = new Intent(context, PhotoShowActivity.class);
        // NEW_TASK is required because the context may not be an Activity when starting one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("activity", "camera");
        i.putExtra("photoPath", CameraActivity.photoPath);

        //set the Constants skin
        Constants.getInstance().currSkin = CameraActivity.currentIdSkin;

        context.startActivity(i);
    }


    /**
     * strFileName is treated as a directory and created with mkdir (one level only). The layout's
     * drawing cache supplies the bitmap. Returns the absolute path of the new file, or an empty
     * string if anything in the outer try fails.
     */
    public static String SavePic(String strFileName, RelativeLayout framelayout, Context ctx) {
        String fpath="";

        framelayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = framelayout.getDrawingCache();

        String strTempFileName = createFileName();
        File f = new File(strFileName);
        try {

            f.mkdir();

            File fl = new File(f, strTempFileName);
            FileOutputStream fos = new FileOutputStream(fl);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            /* write the orientation tag */
            try {
                exif = new ExifInterface(fl.toString());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        orientation + "");
                exif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //scan the file
            MediaScannerConnection.scanFile(ctx,
                    new String[]{fl.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });


            fpath =fl.getAbsolutePath();
            // The drawing cache is turned off only on the success path.
            framelayout.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fpath;
    }

    public static String createFileName(){
        // The format yields names such as IMG_ followed by a 15-character stamp and .jpg, at
        // one-second resolution.
        SimpleDateFormat sdfName = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = sdfName.format(new Date());

        return "IMG_" + strDate + ".jpg";
    }

    public void onPhotoSaved() {
        photoSavedListener.onPhotoSaved();
    }

    private Bitmap convertToMutable(Bitmap imgIn) {
        try {
            //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            File file = new File("/mnt/sdcard/sample/temp.txt");

            //Get an file output stream
            file.getParentFile().mkdirs();
            // The raw pixels are parked in a memory-mapped file so the source bitmap can be
            // recycled before a mutable copy is allocated, keeping only one full bitmap in memory
            // at a time.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            //Get the width and height of bitmap
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();

            //Copy the byte to the file
            //Assume source bitmap loaded using options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileChannel channel = randomAccessFile.getChannel();
            // The mapped size is width * height * 4 bytes; for 1080x1920 that is 8,294,400 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            //Create a new bitmap to load the bitmap again. Probably the memory will be available.
            imgIn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsToBuffer advanced the buffer's position, so it is rewound before reading
            // the pixels back.
            map.position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel
            channel.close();
            randomAccessFile.close();

        } catch (Exception e) {
            // Errors are only logged, and imgIn is returned as it stood when the failure happened.
            Log.i("convertToMutable", "::onActivityResult:" + Log.getStackTraceString(e));
        }
        return imgIn;
    }


}
