package us.renbenix.mix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static us.renbenix.mix.cloud.Cloud.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.intent.IntentActivity;
import us.renbenix.mix.modules.saveshare.FilterDetails;
import us.renbenix.mix.modules.saveshare.FilterShareLoadingActivity;

/** A link to a shared filter opens its details on another user's install; the download adds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterLinkTest {

    @Test
    public void linkOpensDetailsAndDownloadAddsIt() throws Exception {
        String link = sharedFilter("ann@example.com", "Lagoon");
        // Other web links are not the app's.
        Intent article = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.com/today/article-7"));
        assertTrue(app().getPackageManager().queryIntentActivities(article, 0).isEmpty());
        Activity home = install();
        signIn(home, "bob@example.com", true);
        FilterDetails details = details(loading(link).get());
        assertEquals("Lagoon", ((TextView) details.findViewById(R.id.title_text)).getText().toString());
        assertEquals("ann", ((TextView) details.findViewById(R.id.user)).getText().toString());
        View download = details.findViewById(R.id.filter_details_down);
        idleUntil(download::isClickable);
        download.performClick();
        idleUntil(() -> serverLog().equals("[2 Lagoon]"));
        assertEquals("[Lagoon]", mine(editor(home)).toString());
    }

    /** A link to no filter shows the error; the next link opens its filter on the same screen. */
    @Test
    public void nextLinkReplacesAFailedOne() throws Exception {
        String link = sharedFilter("cora@example.com", "Coral");
        ActivityController<FilterShareLoadingActivity> loading = loading(link.replaceAll("filterid=\\d+", "filterid=999"));
        View error = loading.get().findViewById(R.id.layout_loading_error);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(loading.get().isFinishing());
        loading.newIntent(routed(link));
        assertEquals("Coral", ((TextView) details(loading.get()).findViewById(R.id.title_text)).getText().toString());
    }

    /** The link the app shares for a filter that user saved (and synced) on an install of theirs. */
    private static String sharedFilter(String email, String name) throws Exception {
        Activity home = install();
        signIn(home, email, true);
        saveFilter(editor(home), name);
        runServices();
        return shareLink();
    }

    /** What the app's link handler starts for a link opened on the device. */
    private static Intent routed(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(IntentActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClass(app(), IntentActivity.class);
        Activity router = Robolectric.buildActivity(IntentActivity.class, view).setup().get();
        return org.robolectric.Shadows.shadowOf(router).getNextStartedActivity();
    }

    private static ActivityController<FilterShareLoadingActivity> loading(String link) {
        return Robolectric.buildActivity(FilterShareLoadingActivity.class, routed(link)).setup();
    }

    private static FilterDetails details(Activity loading) throws Exception {
        idleUntil(loading::isFinishing);
        return follow(loading, FilterDetails.class);
    }
}
