/*
 * Stand-in for the render SDK's PGRendererMethod, the unit of work that runs on a renderer. Image
 * slots hold Bitmaps; every effect command passes the picture through (make() takes slot 0 as
 * the made picture), and the last command with its params is kept for tests (getLastEffect).
 * adjustImage rotates, crops, mirrors and scales, in that order, with android.graphics. The made
 * picture is read back as ARGB, written as JPEG or PNG, or drawn to the PGGLSurfaceView that owns
 * the renderer.
 */
package us.renbenix.androidsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PGRendererMethod {

    public enum EM_MAKE_TYPE {
        RENDER_NORMAL
    }

    private static volatile String sLastEffect;

    private long mRendererPointer;
    private volatile boolean mCancel;

    public abstract void rendererAction();

    protected void setScreenSize(boolean changed, int width, int height) {
    }

    public void setCleanColor() {
    }

    /** The last command given to setEffect, with the "|effect:key=value" params set after it. */
    public static String getLastEffect() {
        return sLastEffect;
    }

    public void setRendererPointer(long pointer) {
        mRendererPointer = pointer;
    }

    public long getRendererPointer() {
        return mRendererPointer;
    }

    public void setCancelFlag(boolean cancel) {
        mCancel = cancel;
    }

    public boolean needCancel() {
        return mCancel;
    }

    public void renderType(EM_MAKE_TYPE type) {
    }

    private PGNativeMethod.Renderer renderer() {
        return PGNativeMethod.getRenderer(mRendererPointer);
    }

    private boolean setImage(int index, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        renderer().images.put(index, bitmap);
        return true;
    }

    public boolean clearImage(int index) {
        renderer().images.remove(index);
        return true;
    }

    /** Loads a JPEG file only; other formats fail, so callers fall back to the PNG loader. */
    public boolean setImageFromPath(int index, String path) {
        try (InputStream in = new FileInputStream(path)) {
            if (in.read() != 0xFF || in.read() != 0xD8) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return setImage(index, BitmapFactory.decodeFile(path));
    }

    public boolean setSupportImageFromPNGPath(int index, String path) {
        return setImage(index, BitmapFactory.decodeFile(path));
    }

    public boolean setImageFromJPEG(int index, byte[] jpeg) {
        return jpeg != null && setImage(index, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    public boolean setImageFromARGB(int index, int[] colors, int width, int height) {
        return setImage(index, Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888));
    }

    public boolean setResultImageToInput(int index) {
        return setImage(index, renderer().made);
    }

    /**
     * Turns the slot's picture by rotate degrees clockwise, crops to the rect (fractions of the
     * turned picture), mirrors the cut (as the app's own bitmap crop does) and, when longEdge is
     * below the turned picture's long edge, scales down as if that edge were longEdge (the crop
     * keeps its share). swapWH follows from rotate.
     */
    public boolean adjustImage(int index, boolean swapWH, int rotate, PGRect crop, boolean mirrorH, boolean mirrorV,
                               int longEdge, boolean keepQuality) {
        Bitmap src = renderer().images.get(index);
        if (src == null) {
            return false;
        }
        Matrix turn = new Matrix();
        turn.setRotate(rotate);
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), turn, true);
        int w = src.getWidth();
        int h = src.getHeight();
        int x = 0;
        int y = 0;
        int cw = w;
        int ch = h;
        if (crop != null) {
            x = Math.max(0, Math.round(Math.min(crop.getX_1(), crop.getX_2()) * w));
            y = Math.max(0, Math.round(Math.min(crop.getY_1(), crop.getY_2()) * h));
            cw = Math.max(1, Math.min(w - x, Math.round(Math.abs(crop.getX_2() - crop.getX_1()) * w)));
            ch = Math.max(1, Math.min(h - y, Math.round(Math.abs(crop.getY_2() - crop.getY_1()) * h)));
        }
        float scale = longEdge > 0 && longEdge < Math.max(w, h) ? (float) longEdge / Math.max(w, h) : 1f;
        Matrix matrix = new Matrix();
        matrix.setScale(mirrorH ? -scale : scale, mirrorV ? -scale : scale);
        return setImage(index, Bitmap.createBitmap(src, x, y, cw, ch, matrix, true));
    }

    /** Turns the slot's picture by degrees clockwise onto its bounding box; returns the new size. */
    public int[] adjustImageMIX(int index, float degrees, boolean oppoSize) {
        Bitmap src = renderer().images.get(index);
        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        setImage(index, rotated);
        return new int[]{rotated.getWidth(), rotated.getHeight()};
    }

    public boolean setEffect(String effect) {
        sLastEffect = effect;
        return effect != null;
    }

    public boolean setEffectParams(String childEffect, String param) {
        sLastEffect = sLastEffect + "|" + childEffect + ":" + param;
        return true;
    }

    public void setAutoClearShaderCache(boolean autoClear) {
    }

    /** Passes the picture through: the input in slot 0 becomes the made picture. */
    public boolean make() {
        PGNativeMethod.Renderer renderer = renderer();
        renderer.made = renderer.images.get(0);
        return renderer.made != null;
    }

    public PGColorBuffer getMakedImage2Buffer() {
        return toBuffer(renderer().made);
    }

    /** The made picture scaled down, keeping its shape, to fit maxWidth x maxHeight. */
    public PGColorBuffer getMakedImage2Buffer(int maxWidth, int maxHeight) {
        Bitmap made = renderer().made;
        if (made == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / made.getWidth(), (float) maxHeight / made.getHeight()));
        int w = Math.max(1, Math.round(made.getWidth() * scale));
        int h = Math.max(1, Math.round(made.getHeight() * scale));
        return toBuffer(Bitmap.createScaledBitmap(made, w, h, true));
    }

    private static PGColorBuffer toBuffer(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] colors = new int[w * h];
        bitmap.getPixels(colors, 0, w, 0, 0, w, h);
        return new PGColorBuffer(colors, w, h);
    }

    public int getMakedImage2BufferWidth() {
        Bitmap made = renderer().made;
        return made == null ? 0 : made.getWidth();
    }

    public int getMakedImage2BufferHeight() {
        Bitmap made = renderer().made;
        return made == null ? 0 : made.getHeight();
    }

    public boolean getMakedImage2JpegFile(String path, int quality) {
        return writeMade(path, Bitmap.CompressFormat.JPEG, quality);
    }

    public boolean getMakedImage2PngFile(String path, boolean keepAlpha) {
        return writeMade(path, Bitmap.CompressFormat.PNG, 100);
    }

    private boolean writeMade(String path, Bitmap.CompressFormat format, int quality) {
        Bitmap made = renderer().made;
        if (made == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return made.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Draws the made picture into the owning view at x, with its bottom edge yFromBottom up. */
    public boolean getMakedImage2Screen(int index, int x, int yFromBottom, int width, int height) {
        PGNativeMethod.Renderer renderer = renderer();
        if (renderer.made == null || renderer.screen == null) {
            return false;
        }
        renderer.screen.showFrame(renderer.made, x, yFromBottom, width, height);
        return true;
    }
}
