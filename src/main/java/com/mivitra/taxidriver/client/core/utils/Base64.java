package com.mivitra.taxidriver.client.core.utils;

import java.nio.charset.Charset;

/**
 * Base64 of binary data (images sent to the server) and the encoding of the stored password.
 */
public class Base64 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encodeBytes(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /**
     * Encodes a password for storage (Base64 of its bytes in reverse order); decrypt gives it back.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return encodeBytes(reverse(text.getBytes(UTF_8)));
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        return new String(reverse(android.util.Base64.decode(text, android.util.Base64.NO_WRAP)), UTF_8);
    }

    private static byte[] reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
        return bytes;
    }
}
