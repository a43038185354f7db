/*
 * Single-method listener for an asynchronous result, which JsonTask delivers after loading.
 */
package org.torvotro.difference.util;

public interface Callback<T> {
    public void onResult(T result);
}
