package us.renbenix.mix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static us.renbenix.mix.cloud.Cloud.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.beauty.BeautyActivity;

/**
 * A signed-in user's own filters, their renames and deletions go up to the server and come back
 * on another install of the same user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudSyncTest {

    @Test
    public void savedFiltersComeBackOnAFreshInstall() throws Exception {
        Activity home = install();
        signIn(home, "sky@example.com", true);
        BeautyActivity beauty = editor(home);
        // the second is saved before the first has gone up
        saveFilter(beauty, "My Sky");
        saveFilter(beauty, "My Dawn");
        runServices();
        assertEquals("[1 My Sky, 1 My Dawn]", serverLog());

        home = install();
        signIn(home, "sky@example.com", false);
        assertEquals("[My Dawn, My Sky]", mine(editor(home)).toString());
    }

    @Test
    public void renameAndDeleteFollow() throws Exception {
        Activity home = install();
        signIn(home, "dusk@example.com", true);
        BeautyActivity beauty = editor(home);
        saveFilter(beauty, "Sunset");
        runServices();
        tap(beauty, "Sunset");
        // renamed twice before the sync runs
        for (String name : new String[]{"Evening", "Dusk"}) {
            beauty.findViewById(R.id.edit_second_filter_rename).performClick();
            Dialog rename = ShadowDialog.getLatestDialog();
            ((TextView) rename.findViewById(R.id.personal_nick_name)).setText(name);
            rename.findViewById(R.id.positive_btn).performClick();
        }
        runServices();
        assertEquals("[1 Sunset, 4 Evening, 4 Dusk]", serverLog());

        home = install();
        signIn(home, "dusk@example.com", false);
        beauty = editor(home);
        assertEquals("[Dusk]", mine(beauty).toString());
        tap(beauty, "Dusk");
        tap(beauty, "Dusk");
        beauty.findViewById(R.id.edit_second_filter_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        runServices();
        assertEquals("[1 Sunset, 4 Evening, 4 Dusk, 3 Dusk]", serverLog());

        home = install();
        signIn(home, "dusk@example.com", false);
        assertTrue(mine(editor(home)).isEmpty());
    }

    /** A filter saved before signing in becomes the user's when they sign in on a later start. */
    @Test
    public void filterSavedSignedOutGoesUpAtSignIn() throws Exception {
        saveFilter(editor(install()), "Early");
        runServices();
        newProcess();
        signIn(start(), "early@example.com", true);
        assertEquals("[1 Early]", serverLog());
    }
}
