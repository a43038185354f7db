/*
 * Checks LevelSelectActivity against the LevelServer data. The grid should show one cell per pack
 * with its number and its found/total count. A failed index load should give a retry-or-close
 * dialog. A pack should unlock once 80 % of the previous pack's differences are found and open at
 * its first unsolved level. On Wi-Fi, the first unsolved levels across packs should be preloaded
 * up to LevelCache's limit.
 */
package org.torvotro.difference.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.torvotro.difference.R;
import org.torvotro.difference.model.Index;
import org.torvotro.difference.model.Level;
import org.torvotro.difference.model.Pack;

public class LevelSelectActivityTest extends AppTestBase {

    private static View cell(LevelSelectActivity a, int position) {
        return ((GridView) a.findViewById(R.id.maingrid)).getChildAt(position);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsOneCellPerPack() throws Exception {
        LevelSelectActivity a = startLevelSelect();

        assertEquals(View.GONE, a.loadingBar.getVisibility());
        // The stub index has two packs, and the first holds 6 differences in total.
        assertEquals(2, ((GridView) a.findViewById(R.id.maingrid)).getChildCount());
        assertEquals("1", text(cell(a, 0), R.id.lp_center));
        assertEquals("0 / 6", text(cell(a, 0), R.id.lp_foot));
        assertEquals("2", text(cell(a, 1), R.id.lp_center));
        // Starting the screen installs an HTTP response cache, which LevelCache's requests rely
        // on.
        assertNotNull(HttpResponseCache.getInstalled());
    }

    @Test
    public void noNetworkDialogRetriesOrCloses() throws Exception {
        serveFrom(deadUrl());
        LevelSelectActivity a = startLevelSelect();
        assertEquals("No network", title(dialog()));
        // When the index load fails, the grid stays empty.
        assertEquals(0, ((GridView) a.findViewById(R.id.maingrid)).getChildCount());

        serveFrom(server.url());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The retry is queued on the handler, so the test waits for the grid to fill.
        waitUntil(() -> ((GridView) a.findViewById(R.id.maingrid)).getChildCount() == 2);

        serveFrom(deadUrl());
        LevelSelectActivity b = startLevelSelect();
        // The negative button closes the screen.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    @Test
    public void nextPackOpensAtEightyPercentOfThePreviousAndStartsAtFirstUnsolvedLevel() throws Exception {
        // 3 of the first pack's 6 differences: 80 % is 4.8, truncated to 4.
        player.solvedLevels.add("a1");
        ActivityController<LevelSelectActivity> screen = Robolectric.buildActivity(LevelSelectActivity.class);
        LevelSelectActivity a = screen.setup().get();
        waitUntil(() -> a.loadingBar.getVisibility() == View.GONE);
        assertEquals("3 / 6", text(cell(a, 0), R.id.lp_foot));
        // A locked pack shows the lock, hides its count, and starts nothing when tapped.
        assertEquals(View.VISIBLE, cell(a, 1).findViewById(R.id.lp_locked_img).getVisibility());
        assertEquals(View.GONE, cell(a, 1).findViewById(R.id.lp_foot).getVisibility());
        assertNull(tapPack(a, 1));

        Intent game = tapPack(a, 0);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("First", ((Pack) game.getSerializableExtra(
                "org.torvotro.difference.intent.extra_game_pack")).name);
        // The level extra is a position within the pack. It is 1 because a1 is solved.
        assertEquals(1, game.getIntExtra("org.torvotro.difference.intent.extra_level_id", -1));

        // One difference found in a2 makes 4 of 6, which reaches the truncated 80 % threshold of
        // 4. Pausing and resuming reloads the grid.
        player.getPartialDifferences("a2").add(0);
        screen.pause().resume();
        idle();
        waitUntil(() -> a.loadingBar.getVisibility() == View.GONE);
        assertEquals("4 / 6", text(cell(a, 0), R.id.lp_foot));
        assertEquals(View.GONE, cell(a, 1).findViewById(R.id.lp_locked_img).getVisibility());
        Intent second = tapPack(a, 1);
        assertEquals("Second", ((Pack) second.getSerializableExtra(
                "org.torvotro.difference.intent.extra_game_pack")).name);
        // The newly opened pack starts at position 0 because none of its levels is solved.
        assertEquals(0, second.getIntExtra("org.torvotro.difference.intent.extra_level_id", -1));
    }

    @Test
    public void onWifiTheFirstUnsolvedLevelsArePreloadedUpToTheLimit() throws Exception {
        LevelSelectActivity a = startLevelSelect();
        // Without Wi-Fi the limit is 0, so only the index is requested.
        assertEquals("[/diff/index.json]", server.requests.toString());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        Index index = new Index();
        index.main = new Pack[] {new Pack(), new Pack()};
        // Makes 50 levels with 25 per pack, p0 to p24 and p25 to p49, so preloading continues into
        // the second pack.
        for (int i = 0; i < 50; i++) {
            Level l = new Level();
            l.id = "p" + i;
            index.main[i / 25].levels.add(l);
        }
        player.solvedLevels.add("p3");
        player.solvedLevels.add("p30");
        server.requests.clear();
        a.index = index;
        // Repopulating with the replaced index starts preloading on Wi-Fi.
        a.populateGrid();

        Set<String> expected = new HashSet<>();
        // Levels 0 to 41 minus the solved p3 and p30 leaves 40 ids, which is the Wi-Fi limit. Only
        // image 1 is requested, because the 404 ends each preload.
        for (int i = 0; i < 42; i++) {
            if (i != 3 && i != 30) {
                expected.add("/diff/p" + i + "/1.png"); // these levels have no images: 404
            }
        }
        waitUntil(() -> server.requests.size() >= 40);
        // The extra sleep gives any request beyond the 40th time to arrive before the exact count
        // is checked.
        Thread.sleep(200);
        assertEquals(expected, new HashSet<>(server.requests));
        assertEquals(40, server.requests.size());
    }
}
