/*
 * Holds one JPEG noise frame with the width and height it was made for, shared process-wide
 * through a lazily created singleton whose methods are all synchronized.
 */
package us.renbenix.mix.renderer;

public class NoiseFrameCache {
    private static NoiseFrameCache sInstance = null;
    private byte[] mNoiseFrame;
    private int mWidth;
    private int mHeight;

    private NoiseFrameCache() {
    }

    public synchronized static NoiseFrameCache getInstance() {
        if (sInstance == null) {
            sInstance = new NoiseFrameCache();
        }
        return sInstance;
    }

    /**
     * Exact size match only; a 0x0 request before any set or after clearCache matches but returns
     * null.
     */
    public synchronized byte[] getNoiseFrame(int w, int h) {
        if (w == mWidth && h == mHeight) {
            return mNoiseFrame;
        } else {
            return null;
        }
    }

    /**
     * Replaces the only entry, so a frame of another size is dropped.
     */
    public synchronized void setNoiseFrame(int w, int h, byte[] noiseFrame) {
        mNoiseFrame = noiseFrame;
        mWidth = w;
        mHeight = h;
    }

    public synchronized void clearCache() {
        mNoiseFrame = null;
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * Null when either size is zero or no frame is stored; the returned Item refers to the cached
     * array itself.
     */
    public synchronized Item getLatestNoiseFrame() {
        Item item = null;
        if (mWidth != 0 && mHeight != 0 && mNoiseFrame != null) {
            item = new Item();
            item.width = mWidth;
            item.height = mHeight;
            item.buf = mNoiseFrame;
        }
        return item;
    }

    public static class Item {
        public int width;
        public int height;
        public byte[] buf;
    }
}
