package us.renbenix.mix.saveshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.EffectsTestSupport;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;

/** Steps of the save and share tests: the editor reached from the home, taps, drags, own filters. */
final class Share {

    private Share() {
    }

    /** From the app's start: the device's picture (64 x 48) tapped on the home, filter "Flare" picked. */
    static BeautyActivity edit() throws Exception {
        Home.device();
        Home.picture("Camera", "pic", Color.rgb(200, 80, 40), 1000);
        Activity home = AppLauncher.launch().get();
        EffectsTestSupport.pressGuideStart(home);
        RecyclerView grid = home.findViewById(R.id.home_recycle_view);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_item_img).performClick();
        BeautyActivity beauty = next(home, BeautyActivity.class);
        Home.waitFor(() -> beauty.findViewById(R.id.main_bottom_composites) != null);
        tap(item(beauty.findViewById(R.id.main_bottom_composites), "Flare"));
        return beauty;
    }

    /** The activity that from started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Home.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Opens the save-filter dialog with button, types name, presses OK; waits for a toast or the dialog. */
    static Dialog saveFilter(View button, String name) throws Exception {
        tap(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.personal_nick_name)).setText(name);
        int toasts = ShadowToast.shownToastCount();
        tap(dialog.findViewById(R.id.positive_btn));
        Home.waitFor(() -> dialog.isShowing() || ShadowToast.shownToastCount() > toasts);
        return dialog;
    }

    /** The names of the user's own filters, in the filter list's order. */
    static List<String> mine(Activity activity) {
        List<String> names = new ArrayList<>();
        for (CompositeEffect effect : BeautyPresenter.getCompositeEffectList(activity)) {
            if ("mine".equals(effect.packKey)) {
                names.add(effect.name);
            }
        }
        return names;
    }

    /** The child of list whose R.id.name (filter) or R.id.title (pack) reads name, or null. */
    static View item(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.name, R.id.title}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** A click after a pause (the app drops quick second clicks); the main looper then runs 0.5 s. */
    static void tap(View view) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle(500);
    }

    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** A finger put on the middle of view, moved by dy and lifted, as parent receives it. */
    static void touch(ViewGroup parent, View view, int dy) throws Exception {
        Rect r = new Rect();
        view.getDrawingRect(r);
        parent.offsetDescendantRectToMyCoords(view, r);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], r.centerX(), r.centerY() + (i > 0 ? dy : 0), 0));
        }
        idle(500);
    }
}
