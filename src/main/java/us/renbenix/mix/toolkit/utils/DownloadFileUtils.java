package us.renbenix.mix.toolkit.utils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadFileUtils {
    private static final String TAG = DownloadFileUtils.class.getSimpleName();
    /**
     * Copies into a temp file in tmpDir first, so the target is replaced only after the whole
     * stream has been read. An IOException is logged and rethrown unchecked.
     */
    public static void download(String urlString, File file, File tmpDir) {
        InputStream input = null;
        OutputStream os = null;
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("download", ".tmp", tmpDir);
            input = new URL(urlString).openStream();
            os = new BufferedOutputStream(new FileOutputStream(tmpFile));
            com.renbenix.Camera360Lib.utils.FileUtils.copyStream(input, os);
            // The old target is deleted before the rename, since renameTo need not overwrite an
            // existing file. A failed delete is only logged; a failed rename is thrown.
            if (file.exists()) {
                if (!file.delete()) {
                    GLogger.e(TAG, "Delete file failed!");
                }
            }
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Rename file failed!");
            }
            // Clearing this stops the finally block from deleting the file. Only a failed copy
            // or rename removes the temp file.
            tmpFile = null;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            throw new RuntimeException(e);
        } finally {
            if (tmpFile != null) {
                try {
                    tmpFile.delete();
                } catch (Exception ignore) {
                    //ignore
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignore) {
                    //ignore
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {
                    //ignore
                }
            }
        }
    }

}
