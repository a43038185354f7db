/*
 * Opens level images from a configurable base URL with HTTP caching enabled, and reads whole
 * levels on the shared AsyncTask pool so that later openImage calls can be served from the cache.
 * A synchronized set of ids keeps one process from fetching a level twice. preload claims an id
 * before it starts and gives it back on an IOException, so a later call can retry. onLevelLoaded
 * claims ids whose images the game has already read. getMaxCacheItems tells callers how many
 * levels to preload on the current connection.
 */
package org.torvotro.difference.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches level images ahead of play, so that the HTTP cache serves them later.
 */
public class LevelCache {

    /**
     * Levels preloaded on Wi-Fi: two images of up to 2 MiB each fill the 160 MiB HTTP cache at 40.
     */
    private static final int MAX_CACHE_ITEMS_WIFI = 40;

    /**
     * Ids whose images are cached or being fetched in this process.
     */
    private static final Set<String> cachedIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The base of the index and image URLs; the system property org.torvotro.difference.levels_url
     * replaces it.
     */
    public static String getLevelsUrl() {
        // The property is read on every call, so changing it affects the next request without a
        // restart.
        return System.getProperty("org.torvotro.difference.levels_url", "https://levels.example/diff/");
    }

    /**
     * Opens image n (1 or 2) of a level through the HTTP cache.
     */
    public static InputStream openImage(String id, int n) throws IOException {
        // The base must end with a slash. With a base ending in "/diff/", id "a1" and n 1, the
        // path is "/diff/a1/1.png".
        HttpURLConnection connection = (HttpURLConnection) new URL(getLevelsUrl() + id + "/" + n + ".png")
                .openConnection();
        // setUseCaches(true) lets an installed response cache both answer and store the request.
        connection.setUseCaches(true);
        // For an error status such as 404, getInputStream throws an IOException instead of
        // returning a body. The caller owns the stream and must close it.
        return connection.getInputStream();
    }

    public static boolean isWifiConnected(Context c) {
        return isConnected(c, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context c) {
        return isConnected(c, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context c, int type) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on devices without that network type, and this counts as not
        // connected.
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    /**
     * No mobile data goes to levels the player may never open.
     */
    public static int getMaxCacheItems(Context c) {
        // Only Wi-Fi matters: a mobile-only or offline device gets 0, so nothing is preloaded.
        return isWifiConnected(c) ? MAX_CACHE_ITEMS_WIFI : 0;
    }

    /**
     * Reads both images of the level in the background; a failed fetch may be tried again.
     */
    public static void preload(Context c, final String id) {
        // add returns false when the id is already cached or in flight. Claiming the id before the
        // task starts keeps two calls from fetching it at once.
        if (!cachedIds.add(id)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bytes are discarded. Reading each body to its end and closing it is what
                    // lets the HTTP cache keep the whole response.
                    byte[] buffer = new byte[8192];
                    for (int n = 1; n <= 2; n++) {
                        InputStream in = openImage(id, n);
                        try {
                            while (in.read(buffer) != -1) {
                            }
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    // Removing the id lets a later preload try again. A missing image (404) also
                    // ends here, before image 2 is requested.
                    cachedIds.remove(id);
                    Log.w("LevelCache", "Preloading " + id + " failed", e);
                }
            }
        });
    }

    public static void onLevelLoaded(Context c, String id) {
        // Stops preload from fetching a level that was already loaded for play.
        cachedIds.add(id);
    }
}
