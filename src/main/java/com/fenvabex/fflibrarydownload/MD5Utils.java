/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, then formats the
 * 16-byte digest as 32 lower-case hex digits.
 */
package com.fenvabex.fflibrarydownload;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file, as lower-case hex.
 */
public class MD5Utils {

    /**
     * The file's MD5, or "" when it can't be read.
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    // Only the bytes read in this pass go into the digest, so a short last chunk
                    // does not pick up old buffer contents.
                    digest.update(buffer, 0, length);
                }
            } finally {
                // Closing in finally frees the file even when a read fails; that IOException still
                // reaches the catch and the method returns "".
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so byte 0x0a gives "0a", and a negative byte prints
                // as two unsigned digits, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
