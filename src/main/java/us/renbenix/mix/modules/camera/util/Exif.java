package us.renbenix.mix.modules.camera.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the EXIF block of JPEG files. The block is the APP1 segment content:
 * "Exif\0\0" followed by the TIFF data (see PGExifInfo).
 */
public class Exif {

    /**
     * The EXIF block of the JPEG file, or null when it has none.
     */
    public static byte[] getExifData(String path) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            return find(in);
        } finally {
            in.close();
        }
    }

    public static byte[] getExifData(byte[] jpeg) throws IOException {
        return find(new DataInputStream(new ByteArrayInputStream(jpeg)));
    }

    /**
     * Writes dst as the JPEG src with its EXIF block replaced by exif (none when null).
     */
    public static void exifToJpegFile(String src, String dst, byte[] exif) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dst));
            readStart(in);
            out.write(0xFF);
            out.write(0xD8);
            if (exif != null) {
                writeSegment(out, 0xFFE1, exif);
            }
            int marker;
            while ((marker = in.readUnsignedShort()) != 0xFFDA && marker != 0xFFD9) {
                byte[] segment = readSegment(in);
                if (!isExif(marker, segment)) {
                    writeSegment(out, marker, segment);
                }
            }
            // The scan and everything after it is copied as it is.
            out.write(marker >> 8);
            out.write(marker & 0xFF);
            copy(in, out);
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Rotation in degrees (0, 90, 180, 270) that the file's EXIF asks for; 0 when it cannot be read.
     */
    public static int getPhotoOrientation(String path) {
        try {
            return new PGExifInfo(getExifData(path)).getOrientation();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same as getPhotoOrientation for JPEG bytes.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            return new PGExifInfo(getExifData(jpeg)).getOrientation();
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] find(DataInputStream in) throws IOException {
        readStart(in);
        int marker;
        while ((marker = in.readUnsignedShort()) != 0xFFDA && marker != 0xFFD9) {
            byte[] segment = readSegment(in);
            if (isExif(marker, segment)) {
                return segment;
            }
        }
        return null;
    }

    private static void readStart(DataInputStream in) throws IOException {
        if (in.readUnsignedShort() != 0xFFD8) {
            throw new IOException("not a JPEG");
        }
    }

    private static byte[] readSegment(DataInputStream in) throws IOException {
        byte[] segment = new byte[in.readUnsignedShort() - 2];
        in.readFully(segment);
        return segment;
    }

    private static void writeSegment(OutputStream out, int marker, byte[] segment) throws IOException {
        int length = segment.length + 2;
        out.write(new byte[]{(byte) (marker >> 8), (byte) marker, (byte) (length >> 8), (byte) length});
        out.write(segment);
    }

    private static boolean isExif(int marker, byte[] segment) {
        return marker == 0xFFE1 && segment.length > 6 && segment[0] == 'E' && segment[1] == 'x'
                && segment[2] == 'i' && segment[3] == 'f' && segment[4] == 0 && segment[5] == 0;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
