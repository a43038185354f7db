package org.torvotro.difference.ui;

import com.google.android.gms.ads.AdListener;

/**
 * Interstitial listener tied to one GameActivity.
 */
class GameAdListener extends AdListener {
    final GameActivity activity;

    GameAdListener(GameActivity activity) {
        this.activity = activity;
    }

    // Loads the next ad and runs the action that was waiting for the interstitial
    @Override
    public void onAdClosed() {
        activity.loadAdIfNeeded();
        if (activity.pendingAdAction != null) {
            // Posted and then cleared, so each waiting action runs only once.
            activity.handler.post(activity.pendingAdAction);
            activity.pendingAdAction = null;
        }
    }
}
