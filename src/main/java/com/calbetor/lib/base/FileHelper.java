/*
 * Loads and stores whole text files as UTF-8, turning every failure into a plain value ("" or
 * false) instead of an exception. Saving replaces the whole file, and reading loads it into one
 * buffer.
 */
package com.calbetor.lib.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the cached config files; a file that can't be read gives "".
 */
public class FileHelper {

    public static String readCfgFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time and is filled by the loop, because
            // read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                // -1 means end of stream: if the file shrank after length() was taken, only the
                // bytes read so far are kept.
                if (n < 0) {
                    break;
                }
                off += n;
            }
            // Only the off bytes actually read are decoded, so an empty file gives "".
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean saveCfgFile(String path, String content) {
        // FileOutputStream creates the file or truncates an existing one; a missing parent
        // directory or null content lands in the catch and returns false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
