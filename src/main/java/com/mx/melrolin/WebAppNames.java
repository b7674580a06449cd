/*
 * Two shared regular expressions for recognizing typed addresses, plus two string helpers that cut
 * a URL down. getNameFromUrl keeps only the last path segment, and normalizeUrl keeps scheme and
 * authority. Neither helper throws on bad input; each returns null or the input instead.
 */
package com.mx.melrolin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * URL patterns of typed text, the name of a web app from its URL and the site part of a URL.
 */
public final class WebAppNames {

    /** Text that starts with a scheme, e.g. http://a.example/x. */
    public static Pattern urlPattern = Pattern.compile("(?i)[a-z][a-z0-9+.\\-]*://\\S+");

    /** A host (name with a dot, IPv4 address or localhost), an optional port and path. */
    public static Pattern hostPattern = Pattern.compile(
            "(?i)(localhost|(\\d{1,3}\\.){3}\\d{1,3}|([a-z0-9\\-]+\\.)+[a-z]{2,})(:\\d{1,5})?([/?#]\\S*)?");

    /** The last path segment of the URL, without query and fragment; null when there is none. */
    public static String getNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        // Query and fragment are cut first, so a slash inside them cannot be taken as the last
        // path separator.
        String path = url.replaceFirst("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        // An empty name means the path ended in a slash. A name right after :// is the host of a
        // URL with no path. Both cases give null. For a URL ending in /dir/app.html?x=1 the result
        // is app.html.
        return name.length() == 0 || path.endsWith("://" + name) ? null : name;
    }

    /** The site of the URL (scheme, host and port), so that every page of it matches as a prefix. */
    public static String normalizeUrl(String url) {
        try {
            URL u = new URL(url);
            // getAuthority keeps any user info and an explicit port, so pages differing only in
            // path give the same string. Text the URL class cannot parse, such as one with an
            // unknown scheme, comes back unchanged.
            return u.getProtocol() + "://" + u.getAuthority();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
