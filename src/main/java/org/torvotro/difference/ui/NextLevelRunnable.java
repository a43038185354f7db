/*
 * Runs nextLevel on GameActivity; used after the interstitial shown from the next button.
 */
package org.torvotro.difference.ui;

class NextLevelRunnable implements Runnable {
    final GameActivity activity;

    NextLevelRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.nextLevel();
    }
}
