/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lower-case hex text.
 */
package com.mitalia.commonutils.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要.
 */
public class MD5 {

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String stringToMD5(String string) {
        try {
            // A null string throws NullPointerException from getBytes.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xf removes the sign extension of negative bytes. For example, byte
                // -1 (0xff) gives 15 and 15, which is "ff".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
