/*
 * Asynchronous render callbacks pass their outcome through the one-slot mOut array, storing a
 * Bitmap or "failed". result() waits for that value, clears it, and turns a bitmap into a string
 * with EffectsTestSupport.describe. The install tests launch through AppLauncher and then either
 * press the guide start or deliver InstallDBService's intent by hand. The render tests make JPEGs
 * with EffectsTestSupport.jpeg and push render methods through EffectsTestSupport.sdk().makePhoto
 * or PhotoSaveController.saveBigPhoto.
 */
package us.renbenix.mix.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectDatabaseHelper;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.install.InstallDBService;
import us.renbenix.mix.modules.saveshare.PhotoSaveController;
import us.renbenix.mix.renderer.model.CropRendererMethodForLittlePictureInfo;
import us.renbenix.mix.renderer.model.CropRendererMethodForPictureInfo;
import us.renbenix.mix.renderer.model.CropRendererMethodForPictureInfoEx;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

/**
 * The effects data installed on the first start and read back by the filter list, and pictures
 * rendered and cropped through the render SDK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    /**
     * Every callback in a test shares this slot, and result() reads and resets it; each render
     * must be awaited before the next starts, or a later outcome would be read as an earlier
     * one's.
     */
    private final Object[] mOut = new Object[1];

    @Test
    public void guideStartInstallsEffectsThatTheFilterListReads() throws Exception {
        Activity home = AppLauncher.launch().get();
        EffectsTestSupport.pressGuideStart(home);
        // Pressing the guide start alone must leave the database marked installed, with no service
        // run by hand.
        assertTrue(InstallDBService.hasInstalledDB(home));
        EffectModel model = EffectModel.getInstance();
        List<String> keys = new ArrayList<>();
        for (CompositeEffect ce : model.getCompositeEffectList()) {
            keys.add(ce.key);
        }
        // A null comparator sorts by natural String order, so the check does not depend on the
        // order the model returns composites.
        keys.sort(null);
        assertEquals("[Composite_Default_01, Composite_Default_02, Composite_Default_03, Composite_Default_04]", keys.toString());
        assertEquals(4, model.getEffectList(Effect.Type.Filter).size());
        assertEquals(2, model.getEffectList(Effect.Type.LUT).size());
        // The second default composite's effects string pins its filter, its lighting effect and
        // that effect's Opacity and textureAngle parameters.
        assertEquals("C360_BW_Normal Lighting_Halo_22:Opacity=60.0:textureAngle=90.0",
                EffectsTestSupport.effects(EffectsTestSupport.composite("Composite_Default_02")));
        // Install also unpacks asset files under the files directory; these two paths must exist
        // as regular files.
        assertTrue(new File(home.getFilesDir(), "effect/lighting/texture/lighting_halo/halo_22.png").isFile());
        assertTrue(new File(home.getFilesDir(), "effect/filter/icon/c360_bw_normal.png").isFile());
    }

    @Test
    public void updateStartWithoutDataInstallsThroughTheService() throws Exception {
        // Storing the current app version makes this start look like a later launch rather than a
        // first run, and with no data installed it must start InstallDBService.
        SharedPreferencesUtils.setAppVersion(MainApplication.getApp(), Integer.parseInt(Constants.sAppVersion));
        Activity home = AppLauncher.launch().get();
        Intent service = AppLauncher.nextStartedService(InstallDBService.class);
        assertNotNull(service);
        // Robolectric records a started service without running it, so the captured intent is
        // delivered here with flags 0 and start id 1.
        Robolectric.buildIntentService(InstallDBService.class, service).create().startCommand(0, 1);
        // The install may finish off the main thread, so the test waits until the flag reads
        // installed.
        EffectsTestSupport.idleUntil(() -> InstallDBService.hasInstalledDB(home));
        assertEquals(4, EffectModel.getInstance().getCompositeEffectList().size());
    }

    @Test
    public void anUpdateOpensTheEffectsDatabaseOfVersion6() throws Exception {
        File path = new File(MainApplication.getApp().getCacheDir(), "effect6.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // These two tables and their row form an old schema stamped as version 6.
        old.execSQL("CREATE TABLE effect_type(key TEXT, type TEXT)");
        old.execSQL("CREATE TABLE composite_effect(id INTEGER PRIMARY KEY, open INTEGER)");
        old.execSQL("INSERT INTO effect_type VALUES('Lighting_Halo', 'Lighting')");
        old.setVersion(6);
        old.close();
        // Opening at EffectDatabaseHelper.VERSION lets SQLiteOpenHelper take its version-change
        // path from 6, and the query below proves the effect_type key reached effect_type_order.
        SQLiteDatabase db = new EffectDatabaseHelper(MainApplication.getApp(), path.getPath(), null,
                EffectDatabaseHelper.VERSION).getWritableDatabase();
        // try-with-resources closes the cursor before the database is closed.
        try (Cursor orders = db.rawQuery("SELECT effect_key FROM effect_type_order", null)) {
            assertTrue(orders.moveToFirst());
            assertEquals("Lighting_Halo", orders.getString(0));
        }
        db.close();
    }

    @Test
    public void compositeRendersThroughSdkManagerToAnUprightFile() throws Exception {
        Activity home = AppLauncher.launch().get();
        EffectsTestSupport.pressGuideStart(home);
        CompositeEffect flare = EffectsTestSupport.composite("Composite_Default_02");
        EffectsTestSupport.effects(flare);
        MakePhotoModel[] models = MakePhotoModel.getMakePhotoModelArrayForCompare(flare, EffectModel.getInstance());
        // A 640x480 JPEG tagged as turned 90 degrees must be saved upright, so the expected size
        // below is 480x640.
        File picture = EffectsTestSupport.jpeg(home.getCacheDir(), 640, 480, ExifInterface.ORIENTATION_ROTATE_90);
        PhotoSaveController.saveBigPhoto(home, picture.getPath(), EffectsTestSupport.sdk(), models,
                new PhotoSaveController.SaveCallback() {
                    public void onSaveFinished(String savePath) {
                        mOut[0] = BitmapFactory.decodeFile(savePath);
                    }

                    public void onSaveFailed() {
                        mOut[0] = "failed";
                    }
                });
        assertEquals("480x640 rbb", result());
        // The last command sent to the SDK must start with the blend effect and carry Opacity=60.0
        // and textureAngle=90.0 as Blend_Screen_Mix parameters.
        String command = PGRendererMethod.getLastEffect();
        assertTrue(command, command.startsWith("Effect=Blend_Screen_Mix;")
                && command.contains("|Blend_Screen_Mix:Opacity=60.0") && command.contains("|Blend_Screen_Mix:textureAngle=90.0"));
    }

    @Test
    public void cameraSquareOfATurnedShotIsSquareAndUpright() throws Exception {
        Activity home = AppLauncher.launch().get();
        // After the quarter turn the 800x600 shot stands 600x800; full width and the band from
        // 12.5% to 87.5% of height keep 600 x (0.75 × 800) = 600x600, the size asserted below.
        PictureInfo info = info(new RectF(0, 0.125f, 1, 0.875f));
        info.setRotateOrientation(90);
        // A crop size of 1600 exceeds that square, yet the expected result is still 600 pixels a
        // side.
        info.setCropSize(1600);
        info.setFileSavePath(new File(home.getFilesDir(), "square.jpg").getPath());
        CropRendererMethodForPictureInfo crop = new CropRendererMethodForPictureInfo(home);
        crop.setInputPictureInfo(info, Files.readAllBytes(EffectsTestSupport.jpeg(home.getCacheDir(), 800, 600, 1).toPath()),
                new CropRendererMethodForPictureInfo.RendererActionListener() {
                    public void success(String path, PictureInfo pictureInfo) {
                        mOut[0] = BitmapFactory.decodeFile(path);
                    }

                    public void fail() {
                        mOut[0] = "failed";
                    }
                });
        EffectsTestSupport.sdk().makePhoto(crop);
        assertEquals("600x600 rbb", result());
    }

    @Test
    public void cropToolMirrorsItsCutLikeItsBitmapCrop() throws Exception {
        Activity home = AppLauncher.launch().get();
        final String path = EffectsTestSupport.jpeg(home.getCacheDir(), 800, 600, 1).getPath();
        // The straightening pass before the crop leaves the picture as the made one.
        EffectsTestSupport.sdk().makePhoto(new PGRendererMethod() {
            public void rendererAction() {
                setImageFromPath(0, path);
                make();
            }
        });
        CropRendererMethodForPictureInfoEx bySdk = new CropRendererMethodForPictureInfoEx(home);
        bySdk.setInputPictureInfo(mirroredLeftCut(), path, listener());
        EffectsTestSupport.sdk().makePhoto(bySdk);
        // The cut keeps 0.6 × 800 = 480 by 0.6 × 600 = 360, mirrored; the bitmap tool below must
        // give the same description.
        assertEquals("480x360 brr", result());
        CropRendererMethodForLittlePictureInfo byBitmap = new CropRendererMethodForLittlePictureInfo(home);
        // A fresh info from mirroredLeftCut feeds this run, so both tools start from the same
        // settings.
        byBitmap.setInputPictureInfo(mirroredLeftCut(), path, listener());
        EffectsTestSupport.sdk().makePhoto(byBitmap);
        assertEquals("480x360 brr", result());
    }

    /** An 800x600 picture's info with this cut. */
    private static PictureInfo info(RectF cut) {
        PictureInfo info = new PictureInfo();
        info.setPicSize(new SizeInfo(800, 600));
        info.setCutRect(cut);
        return info;
    }

    /** The left 60% (red, then blue) of the middle, mirrored after the cut. */
    private static PictureInfo mirroredLeftCut() {
        PictureInfo info = info(new RectF(0, 0.1f, 0.6f, 0.7f));
        info.setSrcAspectRatio(800 / 600f);
        info.setMirrorH(true);
        return info;
    }

    private CropRendererMethodForPictureInfoEx.RendererActionListener listener() {
        return new CropRendererMethodForPictureInfoEx.RendererActionListener() {
            // Only the bitmap success and fail write the slot; the path success and cancel leave
            // it empty, and result() would go on waiting.
            public void success(Bitmap bmp, PictureInfo pictureInfo) {
                mOut[0] = bmp;
            }

            public void success(String p, PictureInfo pictureInfo) {
            }

            public void cancelled() {
            }

            public void fail() {
                mOut[0] = "failed";
            }
        };
    }

    /** Waits for the picture (or "failed") and describes it. */
    private String result() throws Exception {
        // Waits until a callback fills the slot, then empties it for the next render.
        EffectsTestSupport.idleUntil(() -> mOut[0] != null);
        Object out = mOut[0];
        mOut[0] = null;
        // A bitmap is described; anything else, such as "failed", is returned as its string.
        return out instanceof Bitmap ? EffectsTestSupport.describe((Bitmap) out) : String.valueOf(out);
    }
}
