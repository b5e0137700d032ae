package us.renbenix.mix.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.CropMask;

/**
 * The editor's tools, opened from the editor on a 64 x 48 picture: a crop to a ratio gives the
 * saved picture that shape; a curve, a split tone and a tilt-shift reach the composite that Save
 * hands on, and undo takes a tool's step back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {

    @Test
    public void turnedAndCroppedToARatioTheSavedPictureTakesThatShape() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(beauty.findViewById(R.id.edit_crop));
        // A quarter turn stands the picture 48 x 64, and the ratios follow: the fifth is 9:16.
        Editor.tap(Editor.rowItem(beauty, R.id.crop_mode_menu_layout, 2));
        Editor.tap(Editor.rowItem(beauty, R.id.crop_mode_menu_layout, 1));
        Editor.tap(Editor.rowItem(beauty, R.id.crop_frame_layout, 4));
        // Leaving the crop applies it.
        Editor.tap(beauty.findViewById(R.id.edit_filter));
        Intent done = Editor.save(beauty);
        assertTrue(done.getBooleanExtra("composite_distort_crop_state", false));
        Bitmap saved = Editor.saved();
        assertEquals(36, saved.getWidth());
        assertEquals(64, saved.getHeight());
    }

    @Test
    public void barrelFromTheCropMenuReachesTheSavedPicture() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(beauty.findViewById(R.id.edit_crop));
        // The last mode of the menu, Barrel, bends the picture by the slider.
        Editor.tap(Editor.rowItem(beauty, R.id.crop_mode_menu_layout, 7));
        Editor.drag(beauty.findViewById(R.id.adjust_seek_bar), 60);
        Editor.tap(beauty.findViewById(R.id.edit_filter));
        Intent done = Editor.save(beauty);
        assertTrue(done.getBooleanExtra("composite_distort_crop_state", false));
    }

    @Test
    public void sidesDraggedBackOutKeepTheFramesRatio() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(beauty.findViewById(R.id.edit_crop));
        // The 4:3 frame, tapped again, turns 3:4.
        Editor.tap(Editor.rowItem(beauty, R.id.crop_frame_layout, 2));
        Editor.tap(Editor.rowItem(beauty, R.id.crop_frame_layout, 2));
        CropMask mask = beauty.findViewById(R.id.crop_mask);
        View crop = beauty.findViewById(R.id.crop_photo);
        // The top side pulled in, then partly back out; then the right side the same way. Pulling a
        // side in sets the ratio again, so the frame is checked in between.
        RectF f = mask.getCropShownRect();
        Editor.stroke(crop, f.centerX(), f.top, f.centerX(), f.top + 60, f.centerX(), f.top + 30);
        f = mask.getCropShownRect();
        assertEquals(4 / 3f, f.height() / f.width(), 0.01f);
        Editor.stroke(crop, f.right, f.centerY(), f.right - 60, f.centerY(), f.right - 30, f.centerY());
        Editor.tap(beauty.findViewById(R.id.edit_filter));
        Editor.save(beauty);
        Bitmap saved = Editor.saved();
        assertEquals(saved.getHeight() * 3 / 4f, saved.getWidth(), 1);
    }

    @Test
    public void curveSplitToneAndTiltShiftReachTheSavedComposite() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(beauty.findViewById(R.id.edit_box));
        RecyclerView tools = beauty.findViewById(R.id.edit_second_menu);
        Editor.tap(Editor.item(tools, 3));
        String before = Editor.composite(beauty);
        Editor.tap(Editor.item((RecyclerView) beauty.findViewById(R.id.edit_curve_recycle_view), 1));
        String curve = Editor.composite(beauty);
        assertNotEquals(before, curve);
        View undo = beauty.findViewById(R.id.undo);
        Editor.tap(undo);
        assertEquals(before, Editor.composite(beauty));
        Editor.tap(beauty.findViewById(R.id.redo));
        assertEquals(curve, Editor.composite(beauty));

        Editor.tap(Editor.item(tools, 4));
        Editor.drag(beauty.findViewById(R.id.edit_split_high_shadow_bar), 60);
        String split = Editor.composite(beauty);
        assertTrue(split, split.matches(".*\"value\":[1-9][0-9.]*,\"noEffectValue\":0\\.0,\"key\":\"Shadow_Hue\".*"));

        Editor.tap(Editor.item(tools, 2));
        Editor.tap(beauty.findViewById(R.id.tilt_shift_circle_layout));
        String tilt = Editor.composite(beauty);
        assertTrue(tilt, tilt.contains("{\"key\":\"TiltShiftCircle\""));
        Editor.tap(undo);
        assertEquals(split, Editor.composite(beauty));
        Editor.tap(beauty.findViewById(R.id.redo));

        Intent done = Editor.save(beauty);
        assertEquals(tilt, Editor.plain(done.getStringExtra("composite_json")));
    }

    @Test
    public void aTiltShiftDragShowsItsMaskOverThePicture() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(beauty.findViewById(R.id.edit_box));
        Editor.tap(Editor.item((RecyclerView) beauty.findViewById(R.id.edit_second_menu), 2));
        Editor.tap(beauty.findViewById(R.id.tilt_shift_circle_layout));
        ViewGroup picture = beauty.findViewById(R.id.main_compare_glsurfaceview);
        Editor.stroke(picture.getChildAt(picture.getChildCount() - 1), 30, 30, 40, 35, 50, 40);
        // The mask captured at the drag's end was put over the picture while it rendered again.
        ImageView mask = null;
        for (int i = 0; i < picture.getChildCount(); i++) {
            if (picture.getChildAt(i).getClass() == ImageView.class) {
                mask = (ImageView) picture.getChildAt(i);
            }
        }
        assertTrue(mask != null && mask.getDrawable() != null);
    }

    @Test
    public void clearTakesATiltShiftAwayAndUndoBringsItBack() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(beauty.findViewById(R.id.edit_box));
        Editor.tap(Editor.item((RecyclerView) beauty.findViewById(R.id.edit_second_menu), 2));
        Editor.tap(beauty.findViewById(R.id.tilt_shift_circle_layout));
        String tilt = Editor.composite(beauty);
        View clear = beauty.findViewById(R.id.img_filter_clear);
        assertTrue(clear.isEnabled());
        Editor.tap(clear);
        assertFalse(Editor.composite(beauty).contains("TiltShift"));
        Editor.tap(beauty.findViewById(R.id.undo));
        assertEquals(tilt, Editor.composite(beauty));
    }
}
