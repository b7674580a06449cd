/*
 * Static helpers shared across the browser: window brightness, stream reading and copying used by
 * the network code, tiled view backgrounds, image loading from a URL or file, and PNG encoding and
 * saving through BitmapUtils. It also checks the network's extra info for a WAP access point.
 * readStream builds on readAll, which builds on copyStream, so each read closes its stream once.
 */
package com.mx.garralia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mx.garralia.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Helpers for window brightness, backgrounds, streams and cached images.
 */
public final class BackgroundHelper {

    /**
     * Sets the window brightness: 0..100, or -1 for the system's own.
     */
    public static void applyBrightness(int brightness, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // 0 would turn the screen off, so the lowest level is 1.
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(brightness, 1) / 100f;
        // For example, 50 becomes 0.5 and 0 becomes 0.01; setting the params back on the window is
        // what applies them.
        window.setAttributes(params);
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        // Decoding all bytes at once avoids splitting a multibyte character across buffer reads.
        return new String(readAll(in), "UTF-8");
    }

    /** Reads the whole stream and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        // The finally closes the stream even when copying fails, so callers cannot reuse it
        // afterwards.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Copies the rest of in to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Only -1 ends the loop; a read of 0 bytes just loops again.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
    }

    /** Sets the drawable resId of res as the view's background, a bitmap tiled. */
    public static void setBackground(Resources res, int resId, View view) {
        // Resource id 0 means no background, and the view is left unchanged.
        if (resId == 0) {
            return;
        }
        Drawable drawable = res.getDrawable(resId);
        // Only bitmap drawables can tile; other drawables are set as they are.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        view.setBackgroundDrawable(drawable);
    }

    /** One density-independent pixel, the border between the panels. */
    public static float getPanelOffset(Context context) {
        // Density is pixels per dp, so the border is 1.5 px on a screen of density 1.5.
        return context.getResources().getDisplayMetrics().density;
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * An image from an http(s) URL (through the JVM's proxy settings) or from a file path; null
     * when it cannot be had.
     */
    public static Drawable loadDrawable(String urlOrPath) {
        if (urlOrPath == null) {
            return null;
        }
        try {
            // Only http and https URLs are fetched; anything else is taken as a local path.
            if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
                InputStream in = new URL(urlOrPath).openStream();
                try {
                    // The stream is closed in finally even if decoding throws.
                    return Drawable.createFromStream(in, urlOrPath);
                } finally {
                    in.close();
                }
            }
            // A missing path or a folder gives null without trying to decode.
            return new File(urlOrPath).isFile() ? Drawable.createFromPath(urlOrPath) : null;
        } catch (IOException e) {
            // Network and read errors become null; unchecked exceptions still propagate.
            return null;
        }
    }

    /** The bitmap as PNG bytes. */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // BitmapUtils creates missing folders and returns false when writing fails.
        return BitmapUtils.saveBitmap(new File(path), bitmap);
    }

    /** Whether the active network is an operator's WAP access point, reached through its proxy. */
    public static boolean useWapProxy() {
        String extra = AppConfig.getInstance().getNetworkExtraInfo();
        // The text is lowercased, so "wap" in any case and any position matches; null info means
        // no WAP.
        return extra != null && extra.toLowerCase().contains("wap");
    }
}
