package us.renbenix.mix.modules.settings.login.lib;

/**
 * Base64 for the account API (the avatar upload): standard alphabet, padded, one line.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
