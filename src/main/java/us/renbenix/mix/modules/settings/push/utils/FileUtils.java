/*
 * Downloads a file over HTTP into a local folder. Both public downloadFile methods make sure the
 * folder exists, percent-encode the last URL segment with encodeGB and require a 200 response.
 * They take the file name from the final response URL and skip the transfer when a file of that
 * name already has the reported length; otherwise a private overload streams the body to disk. The
 * callback variant also reports the name, progress and completion through IDownloadProcess. Each
 * connection is disconnected in a finally block, even when an exception ends the download.
 */
package us.renbenix.mix.modules.settings.push.utils;

import android.net.Uri;
import android.os.SystemClock;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 类描述：文件处理相关工具类 文件操作、IO操作
 */
@Deprecated
public final class FileUtils {

    private static final int BUFFER_SIZE = 8192;
    private static final String TAG = FileUtils.class.getName();

    private FileUtils() {
    }

    /**
     * 描述：下载文件
     *
     * @return filename 下载的文件 名称
     * @throws java.io.IOException - 下载的过程或者中发生各种异常
     */
    public static String downloadFile(String url, String downloadFolder)
            throws IOException {
        if (!folderCheck(downloadFolder)) {
            throw new IOException("Create folder(" + downloadFolder + ") failed!");
        }
        // url编码后下载
        url = encodeGB(url);

        GLogger.v(TAG, "Res Url:" + url);

        URL downloadUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) downloadUrl
                .openConnection();
        String fileName;
        try {
            // This sets the process-wide default for HttpURLConnection, not an option of conn
            // alone.
            HttpURLConnection.setFollowRedirects(true);
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code ="
                        + statusCode);
            }

            GLogger.v(TAG, "File Url:" + url);

            // conn.getURL() is read after the response, so it reflects any redirect; decoding
            // turns "a%20b.jpg" back into "a b.jpg" for the local name.
            String fnUrl = URLDecoder.decode(conn.getURL().toString(), "UTF-8");
            fileName = fnUrl.substring(fnUrl.lastIndexOf("/") + 1);

            // getContentLength returns -1 when the server sends no length or the length does not
            // fit an int.
            long fileSize = conn.getContentLength();
            File downFile = new File(downloadFolder + File.separator + fileName);

            // A local file is reused only if its length matches a known content length; any other
            // existing file of that name is overwritten by the new download.
            if (downFile.exists() && fileSize != -1
                    && downFile.length() == fileSize) {
                return fileName;
            }

            FileUtils.downloadFile(downloadFolder, conn, fileName);
        } finally {
            conn.disconnect();
        }
        return fileName;
    }

    /**
     * 描述：下载文件，并传递回调
     */
    public static void downloadFile(String url, String downloadFolder,
                                    IDownloadProcess process) throws IOException {
        if (!folderCheck(downloadFolder)) {
            throw new IOException("Create folder(" + downloadFolder + ") failed!");
        }

        // url编码后下载
        url = encodeGB(url);
        URL downloadUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) downloadUrl
                .openConnection();
        try {
            HttpURLConnection.setFollowRedirects(true);
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http connect error,status code ="
                        + statusCode);
            }

            String fnUrl = URLDecoder.decode(conn.getURL().toString(), "UTF-8");

            GLogger.v(TAG, "File Url:" + fnUrl);

            String fileName = fnUrl.substring(fnUrl.lastIndexOf("/") + 1);

            long fileSize = conn.getContentLength();

            // Progress is a share of the total, so an unknown size is rejected before the callback
            // receives a name.
            if (fileSize < 0) {
                throw new IOException("Unkonw File Size!");
            }

            File downFile = new File(downloadFolder + File.separator + fileName);
            // The callback gets setFileName before either finish or the transfer, so the name is
            // always set first.
            if (downFile.exists() && downFile.length() == fileSize) {
                process.setFileName(fileName);
                process.finish();
                return;
            } else {
                process.setFileName(fileName);
            }

            downloadFile(downloadFolder, conn, fileName, fileSize, process);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 描述：下载中文名文件的url，对文件名部分做UTF-8转码
     *
     * @param url
     * @return
     */
    public static String encodeGB(String url) {
        // Only the text after the last "/" is encoded: ".../a b.jpg" becomes ".../a%20b.jpg".
        // Only the last segment itself is swapped; earlier parts of the URL are kept as they are,
        // and so are a query string and escapes already in the segment.
        String http_url = url.substring(url.lastIndexOf("/") + 1, url.length());
        String encodeURL = Uri.encode(http_url, "%?=&");
        // With no "/" in the input, lastIndexOf gives -1, the prefix is empty and the whole string
        // is encoded.
        url = url.substring(0, url.lastIndexOf("/") + 1) + encodeURL;
        return url;
    }

    /**
     * 描述：文件夹检测是否存在 and 创建
     *
     * @param folder    - 文件夹名称
     * @return boolean
     */
    public static boolean folderCheck(String folder)  {
        if (PushUtils.isNull(folder)) {
            return false;
        }
        File folderFile = new File(folder);
        // An existing directory passes; otherwise mkdirs creates missing parents and returns false
        // if it fails, for example when a plain file already holds that path.
        return folderFile.isDirectory() ? true : folderFile.mkdirs();
    }

    /**
     * 描述：保存文件
     *
     * @param downloadFolder 下载的文件目录路径
     * @param conn
     * @param fileName
     * @throws java.io.IOException - 保存的过程或者中发生IO异常
     */
    private static void downloadFile(String downloadFolder,
                                     HttpURLConnection conn, String fileName) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new BufferedInputStream(conn.getInputStream());
            // FileOutputStream truncates an existing file, so an earlier partial copy is replaced
            // from the start.
            out = new FileOutputStream(downloadFolder + File.separator
                    + fileName);

            byte[] buffer = new byte[BUFFER_SIZE];
            int length;

            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

        } finally {
            try {
                // Nested finally blocks close the input even when closing the output throws; an
                // exception from close then propagates to the caller.
                close(out);
            } finally {
                close(in);
            }
        }

    }

    /**
     * 描述：保存文件,并更新进度，保存下载进度由 IDownloadProcess 回调处理
     *
     * @param downloadFolder - 下载的文件目录路径
     * @param conn
     * @param fileName
     * @throws java.io.IOException - 保存的过程或者中发生IO异常
     */
    private static void downloadFile(String downloadFolder,
                                     HttpURLConnection conn, String fileName, long fileSize,
                                     IDownloadProcess process) throws IOException {
        BufferedInputStream in = null;
        FileOutputStream out = null;
        long updateTime = SystemClock.uptimeMillis();
        int updateInterval = process.getUpdateInterval();

        try {
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(downloadFolder + File.separator
                    + fileName);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            long downloadSize = 0;

            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                downloadSize += length;
                long newUpdateTime = SystemClock.uptimeMillis();
                // Progress is reported only when more than updateInterval ms have passed since the
                // last report, so fast reads do not flood the callback, and a report of 100 is not
                // guaranteed before finish.
                if (newUpdateTime - updateTime > updateInterval) {
                    // Multiplying before dividing keeps integer precision: 512000 of 2048000 bytes
                    // gives 51200000 / 2048000 = 25.
                    int rate = (int) ((100 * downloadSize) / fileSize);
                    process.rate(rate);
                    updateTime = newUpdateTime;
                }
            }
        } finally {
            try {
                close(out);
            } finally {
                close(in);
            }
        }

        // finish is reached only when streaming and closing raise no exception; a failure skips it
        // and propagates.
        process.finish();
    }

    /**
     * 关闭输入流释放流资源，抛出IO异常
     */
    private static void close(InputStream in) throws IOException {
        if (in != null) {
            in.close();
        }
    }

    /**
     * 关闭输出流释放流资源，抛出IO异常
     */
    private static void close(OutputStream out) throws IOException {
        if (out != null) {
            out.close();
        }
    }
}
