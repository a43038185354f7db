/*
 * Reloads the current level through loadLevel when retry is chosen in the no-network dialog.
 */
package org.torvotro.difference.ui;

class RetryRunnable implements Runnable {
    final RetryClickListener retryListener;

    RetryRunnable(RetryClickListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void run() {
        retryListener.activity.loadLevel();
    }
}
