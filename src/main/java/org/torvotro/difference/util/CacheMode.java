/*
 * Cache policies that JsonTask maps onto Cache-Control request headers.
 */
package org.torvotro.difference.util;

enum CacheMode {
    NET_ONLY, VERIFY_WITH_SERVER, CACHE_ONLY
}
