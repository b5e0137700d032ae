package us.renbenix.mix.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.EffectsTestSupport;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.saveshare.DoneUtils;

/**
 * Steps of the editor tests: a picture of the device opened from the home, taps as a user makes
 * them, the composite the editor would save, and Save.
 */
final class Editor {

    /** The picture the last open() made. */
    static String picture;

    private Editor() {
    }

    /**
     * Starts the app, passes the first-run guide, taps the device's only picture (64 x 48, or a
     * file that is no picture) on the home and opens the editor it asks for; returns once the
     * filter menu shows.
     */
    static BeautyActivity open(boolean readable) throws Exception {
        Home.device();
        picture = Home.picture("Test", "pic", Color.rgb(200, 120, 40), 1000);
        if (!readable) {
            Files.write(Paths.get(picture), "no picture".getBytes());
        }
        Activity home = AppLauncher.launch().get();
        EffectsTestSupport.pressGuideStart(home);
        RecyclerView grid = home.findViewById(R.id.home_recycle_view);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_item_img).performClick();
        BeautyActivity beauty = Robolectric.buildActivity(BeautyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Home.waitFor(() -> !readable || beauty.findViewById(R.id.main_bottom_composites) != null);
        return beauty;
    }

    /**
     * A tap after a pause (the app drops quick double taps); returns 0.5 s later, once no progress
     * shows.
     */
    static void tap(View view) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle(500);
        View progress = view.getRootView().findViewById(R.id.progress_layout);
        Home.waitFor(() -> progress == null || progress.getVisibility() != View.VISIBLE);
    }

    /** Runs the main looper, with its clock, for ms, letting other threads work meanwhile. */
    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Drags a slider by dx pixels from its middle and lets go. */
    static void drag(View bar, float dx) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(300);
    }

    /**
     * A finger put on view at the first of the points (x, y pairs), moved through the others and
     * lifted at the last; returns 0.5 s later.
     */
    static void stroke(View view, float... points) throws Exception {
        long t = SystemClock.uptimeMillis();
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 10, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
        idle(500);
    }

    /** The item at position of a RecyclerView, once laid out. */
    static View item(RecyclerView list, int position) throws Exception {
        Home.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The composite JSON the editor hands to the done screen for its effects as they are now. */
    static String composite(BeautyActivity beauty) throws Exception {
        BeautyPresenter presenter = (BeautyPresenter) field(field(beauty, "mBeautyController"), "mPresenter");
        return plain(DoneUtils.getCompositeEffectAndUpdateEffectDataManager(presenter.getEffectModelArray()).toString(false));
    }

    /** A composite's JSON without its made-up key and times. */
    static String plain(String json) {
        return json.replaceAll("\"(key|createTime|lastModifyTime)\":\"?\\d+\"?,", "");
    }

    /** Item i of a menu that keeps its items in one row inside a scroll view. */
    static View rowItem(BeautyActivity beauty, int menuId, int i) {
        return ((ViewGroup) ((ViewGroup) beauty.findViewById(menuId)).getChildAt(0)).getChildAt(i);
    }

    /** The only picture in the folder the app saves to. */
    static Bitmap saved() {
        File[] files = new File(CameraBusinessSettingModel.instance().getPictureSavePath()).listFiles();
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    /** Taps Save and returns the intent that opens the done screen. */
    static Intent save(BeautyActivity beauty) throws Exception {
        tap(beauty.findViewById(R.id.imgSavePhoto));
        Home.waitFor(() -> shadowOf(beauty).peekNextStartedActivity() != null);
        return shadowOf(beauty).getNextStartedActivity();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
