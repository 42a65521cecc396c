package com.solmevel.word_search_words_in_pics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.solmevel.word_search_words_in_pics.views.CenteringImageSwitcher;
import com.solmevel.word_search_words_in_pics.views.CircleView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.game.GameController;
import app.game.Settings;

/**
 * Shared host steps for the tests: fresh singletons for each test's application, Picasso's
 * provider, and letting the main looper and background threads run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {
    protected Game app;

    @Before
    public void startHost() throws Exception {
        for (String name : new String[]{"app.game.PromptPolicy", "app.game.ConsentHelper",
                "app.game.StatsReporter", "app.game.AdsHelper", "com.squareup.picasso.Picasso"}) {
            Field f = Class.forName(name).getDeclaredField(name.endsWith("Picasso") ? "singleton" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        set(Class.forName("app.game.EeaRegionTask"), null, "runningCount", 0);
        app = (Game) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Opens the game screen once the levels are loaded and its board is laid out. */
    protected ActivityController<GameWindow> openGame(Intent intent) {
        ActivityController<GameWindow> game = Robolectric.buildActivity(GameWindow.class, intent).setup();
        waitFor(() -> game.get().findViewById(R.id.circleView) != null && shownImage(game.get()) != null);
        return game;
    }

    protected static GameController controller(GameWindow window) {
        return get(window, "gameController");
    }

    protected static CircleView circle(GameWindow window) {
        return window.findViewById(R.id.circleView);
    }

    /**
     * The colour at the centre of the picture the board last received, or null before one loads.
     * Robolectric's ViewAnimator shadow keeps its own displayed index, so the real ImageSwitcher
     * fills its getNextView() child every time.
     */
    protected static Integer shownImage(GameWindow window) {
        CenteringImageSwitcher switcher = window.findViewById(R.id.imageSwitcher);
        Drawable d = switcher == null ? null : ((ImageView) switcher.getNextView()).getDrawable();
        if (!(d instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    protected Settings settings() {
        return Settings.getInstance(app);
    }

    /** Runs the main looper (and waits for background threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        try {
            Class<?> c = target.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Swipes the letters of word over the wheel, then lifts the finger. */
    public static void swipe(CircleView circle, String word) {
        String[] letters = get(circle, "words");
        int[] xs = get(circle, "xPositions");
        int[] ys = get(circle, "yPositions");
        boolean[] used = new boolean[letters.length];
        int x = 0, y = 0;
        for (int c = 0; c < word.length(); c++) {
            for (int i = 0; i < letters.length; i++) {
                if (!used[i] && letters[i].equals(word.substring(c, c + 1))) {
                    used[i] = true;
                    x = xs[i];
                    y = ys[i];
                    break;
                }
            }
            touch(circle, c == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(circle, MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
