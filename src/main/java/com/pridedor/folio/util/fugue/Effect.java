package com.pridedor.folio.util.fugue;

/** A potentially side-effecting procedure that operates on type {@code A}. */
public interface Effect<A> {
    /**
     * Apply this effect to the given parameter.
     *
     * @param a parameter to this effect
     */
    void apply(A a);

    /**
     * A facility to run an effect on all elements of an {@link Iterable}.
     * 
     * @param <A> the element to apply effects to.
     */
    public static interface Applicant<A> {
        /**
         * Run this effect on every element of the {@link Iterable}.
         * 
         * @param effect the effect to apply.
         */
        void foreach(Effect<A> effect);
    }
}
