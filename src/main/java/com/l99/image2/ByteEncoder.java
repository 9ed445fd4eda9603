package com.l99.image2;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Bytes as text and back (Base64, URL-safe, no line breaks): random tokens are written with
 * encode, and config values kept in the prefs are read with toBytes/decode. A value that is not
 * Base64 text is taken as it is.
 */
public class ByteEncoder {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, FLAGS);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }

    /** The bytes of a stored value: decoded when it is Base64 text, else its own UTF-8 bytes. */
    public static byte[] toBytes(String text) {
        if (text.matches("[A-Za-z0-9_=\\-]*")) {
            try {
                return decode(text);
            } catch (IllegalArgumentException e) {
                // not Base64 after all
            }
        }
        return text.getBytes(Charset.forName("UTF-8"));
    }
}
