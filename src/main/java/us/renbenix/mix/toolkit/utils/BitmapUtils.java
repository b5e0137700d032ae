package us.renbenix.mix.toolkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Scaling, rotating, mirroring and encoding of bitmaps.
 */
public class BitmapUtils {

    /**
     * bitmap scaled so its long edge is longEdge (0 keeps the size), then turned by rotate degrees.
     * The source bitmap is kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int longEdge, int rotate) {
        return scaleBitmapEx(bitmap, longEdge, rotate, false);
    }

    /**
     * Like scaleBitmap; recycle frees the source once a new bitmap is made.
     */
    public static Bitmap scaleBitmapEx(Bitmap bitmap, int longEdge, int rotate, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = longEdge > 0 ? (float) longEdge / Math.max(width, height) : 1f;
        if (scale == 1f && rotate % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * The picture at path with its long edge at most maxSize (0: as decoded); filter smooths the
     * scaling.
     */
    public static Bitmap scalePicture(String path, int maxSize, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longEdge = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (maxSize > 0 && longEdge / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), filter);
        bitmap.recycle();
        return result;
    }

    /**
     * The bitmap as JPEG bytes (e.g. share thumbnails).
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap mirrored left to right.
     */
    public static Bitmap getMirrorXBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap turned clockwise by degrees.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
