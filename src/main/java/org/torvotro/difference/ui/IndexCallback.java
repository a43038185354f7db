/*
 * Receives the parsed level index, stores it on the activity and either fills the level grid or
 * shows the no-network dialog. It then hides the loading bar that IndexLoader showed.
 */
package org.torvotro.difference.ui;

import android.view.View;

import org.torvotro.difference.model.Index;
import org.torvotro.difference.util.Callback;

class IndexCallback implements Callback<Index> {
    final IndexLoader loader;

    IndexCallback(IndexLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResult(Index result) {
        loader.activity.index = result;

        // A null index means both fetches in JsonTask failed or the body was empty. An index with
        // no main section cannot fill the grid either.
        if (loader.activity.index == null || loader.activity.index.main == null) {
            loader.activity.showNoNetworkDialog();
        } else {
            loader.activity.populateGrid();
        }

        // The bar is hidden on both paths, so a failed load does not leave the spinner running.
        loader.activity.loadingBar.setVisibility(View.GONE);
    }
}
