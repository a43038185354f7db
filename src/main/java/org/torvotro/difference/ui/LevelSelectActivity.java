/*
 * Shows the packs from the index as a grid and opens GameActivity for a pack the player has
 * unlocked. Each onResume posts an IndexLoader and reloads PlayerInfo; if an index is already
 * present, it also recomputes pack locks and refreshes the adapter. populateGrid runs the same
 * lock pass, installs a new adapter and starts preloading unsolved levels. A pack unlocks once at
 * least 80 percent of the differences in the pack before it have been found. Progress is saved on
 * every pause.
 */
package org.torvotro.difference.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import org.torvotro.difference.R;
import org.torvotro.difference.model.Index;
import org.torvotro.difference.model.Level;
import org.torvotro.difference.model.Pack;
import org.torvotro.difference.model.PlayerInfo;
import org.torvotro.difference.util.LevelCache;

public class LevelSelectActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    private static final String TAG = LevelSelectActivity.class.getSimpleName();
    /**
     * Main-thread handler; onResume posts an IndexLoader on it each time.
     */
    Handler handler;
    /**
     * Null until loaded; onResume checks it before recomputing locks.
     */
    Index index;
    private PlayerInfo playerInfo;
    private PackAdapter packAdapter;
    private GridView packGrid;
    ProgressBar loadingBar;

    /**
     * Multiplies by the display density and truncates; for example, 96 dp at density 1.5 gives 144
     * px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Get the number of differences found in a pack, counting all the
     * differences of each solved level
     */
    int countSolvedPoints(Pack pack) {
        int ret = 0;
        for (Level l : pack.levels) {
            if (playerInfo.hasSolved(l.id)) {
                ret += l.diff.size();
            } else {
                // getPartialDifferences stores an empty set for any level it has not seen, so
                // after this pass isSolving reports true for every unsolved level in the pack.
                ret += playerInfo.getPartialDifferences(l.id).size();
            }

        }
        return ret;
    }

    /**
     * Update the locked state for all the packs, according to the found
     * differences
     *
     * @param packs the packs to update
     */
    private void updateLockStates(Pack[] packs) {
        for (int i = 0; i < packs.length; i++) {
            // Each pack's lock depends only on the pack before it, so the order of the array
            // defines the unlock chain.
            packs[i].locked = isPackLocked(packs, i);
        }
    }

    private boolean isPackLocked(Pack[] packs, int pos) {
        // The first pack is always open.
        if (pos == 0) {
            return false;
        } else {
            Pack previous = packs[pos - 1];
            int found = playerInfo.countFoundInPack(previous);
            // The requirement is 80 percent of the previous pack's differences, truncated: 25
            // gives 20 and 12 gives 9 (9.6 truncated). With 19 of 25 found, the pack stays locked.
            int req = (int) (previous.totalDiffs() * 0.8);
            return found < req;
        }
    }

    private int firstUnsolvedLevel(Pack p) {
        // Returns the index of the first unsolved level; a fully solved pack restarts at level 0.
        for (int i = 0; i < p.levels.size(); i++) {
            Level l = p.levels.get(i);
            if (!playerInfo.hasSolved(l.id)) {
                return i;
            }
        }
        return 0;

    }

    final void populateGrid() {
        // Locks are computed before the adapter is built, so the tiles show the current state.
        updateLockStates(index.main);
        packAdapter = new PackAdapter(this, index.main);
        packGrid.setAdapter(packAdapter);

        preloadLevels();
    }

    final void showNoNetworkDialog() {
        AlertDialog.Builder b = DialogHelper.newDialogBuilder(this);
        b.setTitle(R.string.dlgtit_no_network);
        b.setMessage(R.string.dlgmsg_no_network);
        b.setCancelable(false);
        b.setNegativeButton(android.R.string.cancel, new ExitClickListener(this));
        b.setPositiveButton(R.string.retry, new IndexRetryClickListener(this));
        // Outside taps can't dismiss it either; cancel goes to ExitClickListener and retry to
        // IndexRetryClickListener.
        DialogHelper.showDialog(b).setCanceledOnTouchOutside(false);

    }

    private void enableHttpCache() {
        // 160 MiB, which is 167,772,160 bytes.
        long HTTP_CACHE_SIZE = 160 * 1024 * 1024;
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // The cache class is looked up by reflection and installed in an http folder under the
            // cache directory; any exception is swallowed, and the activity continues without the
            // cache.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, HTTP_CACHE_SIZE);
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Preloads the unsolved levels in order, up to the cache limit
     */
    void preloadLevels() {
        // Walks packs and levels in index order and preloads only unsolved levels, up to the
        // limit. With a limit of 3 and only the first level solved, levels 2 to 4 of the first
        // pack are preloaded.
        int total = LevelCache.getMaxCacheItems(this);
        int count = 0;

        outer:
        for (Pack p : index.main) {
            for (Level l : p.levels) {
                // Checked before each level, so a limit of 0 preloads nothing.
                if (count == total) {
                    break outer;
                }
                if (playerInfo.hasSolved(l.id)) {
                    continue;
                }
                LevelCache.preload(this, l.id);
                count++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_select);

        loadingBar = findViewById(R.id.loading);

        packGrid = findViewById(R.id.maingrid);

        // Auto-fit columns at least 96 dp wide, stretched to fill the row, with 8 dp gaps.
        packGrid.setNumColumns(GridView.AUTO_FIT);
        packGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        packGrid.setColumnWidth(dpToPx(96));
        packGrid.setHorizontalSpacing(dpToPx(8));
        packGrid.setVerticalSpacing(dpToPx(8));
        packGrid.setOnItemClickListener(this);

        // Installed in onCreate, before onResume posts the first IndexLoader.
        enableHttpCache();

        handler = new Handler();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Pack p = (Pack) packAdapter.getItem(position);
        // Taps on locked packs do nothing.
        if (p.locked) {
            return;
        } else {
            Intent i = new Intent(this, GameActivity.class);
            // The whole pack travels serialized in the intent; locked is transient, so it is not
            // part of the serialized form.
            i.putExtra("org.torvotro.difference.intent.extra_game_pack", p);
            // Starts at the first unsolved level, or at 0 when every level is solved.
            i.putExtra("org.torvotro.difference.intent.extra_level_id", firstUnsolvedLevel(p));
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerInfo != null) {
            playerInfo.save(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because it is posted, IndexLoader runs only after this onResume returns, by which time
        // playerInfo has been reloaded below.
        handler.post(new IndexLoader(this));
        // After the first load in the process, this returns the cached shared instance.
        playerInfo = PlayerInfo.load(this);

        // see if we need to lock any new components
        if (index != null && index.main != null) {
            // Locks can change after playing, so they are recomputed against the reloaded
            // progress.
            updateLockStates(index.main);
        }

        // notify changes
        if (packAdapter != null) {
            // Redraws the tiles with the new lock states.
            packAdapter.notifyDataSetChanged();
        }
    }

}
