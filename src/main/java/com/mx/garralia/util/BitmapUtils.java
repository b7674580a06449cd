/*
 * Converts drawables to bitmaps, scales icons to the fixed 72 px quick-dial size, and writes
 * bitmaps as PNG files. toBitmap and fromDrawable are aliases of drawableToBitmap.
 */
package com.mx.garralia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap conversions and files.
 */
public final class BitmapUtils {
    /** Side of a quick-dial icon in pixels. */
    private static final int ICON_SIZE = 72;

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, so changes to it show in the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap valid,
        // so a color drawable becomes a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw so the drawable fills the new bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    public static Bitmap fromDrawable(Drawable drawable) {
        return drawableToBitmap(drawable);
    }

    /** Scales an icon to the quick-dial icon size. */
    public static Bitmap transform(Bitmap bitmap) {
        // Both sides are forced to 72, so non-square icons are stretched; filtering smooths the
        // scaling.
        return Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true);
    }

    /** Writes the bitmap as PNG, making the folders; false when it cannot be written. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        File dir = file.getParentFile();
        if (dir != null) {
            // The mkdirs result is not checked; a missing folder shows up as the IOException
            // below.
            dir.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so the file is released even if compress throws.
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
