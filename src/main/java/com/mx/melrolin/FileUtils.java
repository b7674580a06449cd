/*
 * Unrelated static helpers with no shared state. ensureDirectory creates a path and
 * getScreenInches reads display metrics. logTrace writes a debug line prefixed with the current
 * milliseconds. toDisplayText prepares text for views and normalize prepares it for storage.
 */
package com.mx.melrolin;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.text.Normalizer;

/**
 * File and text helpers: directories, the screen size in inches, trace logging, display text of
 * server messages and normalized stored text.
 */
public final class FileUtils {

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            // mkdirs also creates every missing parent directory.
            dir.mkdirs();
        }
    }

    /** Diagonal of the screen in inches. */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give each side in inches. For example, 720 px at 320 dpi
        // is 2.25 in and 1280 px at 320 dpi is 4 in, so the diagonal is the square root of
        // 21.0625, about 4.59.
        double width = dm.widthPixels / (double) dm.xdpi;
        double height = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /** Logs a step with the time it was reached. */
    public static void logTrace(String message) {
        Log.d("MxTrace", System.currentTimeMillis() + " " + message);
    }

    /** Text for a TextView from a message that may carry HTML markup and line breaks. */
    public static CharSequence toDisplayText(String text) {
        // HTML collapses plain newlines into spaces, so each one becomes a br tag first. Null
        // gives an empty string rather than null.
        return text == null ? "" : Html.fromHtml(text.replace("\n", "<br>"));
    }

    /** The text in Unicode normal form C; null stays null. */
    public static String normalize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
