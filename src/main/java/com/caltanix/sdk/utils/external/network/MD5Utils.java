/*
 * Hashes a file's contents with MD5, reading 8 KB at a time so large files are never held in
 * memory whole.
 */
package com.caltanix.sdk.utils.external.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {
    /** Lower-case hex MD5 of the file's bytes, or null when it can't be read. */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lower-case hex digits, so the result is always 32 characters;
            // for example, byte -1 gives "ff" and 10 gives "0a".
            for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, returns null instead of throwing.
            return null;
        }
    }
}
