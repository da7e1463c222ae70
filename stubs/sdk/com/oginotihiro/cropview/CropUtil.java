// Stand-in for the CropView library's CropUtil (not served): writes a cropped picture out as JPEG.
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public class CropUtil {

    /** Writes bitmap to saveUri as JPEG at quality (0-100); false when nothing could be written. */
    public static boolean saveOutput(Context context, Uri saveUri, Bitmap bitmap, int quality) {
        if (saveUri == null || bitmap == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(saveUri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
