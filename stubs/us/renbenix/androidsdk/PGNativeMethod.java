/*
 * Stand-in for the render SDK's native methods (PGNativeMethod), in plain Java. A renderer is a set
 * of image slots held as Bitmaps plus the last made picture; the handles are plain numbers. The
 * tables and histograms are computed from the pixels; the correction parameters only feed effect
 * commands, which this stand-in passes through.
 */
package us.renbenix.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class PGNativeMethod {

    public enum Enum_HistogramType {
        HISTOGRAM_BRIGHTNESS, HISTOGRAM_RED, HISTOGRAM_GREEN, HISTOGRAM_BLUE
    }

    /** What one renderer holds: image slots, the made picture and the view it draws to. */
    static class Renderer {
        final Map<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
        Bitmap made;
        PGGLSurfaceView screen;
    }

    private static final Map<Long, Renderer> sRenderers = new HashMap<Long, Renderer>();
    private static final AtomicLong sLastHandle = new AtomicLong();

    /** The renderer behind a handle; an unknown handle (such as 0) gets a fresh one. */
    static synchronized Renderer getRenderer(long handle) {
        Renderer renderer = sRenderers.get(handle);
        if (renderer == null) {
            renderer = new Renderer();
            sRenderers.put(handle, renderer);
        }
        return renderer;
    }

    public static long createAndroidSDK(String key, Context context, byte[] shader) {
        long handle = sLastHandle.incrementAndGet();
        getRenderer(handle);
        return handle;
    }

    public static synchronized void destroyAndroidSDK(long handle) {
        sRenderers.remove(handle);
    }

    public static long createEGLDisplay() {
        return sLastHandle.incrementAndGet();
    }

    public static void destroyEGLDisplay(long display) {
    }

    public static void setCleanColor(long handle) {
    }

    /** A grey noise frame of the given size, as JPEG. */
    public static byte[] generateNoiseFrame2JPEG(int width, int height, int seed, boolean gray) {
        Random random = new Random(seed);
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            int v = random.nextInt(256);
            colors[i] = Color.rgb(v, v, v);
        }
        return toJpeg(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888));
    }

    /** The given noise frame scaled to the given size, as JPEG. */
    public static byte[] generateNoiseBigFrame2JPEG(byte[] jpeg, int width, int height) {
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return frame == null ? null : toJpeg(Bitmap.createScaledBitmap(frame, width, height, true));
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Histogram equalisation of the brightness: level i maps to 255 times its cumulative share. */
    public static int[] getHighlightHistogramEqualizationTable(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] colors = new int[w * h];
        bitmap.getPixels(colors, 0, w, 0, 0, w, h);
        double[] histogram = statisticsHistogram(colors, w, h, Enum_HistogramType.HISTOGRAM_BRIGHTNESS.ordinal());
        int[] table = new int[256];
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += histogram[i];
            table[i] = (int) Math.round(255 * sum / colors.length);
        }
        return table;
    }

    /**
     * Tint slopes for split toning: the shadow and highlight colours (hue in degrees, saturation
     * 0..100) as RGB gains, then the balance (-100..100) mapped to 0..1 for each channel.
     */
    public static float[] getSplitToneCurveSlope(int shadowHue, int shadowSaturation, int highlightHue,
                                                 int highlightSaturation, int balance) {
        float[] slopes = new float[9];
        int shadow = Color.HSVToColor(new float[]{shadowHue, shadowSaturation / 100f, 1f});
        int highlight = Color.HSVToColor(new float[]{highlightHue, highlightSaturation / 100f, 1f});
        int[] colors = {shadow, highlight};
        for (int i = 0; i < 2; i++) {
            slopes[i * 3] = Color.red(colors[i]) / 255f;
            slopes[i * 3 + 1] = Color.green(colors[i]) / 255f;
            slopes[i * 3 + 2] = Color.blue(colors[i]) / 255f;
        }
        for (int i = 6; i < 9; i++) {
            slopes[i] = (balance + 100) / 200f;
        }
        return slopes;
    }

    /** Pixel count per level (0..255) of the brightness or of one colour channel. */
    public static double[] statisticsHistogram(int[] colors, int width, int height, int type) {
        double[] histogram = new double[256];
        for (int i = 0; i < width * height; i++) {
            int c = colors[i];
            int level;
            if (type == Enum_HistogramType.HISTOGRAM_RED.ordinal()) {
                level = Color.red(c);
            } else if (type == Enum_HistogramType.HISTOGRAM_GREEN.ordinal()) {
                level = Color.green(c);
            } else if (type == Enum_HistogramType.HISTOGRAM_BLUE.ordinal()) {
                level = Color.blue(c);
            } else {
                level = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            }
            histogram[level]++;
        }
        return histogram;
    }

    /**
     * A 4x4 transform (column-major) for the ImageCorrection command: rotation, stretch (0 means
     * none) and the two perspective tilts per pixel.
     */
    public static double[] genDisortCorrectMatrix(long handle, int width, int height, float rotate, float persLR,
                                                  float persUD, float streLR, float streUD) {
        double r = Math.toRadians(rotate);
        double sx = streLR > 0 ? streLR : 1;
        double sy = streUD > 0 ? streUD : 1;
        return new double[]{
                Math.cos(r) * sx, Math.sin(r) * sy, 0, persLR / width,
                -Math.sin(r) * sx, Math.cos(r) * sy, 0, persUD / height,
                0, 0, 1, 0,
                0, 0, 0, 1};
    }

    /** The BarrelDisort parameters: factor, type and the image centre. */
    public static double[] getBarrelDisortParam(long handle, int type, int width, int height, float factor) {
        return new double[]{factor, type, width / 2.0, height / 2.0};
    }
}
