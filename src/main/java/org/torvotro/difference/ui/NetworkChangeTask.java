/*
 * When connectivity changes, it requests a new interstitial ad if a Wi-Fi or mobile connection is
 * now up and no ad is ready or in flight. It reads the activity through the receiver that created
 * it.
 */
package org.torvotro.difference.ui;

import android.util.Log;

import org.torvotro.difference.util.LevelCache;

/**
 * Reload ad if necessary
 */
class NetworkChangeTask implements Runnable {
    final ConnectivityReceiver receiver;

    NetworkChangeTask(ConnectivityReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Log.d("GameActivity", "Network: state changed!");
        // Either link type counts as online; with neither, nothing is requested.
        if (LevelCache.isWifiConnected(receiver.activity) || LevelCache.isMobileConnected(receiver.activity)) {
            Log.d("GameActivity", "Network: Have connection!");
            // An ad that is already loaded or still loading is left alone, so repeated network
            // events do not start duplicate requests.
            if (!receiver.activity.interstitialAd.isLoaded() && !receiver.activity.interstitialAd.isLoading()) {
                Log.d("GameActivity", "Reloading interstitial after network state changed");
                receiver.activity.loadAdIfNeeded();
            }
        }
    }
}
