/*
 * Confirms the voluntary ad prompt: counts it in voluntaryAds, then shows the interstitial if one
 * is still loaded; the count rises even when no ad is shown.
 */
package org.torvotro.difference.ui;

import android.content.DialogInterface;

class WatchAdClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    WatchAdClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.playerInfo.voluntaryAds++;
        if (activity.interstitialAd.isLoaded()) {
            activity.interstitialAd.show();
        }
    }
}
