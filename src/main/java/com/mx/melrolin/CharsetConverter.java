/*
 * Thin wrappers over Android's Base64 and java.net.URLDecoder, each a single call with no shared
 * state. encode and the one-argument decode are inverses. decodeBase64 runs that decode and then
 * builds text in the named charset. The two-argument decode is URL decoding, not base64.
 */
package com.mx.melrolin;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * Base64 and charset conversions: data URLs, RFC 2047 "B" encoded file names and the tab-sync
 * payload (base64 of the zipped cipher text; its titles and URLs are URL-encoded).
 */
public final class CharsetConverter {

    /** Base64 of the bytes, on one line. */
    public static byte[] encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 output characters, so
        // the result stays one unbroken token.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /** Bytes of base64 text; characters outside the base64 alphabet are skipped. */
    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /** Text of base64 data in the given charset. */
    public static String decodeBase64(String data, String charset) {
        // Charset.forName throws for an unknown or malformed charset name, so a bad name fails
        // here instead of giving garbled text.
        return new String(decode(data), Charset.forName(charset));
    }

    /** URL-decodes the text with the given charset (an unknown charset is an IllegalArgumentException). */
    public static String decode(String data, String charset) {
        try {
            return URLDecoder.decode(data, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
