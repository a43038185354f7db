/*
 * Posted 3 seconds after a manual solve; it shows the completion dialog only if no navigation has
 * cleared advanceAfterAd in the meantime.
 */
package org.torvotro.difference.ui;

class CompleteCheckRunnable implements Runnable {
    final GameActivity activity;

    CompleteCheckRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.advanceAfterAd) {
            activity.showLevelComplete();
        }
    }
}
