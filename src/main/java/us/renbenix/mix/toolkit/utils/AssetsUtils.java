/*
 * Reads files bundled in the app's assets and copies them to storage. copyAssetsToDataFiles and
 * copyAssetsFileTo stream through an 8 KB buffer, create any missing parent folder first, and
 * close both streams in finally blocks through FileUtils.close. The read helpers return an asset
 * as a UTF-8 string, a byte array or a decoded Bitmap. copyImageFromAsset skips the copy when its
 * destination already decodes as an image, and it only prints errors.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拷贝文件和文件夹
 *
 */
public class AssetsUtils {

    private static final int BUFFER_SIZE = 8 * 1024;
    private static final String TAG = AssetsUtils.class.getSimpleName();

    /**
     * 从assets中拷贝文件到 data/data/packageName/files中
     *
     * @param context 程序上下文
     * @param filename 文件名:e.g.  filename或 a/xxx.xxx的格式
     * @throws IOException
     */
    public static void copyAssetsToDataFiles(Context context, String assetsFileName,
                                             String filename) throws IOException {
        AssetManager am = context.getAssets();
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // A slash means a subfolder under getFilesDir(), so the file is written through a plain
        // File, for example "a/xxx.xxx" becomes files/a/xxx.xxx. A bare name goes through
        // openFileOutput, which rejects path separators.
        boolean isInDir = (filename.indexOf('/') != -1);
        File file = null;
        if (isInDir) {
            file = new File(context.getFilesDir().getAbsolutePath()
                    + File.separator + filename);
            File dir = file.getParentFile();
            // Throws before any stream is opened when the parent folder can't be created.
            if (!FileUtils.checkFolder(dir)) {
                throw new IOException("Create Folder(" + dir.getAbsolutePath()
                        + ") Failed!");
            }
        }
        // Failures after this point are printed and passed on to callers as an IOException.
        try {
            GLogger.i("Test","Copy files from:"+assetsFileName+" to:"+filename);
            in = new BufferedInputStream(am.open(assetsFileName,
                    AssetManager.ACCESS_BUFFER));
            if (isInDir) {
                out = new BufferedOutputStream(new FileOutputStream(file));
            } else {
                out = new BufferedOutputStream(context.openFileOutput(filename,
                        Context.MODE_PRIVATE));
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            FileUtils.close(out);
            FileUtils.close(in);
        }
    }

    /**
     * Copies to any destination file. A destination with no parent skips the folder check;
     * otherwise the folder must exist or be created, or IOException is thrown.
     */
    public static void copyAssetsFileTo(Context context, String assetsFileName, File descFile) throws IOException {
        GLogger.i(TAG, "copy from asserts: " + assetsFileName + " to: " + descFile.getAbsolutePath());
        AssetManager am = context.getAssets();
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File descFolder = descFile.getParentFile();
        if (descFolder != null && !FileUtils.checkFolder(descFolder)) {
            throw new IOException("Create Folder(" + descFolder.getAbsolutePath()
                    + ") Failed!");
        }
        try {
            in = new BufferedInputStream(am.open(assetsFileName,
                    AssetManager.ACCESS_BUFFER));
            out = new BufferedOutputStream(new FileOutputStream(descFile));
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            // Copy errors are logged here and rethrown to the caller.
            GLogger.e(TAG, e);
            throw new IOException(e);
        } finally {
            FileUtils.close(out);
            FileUtils.close(in);
        }
    }

    /**
     * Decodes the whole asset as UTF-8; an asset that can't be opened or read throws IOException.
     */
    public static String getAssetsFileContent(Context context, String fileName)
            throws IOException {
        byte[] data = getAssetsFileData(context, fileName);
        return new String(data, "UTF-8");
    }

    /**
     * Unlike getAssetsFileContent, returns an empty string instead of throwing when the asset
     * can't be opened or read, so an empty result can mean either case.
     */
    public static String getAssetsFileContentW(Context context, String fileName) {
        String ret = "";
        try {
            int len = -1;
            StringBuffer contentBuffer = new StringBuffer();
            InputStream in = context.getAssets().open(fileName);
            try {
                // at least one byte, so that an empty asset reaches end of stream
                byte buf[] = new byte[Math.max(in.available(), 1)];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The buffer is sized from available(), so most assets are read in one pass, but
                // the loop still collects any bytes that arrive in later reads.
                while ((len = in.read(buf)) != -1) {
                    bytes.write(buf, 0, len);
                }
                contentBuffer.append(new String(bytes.toByteArray(), "UTF-8"));
            } finally {
                in.close();
            }
            ret = contentBuffer.toString();
        } catch (IOException ex) {
            GLogger.e(TAG, ex);
        }
        return ret;
    }

    /**
     * Reads the whole stream through FileUtils.getStreamData, and the finally block closes the
     * stream even when that call throws.
     */
    public static byte[] getAssetsFileData(Context context, String fileName)
            throws IOException {
        AssetManager am = context.getAssets();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(am.open(fileName,
                    AssetManager.ACCESS_BUFFER));
            return FileUtils.getStreamData(in);
        } finally {
            FileUtils.close(in);
        }
    }

    public static Bitmap getBitmapFromAssetsFileDate(Context context, String fileName) throws IOException {
        AssetManager am = context.getAssets();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(am.open(fileName,
                    AssetManager.ACCESS_BUFFER));
            // BitmapFactory.decodeStream returns null when the data isn't a decodable image, so
            // callers get null rather than an exception in that case.
            return BitmapFactory.decodeStream(in);
        } finally {
            FileUtils.close(in);
        }
    }

    /**
     * Copies an asset into the folder filePath under the same name, unless a readable image is
     * already there.
     */
    public static void copyImageFromAsset(Context context, String fileName, String filePath) {
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            // A failed mkdirs is only logged; opening the output then fails, and that error is
            // printed below.
            if (!fileDir.mkdirs()) {
                GLogger.e(TAG, "Create dir failed!");
            }
        }

        String wholePath;
        // Joins the two parts with exactly one slash, so "dir" or "dir/" with "a.png" both give
        // "dir/a.png".
        if (filePath.endsWith("/")) {
            wholePath = filePath + fileName;
        } else {
            wholePath = filePath + "/" + fileName;
        }

        File file = new File(wholePath);
        if (file.exists()) {

            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixels are loaded. A positive width and height
            // mean the existing file is kept, while a file that fails to decode, such as a partial
            // copy, is overwritten.
            myOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(wholePath, myOptions);
            if (myOptions.outWidth > 0 && myOptions.outHeight > 0) {
                return;
            }
        }

        InputStream is = null;
        FileOutputStream fos = null;
        AssetManager am;
        am = context.getAssets();
        try {
            is = am.open(fileName);
            fos = new FileOutputStream(wholePath);
            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buf)) != -1) {
                fos.write(buf, 0, bytesRead);
            }
            fos.flush();
            // The finally block closes the streams again, which covers an exception thrown before
            // these lines are reached.
            fos.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(fos);
            FileUtils.close(is);
        }
    }
}
