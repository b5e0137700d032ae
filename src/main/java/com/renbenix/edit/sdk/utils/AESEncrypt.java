package com.renbenix.edit.sdk.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC encryption of text, used to store composite effects. The key is the first 16 bytes
 * of SHA-256 of the password; a random IV goes in front of the cipher text. Results travel as hex.
 */
public final class AESEncrypt {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String PASSWORD = "PicsCraft.composite.v1";

    private AESEncrypt() {
    }

    /**
     * The app's password for composites.
     */
    public static String getPassword() {
        return PASSWORD;
    }

    /**
     * IV followed by the cipher text of the UTF-8 content; null on failure.
     */
    public static byte[] encrypt(String content, String password) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(content.getBytes(UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return out;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * The text that encrypt took; null if the data or password is wrong.
     */
    public static String decrypt(byte[] data, String password) {
        try {
            Cipher c = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(data, 16));
            return new String(c.doFinal(data, 16, data.length - 16), UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String password, byte[] iv) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string; null for an empty string.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
