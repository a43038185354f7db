/*
 * Next button of the level-complete dialog: shows an interstitial if one is loaded, then advances
 * to the next level.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class LevelCompleteClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    LevelCompleteClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showAdThen(new LevelCompleteNextRunnable(this));
    }
}
