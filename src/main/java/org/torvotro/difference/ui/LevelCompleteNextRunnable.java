/*
 * Advances GameActivity to the next level once the post-completion interstitial closes, or at
 * once.
 */
package org.torvotro.difference.ui;

class LevelCompleteNextRunnable implements Runnable {
    final LevelCompleteClickListener listener;

    LevelCompleteNextRunnable(LevelCompleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.nextLevel();
    }
}
