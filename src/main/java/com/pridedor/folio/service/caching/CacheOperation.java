/*
 * Callback that does one unit of cache work and returns its result.
 */
package com.pridedor.folio.service.caching;

public interface CacheOperation<T> {

    T perform();

}
