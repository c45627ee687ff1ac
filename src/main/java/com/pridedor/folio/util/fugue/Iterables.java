package com.pridedor.folio.util.fugue;

import com.google.common.base.Predicate;

import java.util.Iterator;

/**
 * Look-ups over iterables that answer a {@link Maybe} rather than null.
 */
public final class Iterables {

    private Iterables() {
    }

    /**
     * The first element, or none when there is none (or it is null).
     */
    public static <A> Maybe<A> first(Iterable<A> elements) {
        Iterator<A> iterator = elements.iterator();
        // A null first element also gives none, so none does not prove the iterable is empty.
        return iterator.hasNext() ? Option.option(iterator.next()) : Option.<A>none();
    }

    /**
     * The first element the predicate holds for, or none.
     */
    public static <A> Maybe<A> findFirst(Iterable<? extends A> elements, Predicate<? super A> predicate) {
        // Stops at the first match; a null iterable throws.
        for (A element : elements) {
            if (predicate.apply(element)) {
                // A null element that satisfies the predicate still gives none.
                return Option.option(element);
            }
        }
        return Option.none();
    }
}
