/*
 * Wraps a list of convertible amounts and converts them all at once. Conversion returns a new
 * wrapper and leaves the original list as it is.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.exchangerate.CurrencyRates;

import java.util.List;

public class ConvertibleAmounts<T extends ConvertibleAmount> {
    List<T> amounts;

    public ConvertibleAmounts(List<T> amounts) {
        this.amounts = amounts;
    }

    public List<T> list() {
        return amounts;
    }

    public ConvertibleAmounts<T> convert(final CurrencyRates rates) {
        // Lists.newArrayList consumes the lazy transform straight away, so each element is
        // converted once rather than on every iteration.
        return new ConvertibleAmounts<T>(Lists.newArrayList(Iterables.transform(amounts, new Function<T, T>() {
            @Override
            public T apply(T cost) {
                // This unchecked cast holds only if each element's convert returns its own type,
                // as Cost.convert does.
                return (T)cost.convert(rates);
            }
        })));
    }
}
