package us.renbenix.mix.toolkit.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request signatures and file etags.
 */
public class EncryptUtils {
    /**
     * Etag block size, 4 MB.
     */
    private static final int BLOCK = 4 * 1024 * 1024;

    /**
     * Signature of a request: lowercase hex MD5 of every "name" + "value" pair in name order
     * (a null value counts as ""), followed by key.
     */
    public static String getSig(Map<String, String> params, String key) {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            String value = params.get(name);
            sb.append(name).append(value == null ? "" : value);
        }
        sb.append(key);
        byte[] digest = digest("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Etag of the file as the upload store computes it: the SHA-1 of each 4 MB block; one block
     * gives 0x16 + its SHA-1, more give 0x96 + the SHA-1 of the joined block hashes; URL-safe
     * Base64. Null when the file cannot be read.
     */
    public static String getQETAG(String filePath) {
        try {
            InputStream in = new FileInputStream(filePath);
            try {
                MessageDigest all = digest("SHA-1");
                byte[] buffer = new byte[BLOCK];
                byte[] last = null;
                int blocks = 0;
                int n;
                // An empty file is one empty block.
                while ((n = read(in, buffer)) > 0 || blocks == 0) {
                    MessageDigest block = digest("SHA-1");
                    block.update(buffer, 0, n);
                    last = block.digest();
                    all.update(last);
                    blocks++;
                }
                byte[] etag = new byte[21];
                etag[0] = (byte) (blocks > 1 ? 0x96 : 0x16);
                System.arraycopy(blocks > 1 ? all.digest() : last, 0, etag, 1, 20);
                return Base64.encodeToString(etag, Base64.URL_SAFE | Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills buffer as far as the stream goes; the count read.
     */
    private static int read(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
