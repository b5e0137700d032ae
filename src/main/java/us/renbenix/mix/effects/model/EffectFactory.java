/*
 * Builds the GPU command string for an effect, and lazily loads one asset file into a byte array
 * that is cached in a static field for the life of the process.
 */
package us.renbenix.mix.effects.model;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import us.renbenix.mix.effects.model.entity.Effect;

public final class EffectFactory {

    /**
     * Cache filled by getShaderFile; while it is null, the next call reads the asset again.
     */
    public static byte[] array;

    /**
     * Prefixes the effect's gpuCmdStr with "Effect=".
     */
    public static String getGPUCmd(Effect effect) {
        return "Effect=" + effect.gpuCmdStr;
    }

    /**
     * Synchronized on the class, so only one thread reads the asset, and after a successful read
     * every call returns the same array. On IOException the stack trace is printed, array stays
     * null and null is returned, so a later call tries again.
     */
    public static synchronized byte[] getShaderFile(Context ctx) {
        if (array == null) {
            AssetManager am = ctx.getAssets();
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(am.open("load_background.jpg", 3));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The asset is copied in 4096-byte chunks until read returns -1.
                byte[] buf = new byte[4096];
                int len;
                while ((len = bis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                baos.flush();
                array = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return array;
    }
}
