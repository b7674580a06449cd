/*
 * Mixed helpers: parsing a URL query into a table, spotting mobile-site hosts by prefix, and
 * copying a file or folder tree. copy recurses depth-first into folders and uses
 * BackgroundHelper.copyStream for file contents.
 */
package com.mx.garralia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Hashtable;

public final class QueryParser {

    /**
     * Puts each name=value of a URL query into result, both decoded; a name without value gets "".
     */
    public static void parseQuery(String query, Hashtable<String, String> result) {
        // A null query throws. As an example, "q=a%20b&x&=3" yields q="a b" and x="", and drops
        // the nameless "=3".
        for (String pair : query.split("&")) {
            // Only the first = splits, so "a=b=c" gives a the value "b=c".
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (name.length() > 0) {
                // A repeated name keeps its last value, since put replaces the earlier one.
                result.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            // Besides %XX escapes, URLDecoder turns + into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // A malformed escape such as "%zz" leaves the piece undecoded.
            return s;
        }
    }

    /** Whether the host is a site's mobile edition (m., wap., 3g., mobile.), read with the mobile reader. */
    public static boolean shouldReadMode(String host) {
        if (host == null) {
            return false;
        }
        // Lowercased so "M.Site" also matches; only the leading label is checked.
        String h = host.toLowerCase();
        return h.startsWith("m.") || h.startsWith("wap.") || h.startsWith("3g.") || h.startsWith("mobile.");
    }

    /**
     * Copies a file or a whole folder, given as a path or a file:// URI, to destPath; false when
     * something could not be copied.
     */
    public static boolean copyFile(String uri, String destPath) {
        String path = uri.startsWith("file://") ? uri.substring(7) : uri;
        return copy(new File(path), new File(destPath));
    }

    private static boolean copy(File from, File to) {
        if (from.isDirectory()) {
            to.mkdirs();
            boolean ok = true;
            String[] names = from.list();
            // names is null when the folder cannot be listed, and the loop then copies nothing.
            for (int i = 0; names != null && i < names.length; i++) {
                // &= keeps copying after a failure, so one bad file does not stop the rest, but
                // the result becomes false.
                ok &= copy(new File(from, names[i]), new File(to, names[i]));
            }
            return ok;
        }
        try {
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                BackgroundHelper.copyStream(in, out);
            } finally {
                // The streams are closed in finally even when copying fails.
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
