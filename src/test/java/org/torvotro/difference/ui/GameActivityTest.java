/*
 * Plays the first pack through GameActivity and checks the counters, coins, dialogs and saved
 * progress. The tests cover finding by tap and by hint, wrong-tap charges, the level-complete
 * flow, moving between levels, ads, a level that fails to load, saving on pause, and reloading the
 * interstitial when connectivity changes. The numbers the tests pin are: 60 starting coins, 3
 * differences per level, 30 coins for finishing a level, 30 per hint, and 5 for every third wrong
 * tap.
 */
package org.torvotro.difference.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.torvotro.difference.R;
import org.torvotro.difference.model.Difference;
import org.torvotro.difference.model.PlayerInfo;

public class GameActivityTest extends AppTestBase {

    private static String header(GameActivity game, int id) {
        return text(game, R.id.game_toolbar_top, id);
    }

    private static String found(GameActivity game) {
        return header(game, R.id.toolbar_title);
    }

    private static String coins(GameActivity game) {
        return header(game, R.id.toolbar_title_right);
    }

    /**
     * Three taps, which assumes each stub level has exactly three differences.
     */
    private static void solveByTaps(GameActivity game, String levelId) throws Exception {
        for (int i = 0; i < 3; i++) {
            tapDifference(game, levelId, i);
        }
    }

    /**
     * Native graphics make the canvas draw real pixels, so the red mark can be read back with
     * getPixel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnADifferenceMarksAndCountsItAndItIsShownAgainLater() throws Exception {
        GameActivity game = openGame(0);
        assertEquals("0 / 3", found(game));
        assertEquals("Level 1", header(game, R.id.toolbar_title_left));
        assertEquals("60", coins(game));

        tapDifference(game, "a1", 1);
        assertEquals("1 / 3", found(game));
        Difference d = difference("a1", 1);
        for (int n = 1; n <= 2; n++) {
            BitmapDrawable shown = (BitmapDrawable) image(game, n).getDrawable();
            int w = shown.getBitmap().getWidth();
            // The circle's top edge lies 0.06 * w above its centre, and 0.5 rounds the row. For a
            // 200 px square image with d.y at 0.5, that row is 88. This relies on the image being
            // square.
            int markTop = shown.getBitmap().getPixel((int) (d.x * w), (int) ((d.y - 0.06) * w + 0.5));
            assertTrue(Color.red(markTop) > 200 && Color.green(markTop) < 100);
        }

        // Reopening the pack starts at a1 again because a1 is unsolved, and the one find is
        // restored.
        game.finish();
        GameActivity again = openGame(0);
        assertEquals("1 / 3", found(again));
    }

    @Test
    public void everyThirdWrongTapCostsFiveCoinsButNotOnASolvedLevel() throws Exception {
        GameActivity game = openGame(0);
        // Point (0.9, 0.9) is assumed to be away from every difference in a1. Wrong taps on either
        // image count toward the same set of three.
        tap(game, 1, 0.9, 0.9);
        tap(game, 2, 0.9, 0.9);
        assertEquals("60", coins(game));
        assertNull(dialog());
        tap(game, 1, 0.9, 0.9);
        assertEquals("55", coins(game));
        assertEquals(game.getString(R.string.dlgmsg_cheat, 5).toUpperCase(), message(dialog()));

        // Money is set directly on the shared player. With 3 coins, the third wrong tap leaves 0
        // rather than a negative amount.
        player.money = 3;
        for (int i = 0; i < 3; i++) {
            tap(game, 1, 0.9, 0.9);
        }
        assertEquals("0", coins(game));

        // On a level already solved, wrong taps cost nothing.
        player.money = 10;
        player.solvedLevels.add("a1");
        for (int i = 0; i < 3; i++) {
            tap(game, 1, 0.9, 0.9);
        }
        assertEquals(10, player.money);
    }

    @Test
    public void theLastFindPaysAndShowsTheCompleteDialogWhoseNextGoesOn() throws Exception {
        GameActivity game = openGame(0);
        // Finishing a1 pays 30, so the coins go from 60 to 90.
        solveByTaps(game, "a1");
        assertEquals("Solved", found(game));
        assertEquals("90", coins(game));
        // The complete dialog appears between 2800 and 3100 ms after the solve.
        idleFor(2800);
        assertNull(dialog());
        idleFor(300);
        assertEquals("Level complete", title(dialog()));

        assertTrue(game.interstitialAd.isLoaded());
        // Only the click runs, so the test can see that Next consumed the loaded interstitial
        // before level 2 starts loading.
        pressOnly(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.interstitialAd.isLoaded());
        idle();
        whenReady(game);
        assertEquals("Level 2", header(game, R.id.toolbar_title_left));

        // A hint's solve shows the dialog at once; past the last level the screen closes.
        tapDifference(game, "a2", 0);
        // The hint costs 30 and finishing pays 30, so after the dialog the coins are back at 90.
        tapDifference(game, "a2", 1);
        click(game, R.id.toolbar_hint);
        // The first dialog after a hint click asks for confirmation, and the positive button
        // accepts it.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("90", coins(game));
        assertEquals("Level complete", title(dialog()));
        // The first pack has two levels, so Next after level 2 closes the screen.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void hintsCostThirtyAreRefusedBelowThatAndAreFreeOnSolvedLevels() throws Exception {
        // Marking a2 solved makes the hint free on level 2, while the pack still opens at the
        // unsolved a1.
        player.solvedLevels.add("a2");
        GameActivity game = openGame(0);
        click(game, R.id.toolbar_hint);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The first hint takes 60 to 30 and the second takes 30 to 0.
        assertEquals("30", coins(game));
        assertEquals("1 / 3", found(game));
        click(game, R.id.toolbar_hint);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", coins(game));
        assertEquals("2 / 3", found(game));

        click(game, R.id.toolbar_hint);
        // With 0 coins the hint is refused, and the message shows the price of 30.
        assertEquals(game.getString(R.string.dlgmsg_no_money_for_hint, 30).toUpperCase(), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("2 / 3", found(game));

        // Next works on an unsolved level too.
        click(game, R.id.toolbar_next);
        whenReady(game);
        AlertDialog before = dialog();
        click(game, R.id.toolbar_hint);
        // On a solved level the hint shows no new dialog, finds one difference, and takes no
        // coins.
        assertEquals(before, dialog());
        assertEquals(1, game.differenceLayout.getNumFoundDifferences());
        assertEquals("0", coins(game));
    }

    @Test
    public void nextAndPreviousMoveThroughThePackAndCloseItPastEitherEnd() throws Exception {
        GameActivity game = openGame(0);
        solveByTaps(game, "a1");
        // The interstitial is consumed as soon as Next is clicked, before the looper runs the
        // level change.
        game.findViewById(R.id.toolbar_next).performClick();
        assertFalse(game.interstitialAd.isLoaded());
        idle();
        whenReady(game);
        assertEquals("Level 2", header(game, R.id.toolbar_title_left));
        // Leaving a1 right after solving it drops its pending complete dialog. Waiting past 3
        // seconds shows nothing.
        idleFor(3100);
        assertNull(dialog());
        click(game, R.id.toolbar_next);
        assertTrue(game.isFinishing());

        // Since a1 is solved, the pack now opens at level 2.
        GameActivity other = openGame(0);
        assertEquals("Level 2", header(other, R.id.toolbar_title_left));
        click(other, R.id.toolbar_prev);
        whenReady(other);
        assertEquals("Level 1", header(other, R.id.toolbar_title_left));
        // Previous from the first level closes the screen.
        click(other, R.id.toolbar_prev);
        assertTrue(other.isFinishing());
    }

    @Test
    public void watchingAnAdIsCountedOnlyWhenOneIsLoaded() throws Exception {
        Intent intent = tapPack(startLevelSelect(), 0);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Before the level's load finishes no interstitial is loaded, so the screen offers "No
        // ad".
        click(game, R.id.toolbar_watch_ad);
        assertEquals("No ad", title(dialog()));

        whenReady(game);
        click(game, R.id.toolbar_watch_ad);
        assertEquals("Watch ad", title(dialog()));
        pressOnly(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the ad counts one voluntary view and consumes the interstitial.
        assertEquals(1, player.voluntaryAds);
        assertFalse(game.interstitialAd.isLoaded());
    }

    /**
     * Opens the first pack with the level server down, and waits for the game's dialog.
     */
    private GameActivity openGameWithServerDown() throws Exception {
        // The index has to come from the live server. The URL is switched to the dead one only
        // after the pack is tapped, so just the game's image load fails.
        serveFrom(server.url());
        Intent intent = tapPack(startLevelSelect(), 0);
        serveFrom(deadUrl());
        // Saving the current dialog lets waitUntil detect the new one.
        AlertDialog before = dialog();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitUntil(() -> dialog() != before);
        return game;
    }

    @Test
    public void aLevelThatCannotLoadOffersRetryAndCancel() throws Exception {
        GameActivity game = openGameWithServerDown();
        assertEquals("No network", title(dialog()));
        serveFrom(server.url());
        // With the server back, the positive button reloads the level.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        whenReady(game);
        assertEquals("0 / 3", found(game));

        GameActivity other = openGameWithServerDown();
        // The negative button closes the game screen.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void progressIsSavedOnPauseAndARecreatedScreenKeepsItsLevel() throws Exception {
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class,
                tapPack(startLevelSelect(), 0)).setup();
        GameActivity game = whenReady(screen.get());
        solveByTaps(game, "a1");
        click(game, R.id.toolbar_next);
        whenReady(game);
        tapDifference(game, "a2", 2);
        // Pausing saves the coins (60 + 30 = 90), the solved a1, and the one difference found in
        // a2.
        screen.pause();

        // Reloading from the file proves the state was written, not only held in memory.
        PlayerInfo saved = loadPlayerFromFile();
        assertEquals(90, saved.money);
        assertTrue(saved.hasSolved("a1"));
        assertEquals("[2]", saved.getPartialDifferences("a2").toString());

        // The recreated screen is a new instance, yet it keeps level 2 and its one found
        // difference.
        screen.resume().recreate();
        GameActivity recreated = whenReady(screen.get());
        assertEquals("Level 2", header(recreated, R.id.toolbar_title_left));
        assertEquals("1 / 3", found(recreated));
    }

    @Test
    public void aConnectivityChangeLoadsAnInterstitialThatIsNeitherLoadedNorLoading() throws Exception {
        // A level that fails to load leaves the interstitial neither loaded nor loading, which is
        // the state in which a connectivity change starts a load.
        GameActivity game = openGameWithServerDown();
        assertFalse(game.interstitialAd.isLoaded() || game.interstitialAd.isLoading());

        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(game.interstitialAd.isLoaded());
    }
}
