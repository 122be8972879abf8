/*
 * Reads an input stream to its end in 8 KB chunks, either into memory or into another stream;
 * neither method closes any stream.
 */
package com.caltanix.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibIOUtils {
    public static String toString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // An unsupported charset name throws an IOException here.
        return out.toString(charset);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
