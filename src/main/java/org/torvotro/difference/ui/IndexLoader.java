/*
 * Starts the level index download: it shows the activity's loading bar, then fetches index.json
 * under the levels URL through JsonTask. IndexCallback receives the result later on the UI thread.
 */
package org.torvotro.difference.ui;

import android.view.View;

import org.torvotro.difference.model.Index;
import org.torvotro.difference.util.JsonTask;
import org.torvotro.difference.util.LevelCache;

class IndexLoader implements Runnable {
    final LevelSelectActivity activity;

    IndexLoader(LevelSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // This touches a view and starts an AsyncTask, so run must execute on the UI thread.
        activity.loadingBar.setVisibility(View.VISIBLE);

        // JsonTask reads max-stale in seconds, so a cached index up to 2419200 seconds (28 days)
        // old can serve as a fallback when the network fetch fails.
        new JsonTask<>(Index.class).setMaxStale(2419200).setUrl(LevelCache.getLevelsUrl() + "index.json")
                .start(new IndexCallback(this));
    }
}
