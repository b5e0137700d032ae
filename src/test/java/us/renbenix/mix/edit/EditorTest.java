/*
 * Each test opens the editor on a fresh home picture through Editor.open, then taps and drags as a
 * user would and compares Editor.composite snapshots taken before and after each step. Those
 * snapshots are the JSON Save would pass on, with generated keys and times stripped by
 * Editor.plain, so equal strings mean equal effects. Save is checked through the Intent that
 * Editor.save captures, and prompts through ShadowDialog.getLatestDialog. Repeated taps on one
 * view count because Editor.tap moves the clock a second ahead before each click.
 */
package us.renbenix.mix.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.landingpage.MixMainActivity;
import us.renbenix.mix.modules.saveshare.DonePhotoActivity;

/**
 * The editor opened from the home: a filter, its strength and an adjustment change what Save hands
 * on; undo and redo walk those steps; Save opens the done screen. Leaving asks only while
 * something is changed, and a file that is no picture is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Test
    public void filterStrengthAdjustUndoRedoAndSave() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        String none = Editor.composite(beauty);
        // With nothing chosen the effect list is empty, and this string is the baseline that the
        // undo steps below must come back to exactly.
        assertTrue(none, none.contains("\"effectList\":[]"));
        RecyclerView filters = beauty.findViewById(R.id.main_bottom_composites);
        Editor.tap(Editor.item(filters, 1));
        String filter = Editor.composite(beauty);
        assertTrue(filter, filter.contains("\"type\":\"Filter\""));
        // The chosen filter tapped again shows its strength, full at first.
        Editor.tap(Editor.item(filters, 1));
        String full = Editor.composite(beauty);
        Editor.drag(beauty.findViewById(R.id.edit_second_filter_bar), 80);
        String weaker = Editor.composite(beauty);
        // The pattern accepts only an Opacity of 10.0 to 99.0 with a zero fraction, so the 80 px
        // drag must leave a whole-number strength of two digits.
        assertTrue(weaker, weaker.matches(".*\"value\":[1-9][0-9]\\.0,\"noEffectValue\":0\\.0,\"key\":\"Opacity\".*"));

        View undo = beauty.findViewById(R.id.undo);
        Editor.tap(undo);
        assertEquals(full, Editor.composite(beauty));
        // One undo took back the drag; these two more must reach the untouched baseline, so the
        // filter choice and the reopened strength take them.
        Editor.tap(undo);
        Editor.tap(undo);
        assertEquals(none, Editor.composite(beauty));
        // Three redos replay the three undone steps in order and must end on the weakened filter,
        // not the full one.
        for (int i = 0; i < 3; i++) {
            Editor.tap(beauty.findViewById(R.id.redo));
        }
        assertEquals(weaker, Editor.composite(beauty));

        // The tool box opens on the adjustments; the first is the exposure.
        Editor.tap(beauty.findViewById(R.id.edit_box));
        Editor.tap(((ViewGroup) beauty.findViewById(R.id.menu_items)).getChildAt(0));
        Editor.drag(beauty.findViewById(R.id.item_seek_bar), 60);
        String adjusted = Editor.composite(beauty);
        // The pattern needs an Exposure value of 1 followed by decimal digits, so a 60 px drag
        // lands between 1 and 2.
        assertTrue(adjusted, adjusted.matches(".*\"value\":1\\.\\d+,\"noEffectValue\":0\\.0,\"key\":\"Exposure\".*"));

        Intent done = Editor.save(beauty);
        assertEquals(DonePhotoActivity.class.getName(), done.getComponent().getClassName());
        // The done screen is handed the source picture's path, the file Editor.open made.
        assertEquals(Editor.picture, done.getStringExtra("photo_path"));
        // The intent's composite, stripped the same way, must equal the last live snapshot, so
        // Save passes on the effects exactly as they stood.
        assertEquals(adjusted, Editor.plain(done.getStringExtra("composite_json")));
        // Built from that intent alone, the done screen must not finish at once, so the extras are
        // enough for it to start.
        assertFalse(Robolectric.buildActivity(DonePhotoActivity.class, done).setup().get().isFinishing());
    }

    @Test
    public void leavingAsksOnlyWhileSomethingIsChanged() throws Exception {
        BeautyActivity beauty = Editor.open(true);
        Editor.tap(Editor.item((RecyclerView) beauty.findViewById(R.id.main_bottom_composites), 1));
        Editor.tap(beauty.findViewById(R.id.re_take));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(beauty.getString(R.string.composite_sdk_is_quit),
                ((TextView) ask.findViewById(R.id.dialog_tv)).getText().toString());
        // The negative button dismisses the prompt and keeps the editor open.
        ask.findViewById(R.id.negative_btn).performClick();
        assertFalse(beauty.isFinishing());

        // Undone, the photo is as it came: Save passes it on unedited, writing nothing.
        Editor.tap(beauty.findViewById(R.id.undo));
        Intent done = Editor.save(beauty);
        // The default of true makes a missing extra fail; only an explicit false passes.
        assertFalse(done.getBooleanExtra("photo_edit_state", true));
        String[] saved = new File(CameraBusinessSettingModel.instance().getPictureSavePath()).list();
        // File.list gives null when the folder does not exist, so both a missing folder and an
        // empty one count as nothing written.
        assertTrue(saved == null || saved.length == 0);
        // After the undo nothing is changed, so leaving must finish the editor without a prompt.
        Editor.tap(beauty.findViewById(R.id.re_take));
        assertTrue(beauty.isFinishing());
    }

    @Test
    public void aFileThatIsNoPictureIsRefused() throws Exception {
        // With false, open overwrites the picture with text before launch, and its final wait is
        // satisfied at once.
        BeautyActivity beauty = Editor.open(false);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(beauty.getString(R.string.composite_sdk_crop_load_failed),
                ((TextView) refused.findViewById(R.id.dialog_tv)).getText().toString());
        refused.findViewById(R.id.negative_btn).performClick();
        assertTrue(beauty.isFinishing());
    }

    @Test
    public void withoutStoragePermissionTheEditorGoesHome() {
        // Built directly, without the Home.device() and home launch that Editor.open performs
        // first, the editor must finish and start the landing page.
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class).setup().get();
        assertTrue(beauty.isFinishing());
        assertEquals(MixMainActivity.class.getName(), shadowOf(beauty).getNextStartedActivity().getComponent().getClassName());
    }
}
