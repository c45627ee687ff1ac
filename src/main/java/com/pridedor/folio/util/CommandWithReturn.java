/*
 * A unit of work that returns a value of type T and may throw any exception.
 */
package com.pridedor.folio.util;

public interface CommandWithReturn<T> {

    T execute() throws Exception;

}
