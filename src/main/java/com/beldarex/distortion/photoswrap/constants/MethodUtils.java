package com.beldarex.distortion.photoswrap.constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.beldarex.distortion.photoswrap.R;

import java.io.File;
import java.io.FileOutputStream;

public class MethodUtils {
    /**
     * Writes the bitmap to a new JPEG in the app's folder on external storage and has the media
     * scanner index it. Returns the file's uri as a string, or "" when it could not be written.
     */
    public static String saveImage(Context context, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        // If the folder cannot be made, opening the stream below throws and "" is returned.
        folder.mkdirs();
        File file = new File(folder, "Wrap_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closed in finally so the file is released even when compress throws.
                out.close();
            }
        } catch (Exception e) {
            return "";
        }
        // The scan is asked for only after the stream is closed, so it sees the whole file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return Uri.fromFile(file).toString();
    }
}
