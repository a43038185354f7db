package org.torvotro.difference.ui;

import android.util.Log;

import org.torvotro.difference.util.LevelCache;

/**
 * Reload ad if necessary
 */
class NetworkChangeTask implements Runnable {
    final ConnectivityReceiver activity;

    NetworkChangeTask(ConnectivityReceiver activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("GameActivity", "Network: state changed!");
        // Acts only while Wi-Fi or mobile data is connected, and reloads only when both
        // interstitialAd checks return false.
        if (LevelCache.isWifiConnected(activity.activity) || LevelCache.isMobileConnected(activity.activity)) {
            Log.d("GameActivity", "Network: Have connection!");
            if (!activity.activity.interstitialAd.isLoaded() && !activity.activity.interstitialAd.isLoading()) {
                Log.d("GameActivity", "Reloading interstitial after network state changed");
                activity.activity.loadAdIfNeeded();
            }
        }
    }
}
