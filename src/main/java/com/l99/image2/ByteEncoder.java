package com.l99.image2;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Bytes as text and back. Random tokens are written as URL-safe Base64 (encode). Config values
 * kept in the prefs (password rule, log config) are read as the plain text they are stored as:
 * toBytes and decode give the text's own UTF-8 bytes and reveal nothing hidden.
 */
public class ByteEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return toBytes(text);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(UTF_8);
    }
}
