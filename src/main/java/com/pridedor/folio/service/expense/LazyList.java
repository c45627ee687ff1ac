/*
 * Defers loading a list until get(); each implementation decides what isEmpty reports before
 * loading.
 */
package com.pridedor.folio.service.expense;

import java.util.List;

public interface LazyList<T> {

    public List<T> get();

    public boolean isEmpty();
}
