/*
 * Drives the app through AppLauncher and checks what reaches the local backend or the effect
 * database. The request tests go through capture, which copies the first request's fields on one
 * path while the original handler still answers the app. They then compare a signature rebuilt by
 * sig with the one sent. The save test saves a changed stock composite and reads it back three
 * ways: parsed from its JSON, as raw database text, and as listed by key.
 */
package us.renbenix.mix.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.EffectsTestSupport;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.data.EffectSaveManager;
import us.renbenix.mix.modules.filterstore.StoreActivity;
import us.renbenix.mix.renderer.model.MakePhotoModel;

/**
 * The shared helpers as the app's code uses them: requests signed through BaseRequest, and
 * composites stored encrypted and read back through CompositeEffect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    @Test
    public void storeRequestCarriesTheBaseParamsAndItsSig() throws Exception {
        // Launching, tapping the store entry and setting up the started StoreActivity is what
        // makes the app ask for the newest packs; capture waits until that request arrives.
        Map<String, String> sent = capture("/api/v2/pack/newest", () -> {
            Activity home = AppLauncher.launch().get();
            home.findViewById(R.id.home_store).performClick();
            Robolectric.buildActivity(StoreActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        });
        // Joined into one string so a mismatch shows every field at once; appname is URL-decoded
        // once more before the compare.
        assertEquals("1 0 android 2 Pics Craft", sent.get("type") + " " + sent.get("skip") + " "
                + sent.get("platform") + " " + sent.get("system") + " " + URLDecoder.decode(sent.get("appname"), "UTF-8"));
        assertEquals(sig(sent, "YOUR_SIGN_KEY"), sent.get("sig"));
    }

    @Test
    public void updateCheckIsSignedWithItsOwnKeyAndName() throws Exception {
        // Launching alone triggers the update check, so the launch itself is the step.
        Map<String, String> sent = capture("/api/app/update", AppLauncher::launch);
        assertEquals("picscraft", sent.get("appName"));
        assertNull(sent.get("appname"));
        assertEquals(sig(sent, "YOUR_UPDATE_SIG_KEY"), sent.get("sig"));
    }

    @Test
    public void savedFilterIsStoredEncryptedAndReadBack() throws Exception {
        Activity home = AppLauncher.launch().get();
        EffectsTestSupport.pressGuideStart(home);
        CompositeEffect flare = EffectsTestSupport.composite("Composite_Default_02");
        EffectsTestSupport.effects(flare);
        MakePhotoModel[] models = MakePhotoModel.getMakePhotoModelArrayForCompare(flare, EffectModel.getInstance());
        // The editor starts clean; the user sets the flare's strength to 60.
        EffectDataManager.getInstance().clearCache();
        EffectDataManager.getInstance().getEffectOnly("Lighting_Halo_22").setFloatParamValue("Opacity", "Blend_Screen_Mix", 60);
        Bitmap icon = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // As the save screen does, which then parses its toString() back.
        CompositeEffect saved = EffectSaveManager.saveEffect(home, "My flare", "", "", "", icon, models);
        String effects = EffectsTestSupport.effects(CompositeEffect.loadFromJsonStr(saved.toString()));
        // The halo's Opacity comes back as 60.0, the value set above, so the saved JSON keeps the
        // parameter change.
        assertEquals("C360_BW_Normal Lighting_Halo_22:Opacity=60.0:textureAngle=0.0", effects);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getDatabasePath("effect.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT jsonStr FROM composite_effect WHERE key = ?", new String[]{saved.key})) {
            c.moveToFirst();
            // The stored column must not hold the effect key as plain text, which shows the row is
            // not kept as readable JSON.
            assertFalse(c.getString(0).contains("Lighting_Halo_22"));
        }
        CompositeEffect listed = EffectsTestSupport.composite(saved.key);
        // Looking the key up again gives the saved name, the user's own pack key "mine" and the
        // same effects as the parsed copy.
        assertEquals("My flare mine " + effects, listed.name + " " + listed.packKey + " " + EffectsTestSupport.effects(listed));
    }

    /** Runs the steps and returns the fields of the first request the server got on path. */
    private static Map<String, String> capture(String path, Step steps) throws Exception {
        BackendServer server = AppLauncher.server();
        // The live handler is kept so the wrapper can pass each request on and the app still gets
        // its normal answer.
        BackendServer.Handler handler = server.routes.get(path);
        Map<String, String> sent = new HashMap<>();
        server.routes.put(path, r -> {
            // The server handles requests on its pool threads while idleUntil reads sent on the
            // test thread, so both sides lock on the map.
            synchronized (sent) {
                // Only the first request to the path is kept; later ones pass through unrecorded.
                if (sent.isEmpty()) {
                    sent.putAll(r.params);
                }
            }
            return handler.handle(r);
        });
        try {
            steps.run();
            EffectsTestSupport.idleUntil(() -> {
                synchronized (sent) {
                    return !sent.isEmpty();
                }
            });
        } finally {
            // Restored in finally so a failing step or wait does not leave the wrapper in place
            // for later requests.
            server.routes.put(path, handler);
        }
        return sent;
    }

    /** What the server would check: MD5 of every other field as name + value in name order, then key. */
    private static String sig(Map<String, String> sent, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders names ascending; for example {b=2, a=1, sig=x} with key K gives the text
        // a1b2K.
        for (Map.Entry<String, String> e : new TreeMap<>(sent).entrySet()) {
            if (!e.getKey().equals("sig")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.append(key).toString().getBytes("UTF-8"));
        // BigInteger(1, ...) reads the digest as positive, and %032x pads with zeros so a digest
        // starting with zero bytes still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, md5));
    }

    /**
     * Unlike Runnable, a step may throw checked exceptions, which capture passes on to the test.
     */
    private interface Step {
        void run() throws Exception;
    }
}
