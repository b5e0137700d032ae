/*
 * Drives the editor through Share's steps to save two own filters, then checks the filter manager
 * and the stored filter list read through BeautyPresenter. The first test opens the manager and
 * checks that a drag, a rename and a removal change both the visible rows and the stored names. It
 * also checks that a rename to a name already in use is refused. The second test saves with an
 * empty name, which leaves the save dialog open, and retries there with a name already taken. The
 * stored filter's key changes only after the replace prompt is confirmed.
 */
package us.renbenix.mix.saveshare;


import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.*;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.filtermanager.FilterManagerActivity;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;

/** Own filters saved in the editor; the manager renames, reorders and deletes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterManagerTest {

    @Test
    public void managerReordersRenamesAndDeletesOwnFilters() throws Exception {
        BeautyActivity beauty = twoFilters("A", "B");
        Share.tap(beauty.findViewById(R.id.edit_bottom_btn_ce_manager));
        FilterManagerActivity manager = Share.next(beauty, FilterManagerActivity.class);
        ViewGroup list = manager.findViewById(R.id.list_view);
        // The rows list the filters in reverse save order, so B, saved second, is on top.
        assertEquals(Arrays.asList("B", "A"), rows(list));
        // B's handle dragged one row down.
        Share.touch(list, list.getChildAt(0).findViewById(R.id.drag_handle), list.getChildAt(1).getTop());
        assertEquals(Arrays.asList("A", "B"), rows(list));
        // The drag is also kept in the stored list, not only in the rows on screen.
        assertEquals(Arrays.asList("A", "B"), Share.mine(manager));
        Share.tap(manager.findViewById(R.id.filter_manager_edit));
        rename(list, "A", "C");
        assertEquals(Arrays.asList("C", "B"), rows(list));
        // C is now held by the renamed A, so this rename is refused: the dialog stays open, a
        // toast names the clash, and the stored names stay as they were.
        Dialog dialog = rename(list, "B", "C");
        assertTrue(dialog.isShowing());
        assertEquals("\"C\" is already taken", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("C", "B"), Share.mine(manager));
        // The refused dialog stayed open, so it is closed by hand before the next taps.
        dialog.dismiss();
        // Only C is checked, so the remove button deletes it alone and B is left.
        Share.tap(Share.item(list, "C").findViewById(R.id.com_check_box));
        Share.tap(manager.findViewById(R.id.filter_manager_edit_remove));
        assertEquals(Arrays.asList("B"), rows(list));
        assertEquals(Arrays.asList("B"), Share.mine(manager));
    }

    @Test
    public void aTakenFilterNameIsReplacedOnlyWhenConfirmed() throws Exception {
        // The second name is empty, so that save stops with a prompt toast and leaves its dialog
        // open.
        BeautyActivity beauty = twoFilters("A", "");
        assertEquals("Please name your filter", ShadowToast.getTextOfLatestToast());
        // The key of the first A is kept so the test can show later whether the entry was
        // replaced.
        String first = key(beauty, "A");
        // The dialog left open by the empty-named save is reused for a second try with a taken
        // name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.personal_nick_name)).setText("A");
        Share.tap(dialog.findViewById(R.id.positive_btn));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.save_replace_info).getVisibility());
        assertEquals("A filter named \"A\" already exists. Replace it?",
                ((TextView) dialog.findViewById(R.id.repeat_message)).getText().toString());
        // Until the prompt is confirmed, the existing A keeps its key.
        assertEquals(first, key(beauty, "A"));
        // The toast count is taken here, so the wait below ends once any new toast follows the
        // confirmation.
        int toasts = ShadowToast.shownToastCount();
        Share.tap(dialog.findViewById(R.id.info_positive_btn));
        Home.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(Arrays.asList("A"), Share.mine(beauty));
        // One own filter named A remains, but its key differs from the first, so the old entry was
        // replaced.
        assertNotEquals(first, key(beauty, "A"));
    }

    /** In the editor: "Flare" saved as first; then "Film" picked and saved as second. */
    private static BeautyActivity twoFilters(String first, String second) throws Exception {
        BeautyActivity beauty = Share.edit();
        RecyclerView filters = beauty.findViewById(R.id.main_bottom_composites);
        Share.saveFilter(beauty.findViewById(R.id.imgSaveFilter), first);
        // Film is reached by first tapping the Featured pack title, which Share.item also matches.
        Share.tap(Share.item(filters, "Featured"));
        Share.tap(Share.item(filters, "Film"));
        Share.saveFilter(beauty.findViewById(R.id.imgSaveFilter), second);
        return beauty;
    }

    /**
     * Returns the key of the first stored filter whose name equals name exactly, or null if there
     * is none.
     */
    private static String key(BeautyActivity beauty, String name) {
        for (CompositeEffect effect : BeautyPresenter.getCompositeEffectList(beauty)) {
            if (name.equals(effect.name)) {
                return effect.key;
            }
        }
        return null;
    }

    /**
     * Returns the rename dialog so that a caller can check whether it stayed open after a refused
     * name.
     */
    private static Dialog rename(ViewGroup list, String from, String to) throws Exception {
        Share.tap(Share.item(list, from).findViewById(R.id.rename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.personal_nick_name)).setText(to);
        Share.tap(dialog.findViewById(R.id.positive_btn));
        return dialog;
    }

    /**
     * Reads the name text of each child the list holds now, from top to bottom.
     */
    private static List<String> rows(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
