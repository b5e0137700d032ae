package us.renbenix.mix.modules.camera.util;

/**
 * Edits tags of an EXIF block in place ("Exif\0\0" + TIFF, as Exif reads it). Only tags that are
 * already in the block change; a null block stays null.
 */
public class PGExifInfo {
    private static final int TIFF = 6;
    private static final int TAG_ORIENTATION = 0x0112;
    private static final int TAG_EXIF_IFD = 0x8769;
    private static final int TAG_PIXEL_X = 0xA002;
    private static final int TAG_PIXEL_Y = 0xA003;

    private final byte[] mData;

    public PGExifInfo(byte[] exifData) {
        mData = exifData;
    }

    public byte[] getExifData() {
        return mData;
    }

    /**
     * Sets the orientation tag for a rotation of 0, 90, 180 or 270 degrees.
     */
    public void setOrientation(int degree) {
        put(entry(TAG_ORIENTATION), degree == 90 ? 6 : degree == 180 ? 3 : degree == 270 ? 8 : 1);
    }

    public void setSize(int width, int height) {
        put(entry(TAG_PIXEL_X), width);
        put(entry(TAG_PIXEL_Y), height);
    }

    /**
     * Rotation in degrees that the orientation tag asks for; 0 when there is none.
     */
    int getOrientation() {
        int entry = entry(TAG_ORIENTATION);
        switch (entry < 0 ? 1 : get(entry + 8, 2)) {
            case 6:
                return 90;
            case 3:
                return 180;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Offset of the 12-byte entry of tag in IFD0 or in the Exif IFD, or -1.
     */
    private int entry(int tag) {
        try {
            int ifd0 = get(TIFF + 4, 4);
            int entry = find(ifd0, tag);
            if (entry < 0) {
                int exifIfd = find(ifd0, TAG_EXIF_IFD);
                if (exifIfd >= 0) {
                    entry = find(get(exifIfd + 8, 4), tag);
                }
            }
            return entry;
        } catch (RuntimeException e) {
            // No block, or a broken one.
            return -1;
        }
    }

    private int find(int ifd, int tag) {
        int start = TIFF + ifd;
        int count = get(start, 2);
        for (int i = 0; i < count; i++) {
            int entry = start + 2 + 12 * i;
            if (get(entry, 2) == tag) {
                return entry;
            }
        }
        return -1;
    }

    /**
     * Reads an unsigned value of length bytes in the block's byte order ("II" little endian).
     */
    private int get(int offset, int length) {
        boolean little = mData[TIFF] == 'I';
        int value = 0;
        for (int i = 0; i < length; i++) {
            int b = mData[offset + (little ? length - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Writes value into the entry as a SHORT (type 3) or LONG.
     */
    private void put(int entry, int value) {
        if (entry < 0) {
            return;
        }
        boolean little = mData[TIFF] == 'I';
        int length = get(entry + 2, 2) == 3 ? 2 : 4;
        for (int i = 0; i < length; i++) {
            int shift = 8 * (little ? i : length - 1 - i);
            mData[entry + 8 + i] = (byte) (value >> shift);
        }
    }
}
