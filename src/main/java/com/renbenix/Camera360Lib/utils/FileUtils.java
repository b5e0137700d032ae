package com.renbenix.Camera360Lib.utils;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类: folders, copies, deletes, bitmap saves and whole-file reads and writes.
 */
public final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final int BUFFER_SIZE = 8 * 1024;

    private FileUtils() {
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is not an error.
     */
    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * True if the folder exists afterwards, creating it and its parents when missing.
     */
    public static boolean checkFolder(String path) {
        return checkFolder(new File(path));
    }

    public static boolean checkFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Copies one file over dst; dst's folder must exist.
     */
    public static void copySingleFile(String src, String dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            copyStream(in, out);
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Copies the stream into the file and closes the stream. Errors are logged and give false.
     */
    public static boolean copyToFile(InputStream in, File dst) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Copies until the end of in; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * Saves the bitmap as PNG when the path ends in ".png", otherwise as JPEG at the given
     * quality. The folder must exist.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(path);
        try {
            return bitmap.compress(format, quality, out);
        } finally {
            close(out);
        }
    }

    public static void saveFile(byte[] data, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file's content.
     */
    public static void writeFileContent(File file, String content) throws IOException {
        saveFile(content.getBytes("UTF-8"), file.getAbsolutePath());
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String getFileContent(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(getStreamData(in), "UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * Reads the rest of the stream into memory; the stream stays open.
     */
    public static byte[] getStreamData(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                GLogger.w(TAG, e);
            }
        }
    }
}
