/*
 * Stand-in for the GPhoto native library (vStudio.Android.GPhoto): in plain Java, it stacks the
 * pictures put in its grid slots one under the other at one width and writes them as a JPEG.
 */
package vStudio.Android.GPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPhotoJNI {
    private final SparseArray<Bitmap> mGrid = new SparseArray<>();
    private int mQuality = 90;

    /** Sets the JPEG quality of the spliced picture; the other settings are not used here. */
    public void SetParams(int quality, boolean flag1, boolean flag2, int value1, int value2) {
        mQuality = quality;
    }

    /** Puts the encoded picture (JPEG/PNG bytes) in slot id; false if it can't be decoded. */
    public boolean setGridImage(int id, byte[] data, int length, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap != null) {
            mGrid.put(id, bitmap);
        }
        return bitmap != null;
    }

    /**
     * Writes slots 0..count-1 (empty ones skipped) to path as one JPEG, top to bottom, each scaled
     * to width. False when nothing was written.
     */
    public boolean makeSpliceImage(int count, int width, String path, int orientation) {
        int height = 0;
        for (int i = 0; i < count; i++) {
            Bitmap b = mGrid.get(i);
            if (b != null) {
                height += Math.round((float) b.getHeight() * width / b.getWidth());
            }
        }
        if (height == 0) {
            return false;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (int i = 0; i < count; i++) {
            Bitmap b = mGrid.get(i);
            if (b != null) {
                int h = Math.round((float) b.getHeight() * width / b.getWidth());
                canvas.drawBitmap(b, null, new Rect(0, top, width, top + h), paint);
                top += h;
            }
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            return out.compress(Bitmap.CompressFormat.JPEG, mQuality, fos);
        } catch (IOException e) {
            return false;
        } finally {
            out.recycle();
        }
    }

    /** Empties every slot. */
    public void clearGridImages() {
        mGrid.clear();
    }
}
