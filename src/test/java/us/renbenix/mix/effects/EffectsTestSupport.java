package us.renbenix.mix.effects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.renderer.SDKManager;

/**
 * Shared steps of the effects and helper tests: the guide's start button, waiting on the main
 * looper, installed composites, the render SDK, and pictures made and described here.
 */
public final class EffectsTestSupport {

    private EffectsTestSupport() {
    }

    /** Idles the main looper, 100 ms of its clock at a time, until the condition holds (20 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Pages the first-run guide to its last page, presses start and waits until it is gone. */
    public static void pressGuideStart(Activity home) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        for (int i = 0; start == null && i < pager.getChildCount(); i++) {
            start = pager.getChildAt(i).findViewById(R.id.btn_start);
        }
        start.performClick();
        final View guide = home.findViewById(R.id.guide_container);
        idleUntil(() -> guide.getVisibility() == View.GONE);
    }

    /** The installed composite with this key. */
    public static CompositeEffect composite(String key) {
        for (CompositeEffect ce : EffectModel.getInstance().getCompositeEffectList()) {
            if (key.equals(ce.key)) {
                return ce;
            }
        }
        throw new AssertionError("no composite " + key);
    }

    /** The composite's effects as "key" or "key:param=value..." (float params), lazily read. */
    public static String effects(CompositeEffect ce) {
        if (ce.requireInitEffectList()) {
            ce.initEffectList();
        }
        StringBuilder sb = new StringBuilder();
        for (Effect effect : ce.effectList) {
            sb.append(sb.length() == 0 ? "" : " ").append(effect.key);
            for (ParamItem item : effect.getParam().getParamItemList()) {
                if (item instanceof ParamFloatItem) {
                    sb.append(':').append(item.key).append('=').append(((ParamFloatItem) item).value);
                }
            }
        }
        return sb.toString();
    }

    /** The app's render SDK, resumed as the screens that render do. */
    public static SDKManager sdk() {
        SDKManager sdk = MainApplication.getApp().getGlobalSdkManager();
        sdk.onResume();
        return sdk;
    }

    /** Size and the colours (r, b or ?) at 10%, 50% and 90% along the long edge, in its middle. */
    public static String describe(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        StringBuilder sb = new StringBuilder(w + "x" + h + " ");
        for (float f : new float[]{0.1f, 0.5f, 0.9f}) {
            int c = w > h ? b.getPixel((int) (w * f), h / 2) : b.getPixel(w / 2, (int) (h * f));
            sb.append(Color.red(c) > 200 && Color.blue(c) < 50 ? 'r' : Color.blue(c) > 200 && Color.red(c) < 50 ? 'b' : '?');
        }
        return sb.toString();
    }

    /** A JPEG of w x h, its left third red and the rest blue, with the EXIF orientation given. */
    public static File jpeg(File dir, int w, int h, int exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, w / 3f, h, paint);
        File file = new File(dir, "picture_" + w + "x" + h + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }
}
