/*
 * Reads the archive as one stream of entries and writes each under the target folder, closing each
 * output file before the next entry; the zip stream is closed even on failure.
 */
package com.renbenix.Camera360Lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public final class UnzipUtils {

    private UnzipUtils() {
    }

    /**
     * Extracts every entry of the zip file under dstDir, creating folders as needed and
     * overwriting files that exist.
     */
    public static void unzip(String zipPath, String dstDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(dstDir, entry.getName());
                // Both paths are made canonical so that ".." parts and symbolic links are resolved
                // before the check. An entry such as "../x" resolves outside dstDir and stops the
                // whole extraction with an IOException, leaving entries already written in place.
                String basePath = new File(dstDir).getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.checkFolder(file);
                    continue;
                }
                // An archive may list a file without a folder entry for it, so the parent folder
                // is made first.
                FileUtils.checkFolder(file.getParentFile());
                OutputStream out = new FileOutputStream(file);
                try {
                    // copyStream reads zin only to the end of the current entry; out is closed
                    // here, but zin stays open for getNextEntry.
                    FileUtils.copyStream(zin, out);
                } finally {
                    FileUtils.close(out);
                }
            }
        } finally {
            FileUtils.close(zin);
        }
    }
}
