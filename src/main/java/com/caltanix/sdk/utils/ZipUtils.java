/*
 * Unpacks a zip archive into a folder entry by entry, writing only to paths inside that folder.
 */
package com.caltanix.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /** Extracts every entry of the zip under folderPath. */
    public static void upZipFile(File zipFile, String folderPath) throws Exception {
        File root = new File(folderPath);
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                // Entries whose canonical path falls outside folderPath, such as "../x", are
                // skipped silently. The added separator stops a sibling folder like "out2" from
                // passing as inside "out".
                if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // Directory entries only create folders, and the result of mkdirs is not
                    // checked.
                    target.mkdirs();
                    continue;
                }
                // A file's parents are created here because an archive need not list its directory
                // entries before its files.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    // A file that already exists at the target is overwritten.
                    LibIOUtils.copy(in, out);
                }
            }
        }
    }
}
