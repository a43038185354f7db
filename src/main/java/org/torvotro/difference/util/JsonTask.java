/*
 * Downloads a JSON document on a background thread, parses it with Gson into the requested class
 * and hands the result to a Callback on the UI thread. Callers chain setMaxStale and setUrl, then
 * call start, which runs the AsyncTask with the stored URL as its only parameter. Each load first
 * revalidates with the server and, if that fails, retries from the HTTP response cache, accepting
 * entries up to maxStale seconds old. If both attempts fail, the callback receives null.
 */
package org.torvotro.difference.util;

import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class JsonTask<T> extends AsyncTask<String, Void, T> {

    private static final String LOG_TAG = JsonTask.class.getSimpleName();

    /**
     * Gson instantiates this class from the downloaded text.
     */
    private Class<? extends T> dataClass;

    private String url;
    private Callback<T> listener;
    private Map<String, String> requestProperties = new HashMap<String, String>();
    /**
     * This stays 0 unless set, which allows no staleness in the cache-only retry.
     */
    private int maxStale;

    public JsonTask(Class<? extends T> dataClass) {
        this.dataClass = dataClass;
    }

    /**
     * Fetch the json using the given cache mode
     */
    private String fetchJson(String url, CacheMode mode) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Caching must be on so HttpResponseCache, when installed, can store responses for the
            // CACHE_ONLY fallback.
            urlConnection.setUseCaches(true);
            urlConnection.setDefaultUseCaches(true);

            Log.d(LOG_TAG, "CacheMode: " + mode);

            if (mode == CacheMode.NET_ONLY) {
                urlConnection.addRequestProperty("Cache-Control", "no-cache");
            } else if (mode == CacheMode.VERIFY_WITH_SERVER) {
                urlConnection.addRequestProperty("Cache-Control", "max-age=0");
            } else if (mode == CacheMode.CACHE_ONLY) {
                urlConnection.addRequestProperty("Cache-Control", "only-if-cached");
                // addRequestProperty appends, so both directives are sent together: the request is
                // served only from cache, and entries up to maxStale seconds past expiry are
                // accepted.
                urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStale);
            }

            // Set any request properties the user sets
            for (Map.Entry<String, String> rp : requestProperties.entrySet()) {
                Log.d(LOG_TAG, "Adding requestProperty: " + rp.getKey() + ", " + rp.getValue());
                urlConnection.addRequestProperty(rp.getKey(), rp.getValue());
            }
            // Gzip is requested, and the body is unwrapped below only when the server's
            // Content-Encoding says gzip.
            urlConnection.addRequestProperty("Accept-Encoding", "gzip");

            // Reading a header opens the connection, so every request property has to be added
            // before this line.
            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            boolean gzipped = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
            InputStream is;
            if (gzipped) {
                is = new GZIPInputStream(urlConnection.getInputStream());
            } else {
                is = urlConnection.getInputStream();
            }

            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            // readLine drops line breaks, and JSON does not need them.
            while ((line = reader.readLine()) != null)
                sb.append(line);

            reader.close();

            HttpResponseCache installed = HttpResponseCache.getInstalled();
            if (installed != null)
                Log.d(LOG_TAG, "Cache hitc=" + installed.getHitCount() + " netc=" + installed.getNetworkCount()
                        + " reqc=" + installed.getRequestCount());

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "Exception getting json", e);
            // Any failure, from a bad URL to an I/O error or a cache miss, gives null, and
            // loadJson treats that as the signal to fall back.
            return null;
        } finally {
            // Closed again and disconnected here, so a failed read or a bad gzip body leaks nothing.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "Exception closing json stream", e);
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    protected T loadJson(String... params) {
        Log.d(LOG_TAG, "Get: " + params[0]);
        // params[0] is the URL that start passed to execute.
        String json = fetchJson(params[0], CacheMode.VERIFY_WITH_SERVER);
        if (json == null)
            json = fetchJson(params[0], CacheMode.CACHE_ONLY);

        // If both fetches fail, json is null and Gson returns null. IndexCallback treats that as
        // no network.
        return new Gson().fromJson(json, dataClass);
    }

    public JsonTask setMaxStale(int maxStale) {
        this.maxStale = maxStale;
        return this;
    }

    public JsonTask setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * setUrl must come first, because the URL is read here. An AsyncTask can execute only once, so
     * each load needs a new JsonTask.
     */
    public JsonTask start(Callback<T> l) {
        if (l == null) throw new NullPointerException("Should provide a listener");
        this.listener = l;
        execute(url);
        return this;
    }

    @Override
    protected T doInBackground(String... params) {
        return loadJson(params);
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }

}
