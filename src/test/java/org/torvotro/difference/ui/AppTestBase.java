/*
 * Base class for the UI tests. Before each test it starts a LevelServer, points LevelCache's
 * levels URL at it through the system property, and reloads the player from its file. After each
 * test it stops the server. Background loads finish on other threads and their results run on the
 * paused main looper, so the helpers drive that looper by hand, and waitUntil mixes sleeps with
 * idling. The other helpers open screens, find the two game images, tap at image fractions, and
 * read or press dialogs.
 */
package org.torvotro.difference.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.FileReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torvotro.difference.R;
import org.torvotro.difference.host.LevelServer;
import org.torvotro.difference.model.Difference;
import org.torvotro.difference.model.Index;
import org.torvotro.difference.model.Level;
import org.torvotro.difference.model.Pack;
import org.torvotro.difference.model.PlayerInfo;

/**
 * Runs the app against the level server stand-in, with a fresh player, and plays it as a person
 * would: taps, clicks and dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    LevelServer server;
    PlayerInfo player;

    @Before
    public void startServer() throws Exception {
        server = new LevelServer();
        // serveFrom must run before any screen starts, since every request reads the property at
        // the time it is made.
        serveFrom(server.url());
        // The tests change this object directly, for example its money or solved levels, and then
        // check what the app does with it.
        player = loadPlayerFromFile();
    }

    /**
     * Forgets the process-wide PlayerInfo, so the next load reads its file.
     */
    static PlayerInfo loadPlayerFromFile() throws Exception {
        // Clearing the private static field through reflection depends on the field being named
        // sInfo.
        java.lang.reflect.Field cached = PlayerInfo.class.getDeclaredField("sInfo");
        cached.setAccessible(true);
        cached.set(null, null);
        return PlayerInfo.load(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void serveFrom(String url) {
        System.setProperty("org.torvotro.difference.levels_url", url);
    }

    /**
     * A base URL where nothing answers.
     */
    static String deadUrl() throws Exception {
        // Port 0 picks a free port. The socket is closed on return, so connections to that port
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/diff/";
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 200 rounds of 25 ms, about 5 seconds, and then the final assert
        // fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static LevelSelectActivity startLevelSelect() throws InterruptedException {
        LevelSelectActivity a = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
        // The loading bar is hidden after the index load both succeeds and fails, as the
        // no-network tests rely on.
        waitUntil(() -> a.loadingBar.getVisibility() == View.GONE);
        return a;
    }

    /**
     * Taps the pack's grid cell and returns the Intent it started, or null.
     */
    static Intent tapPack(LevelSelectActivity a, int position) {
        GridView grid = a.findViewById(R.id.maingrid);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // Returns null when the click started no activity, for example on a locked pack.
        return shadowOf(a).getNextStartedActivity();
    }

    static GameActivity openGame(int pack) throws InterruptedException {
        Intent intent = tapPack(startLevelSelect(), pack);
        return whenReady(Robolectric.buildActivity(GameActivity.class, intent).setup().get());
    }

    static GameActivity whenReady(GameActivity game) throws InterruptedException {
        // setLevel clears both images and a finished load sets both, so a drawable on image 1
        // shows that the load is done.
        waitUntil(() -> image(game, 1).getDrawable() != null);
        // One more idle runs any work queued while the load was completing.
        idle();
        return game;
    }

    static ImageView image(GameActivity game, int n) {
        // The layout's children are the two squares in order, each holding its ImageView at index
        // 0.
        return (ImageView) ((ViewGroup) game.differenceLayout.getChildAt(n - 1)).getChildAt(0);
    }

    static Difference difference(String levelId, int i) throws Exception {
        // Reads the stub index file to get a difference's true coordinates. The first level with a
        // matching id wins, and an unknown id throws.
        Index index = new Gson().fromJson(new FileReader("stubs/levels/diff/index.json"), Index.class);
        for (Pack p : index.main) {
            for (Level l : p.levels) {
                if (l.id.equals(levelId)) {
                    return l.diff.get(i);
                }
            }
        }
        throw new IllegalArgumentException(levelId);
    }

    /**
     * A single tap at fractions x, y of image n, confirmed once the double-tap time has passed.
     */
    static void tap(GameActivity game, int n, double x, double y) {
        ImageView view = image(game, n);
        long t = SystemClock.uptimeMillis();
        // Converts fractions to view pixels. For example, 0.9 on a 400 px wide view is 360.
        float px = (float) (x * view.getWidth());
        float py = (float) (y * view.getHeight());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // The up event comes 50 ms after the down event, so the pair reads as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        idleFor(400);
    }

    static void tapDifference(GameActivity game, String levelId, int i) throws Exception {
        Difference d = difference(levelId, i);
        // Even indices tap image 1 and odd indices tap image 2, so the tests exercise both images.
        // For example, i = 1 taps image 2.
        tap(game, 1 + i % 2, d.x, d.y);
    }

    static void click(GameActivity game, int id) {
        game.findViewById(id).performClick();
        idle();
    }

    static String text(GameActivity game, int toolbar, int id) {
        return ((TextView) game.findViewById(toolbar).findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Returns the most recent dialog shown. This can be one shown earlier, which is why
        // callers compare it with a dialog saved beforehand.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Presses the button and runs only its click, not what that posts.
     */
    static void pressOnly(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    static void idleFor(long millis) {
        // Moves the paused looper's clock forward and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
