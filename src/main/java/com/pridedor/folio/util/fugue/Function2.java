package com.pridedor.folio.util.fugue;

/**
 * A simple function type for two arguments.
 * 
 * @param <F1> the type of the first argument.
 * @param <F2> the type of the second argument.
 * @param <T> the result type.
 */
public interface Function2<F1, F2, T> {
    /** Apply this function to these arguments. */
    T apply(final F1 arg1, final F2 arg2);
}
