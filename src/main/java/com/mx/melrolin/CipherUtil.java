/*
 * Encrypts and decrypts text with a cipher built fresh on every call. cipher() hashes the key and
 * initializes AES in the requested mode, then encrypt or decrypt runs doFinal over the UTF-8
 * bytes. Nothing is cached between calls. Any GeneralSecurityException becomes a null result
 * rather than an exception.
 */
package com.mx.melrolin;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the tab-sync payload (the "aes" of its "aes,zip" encoding): AES/ECB/PKCS5Padding over
 * the UTF-8 text, the AES key being the 16 bytes of MD5 of the key's UTF-8 bytes.
 */
public final class CipherUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The cipher text, or null when it cannot be made. */
    public static byte[] encrypt(String text, String key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The text, or null when the data does not decrypt with the key. */
    public static String decrypt(byte[] data, String key) {
        try {
            // Bad padding, or a length that is not a multiple of the 16-byte block, makes doFinal
            // throw a GeneralSecurityException, which turns into null.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), UTF8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // MD5 always yields exactly 16 bytes, the length of an AES-128 key, so a key string of any
        // length gives a key of valid size.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5, "AES"));
        return cipher;
    }
}
