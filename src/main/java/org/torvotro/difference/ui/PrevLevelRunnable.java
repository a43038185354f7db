/*
 * Runs previousLevel on GameActivity; used after the interstitial shown from the previous button.
 */
package org.torvotro.difference.ui;

class PrevLevelRunnable implements Runnable {
    final GameActivity activity;

    PrevLevelRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.previousLevel();
    }
}
