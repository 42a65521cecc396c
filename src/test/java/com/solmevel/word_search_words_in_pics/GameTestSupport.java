package com.solmevel.word_search_words_in_pics;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solmevel.word_search_words_in_pics.views.CenteringImageSwitcher;
import com.solmevel.word_search_words_in_pics.views.CircleView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.game.GameController;
import app.game.LocalizedStrings;
import app.game.Settings;
import app.game.StatsReporter;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared host steps for the tests: fresh singletons for each test's application, Picasso's
 * provider, and letting the main looper and background threads run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {
    protected Game app;
    protected MockWebServer server;

    @Before
    public void startHost() throws Exception {
        // Static singletons outlive one application, so clearing them makes each test build them
        // on its own app.
        for (String name : new String[]{"app.game.PromptPolicy", "app.game.ConsentHelper",
                "app.game.StatsReporter", "app.game.AdsHelper", "com.squareup.picasso.Picasso"}) {
            // Picasso keeps its shared instance in "singleton"; the app's classes use "instance".
            Field f = Class.forName(name).getDeclaredField(name.endsWith("Picasso") ? "singleton" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The app's own region lookup finishes first; then no lookup is in flight.
        CountDownLatch lookups = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countdown runs only after the
        // tasks queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(lookups::countDown);
        lookups.await(10, TimeUnit.SECONDS);
        // Delivers the finished lookup's main-thread result before the counter is reset.
        shadowOf(Looper.getMainLooper()).idle();
        set(Class.forName("app.game.EeaRegionTask"), null, "runningCount", 0);
        app = (Game) RuntimeEnvironment.getApplication();
        // Strings follow the stored language before any view reads them.
        LocalizedStrings.getInstance().setLanguage(settings().getLanguage());
        // Sets up Picasso's provider again after its singleton was cleared.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Opens the game screen once the levels are loaded and its board is laid out. */
    protected ActivityController<GameWindow> openGame(Intent intent) {
        ActivityController<GameWindow> game = Robolectric.buildActivity(GameWindow.class, intent).setup();
        // Both the wheel and a loaded picture must exist before tests touch the board.
        waitFor(() -> game.get().findViewById(R.id.circleView) != null && shownImage(game.get()) != null);
        return game;
    }

    /** Opens the game and solves the two words of the first level. */
    protected GameWindow solveFirstLevel() {
        GameWindow w = openGame(null).get();
        swipe(circle(w), "CAT");
        // Gives the delayed result callback time to run before the next word.
        idle(500);
        swipe(circle(w), "DOG");
        idle(500);
        return w;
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
        // The centre pixel is enough to tell the pictures apart.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Serves the stats and region requests from a local server, whatever host they name; it
     * answers 200 unless a test queued another answer.
     */
    protected MockWebServer serveNetwork() throws Exception {
        server = new MockWebServer();
        QueueDispatcher answers = new QueueDispatcher();
        // With the queue empty, every request gets a plain 200.
        answers.setFailFast(new MockResponse());
        server.setDispatcher(answers);
        server.start();
        // Only the host and port are rewritten, so tests can still check the path and query.
        StatsReporter.getInstance().httpClient = new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .host(server.getHostName()).port(server.getPort()).build()).build())).build();
        return server;
    }

    /** The next stats event sent, from its data line "time#event#user#version". */
    protected String nextStat() throws Exception {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && request.getRequestUrl().queryParameter("data") == null);
        // Field 1 is the event name.
        return request == null ? null : request.getRequestUrl().queryParameter("data").split("#")[1];
    }

    @After
    public void stopNetwork() throws Exception {
        // Tests that never served the network leave server null.
        if (server != null) server.shutdown();
    }

    /** A browser that opens web and store pages, as a device has. */
    protected void installBrowser() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Any package name works here; only the intent filter matters.
        ComponentName browser = new ComponentName("browser.example", "browser.example.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(browser, filter);
    }

    protected Settings settings() {
        return Settings.getInstance(app);
    }

    /** Runs the main looper (and waits for background threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds of 50 ms looper time and 20 ms real sleep, about 8 seconds of wall
        // time, before it fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                // The real sleep lets network and background threads move; idling only advances
                // the main looper.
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
            // Walks up the superclasses. A name found in no class ends in a NullPointerException
            // once the walk passes Object.
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // A static field can be read through any instance, as the runningCount checks
                    // do.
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
        // Looks only in c itself; a null target sets a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Swipes the letters of word over the wheel, then lifts the finger. */
    public static void swipe(CircleView circle, String word) {
        String[] letters = get(circle, "letters");
        int[] xs = get(circle, "xPositions");
        int[] ys = get(circle, "yPositions");
        boolean[] used = new boolean[letters.length];
        int x = 0, y = 0;
        for (int c = 0; c < word.length(); c++) {
            for (int i = 0; i < letters.length; i++) {
                // A repeated letter takes the next unused position on the wheel.
                if (!used[i] && letters[i].equals(word.substring(c, c + 1))) {
                    used[i] = true;
                    x = xs[i];
                    y = ys[i];
                    break;
                }
            }
            // Touches down on the first letter and moves over the rest. A letter not on the wheel
            // repeats the previous point.
            touch(circle, c == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(circle, MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        // The event is recycled after dispatch, so the view must not keep it.
        ev.recycle();
    }
}
