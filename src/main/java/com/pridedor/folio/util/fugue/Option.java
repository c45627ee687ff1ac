/*
 * Holds a value that may be absent, with absence meaning a null value field, so every method
 * branches only on whether value is null. One shared NONE instance stands for the empty case of
 * every element type. The some, option and none factories are the only way to build one: some
 * refuses null, and option turns null into NONE. The accessors either return the value or fall
 * back to a default, a supplier, null or a thrown exception, and map and flatMap chain work that
 * runs only when a value is present.
 */
package com.pridedor.folio.util.fugue;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The {@link Maybe} of the folio code: some value, or none.
 */
public final class Option<A> implements Maybe<A>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Cast to any Option<A> by none(); the cast is harmless because the instance holds no value of
     * any type.
     */
    private static final Option<Object> NONE = new Option<Object>(null);

    /**
     * Null exactly when this Option is empty; some() rejects null, so a non-null value always
     * means defined.
     */
    private final A value;

    /**
     * Private, so the factories keep the rule that only null marks emptiness.
     */
    private Option(A value) {
        this.value = value;
    }

    /**
     * @throws NullPointerException when the value is null; use {@link #option(Object)} then.
     */
    public static <A> Option<A> some(A value) {
        if (value == null) {
            throw new NullPointerException("Option.some(null)");
        }
        return new Option<A>(value);
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        // Unchecked cast of the shared empty instance; no new object is made per call.
        return (Option<A>) NONE;
    }

    /**
     * None of the given type, for where the type cannot be inferred.
     */
    public static <A> Option<A> none(Class<A> type) {
        // The class argument only pins the type parameter for the compiler; its value is never
        // read.
        return none();
    }

    /**
     * Some value, or none when it is null.
     */
    public static <A> Option<A> option(A value) {
        return value == null ? Option.<A>none() : some(value);
    }

    @Override
    public A get() {
        if (value == null) {
            throw new NoSuchElementException("Option is empty");
        }
        return value;
    }

    @Override
    public <B extends A> A getOrElse(B d) {
        // The default is returned as given, so a null default makes this return null when empty.
        return value != null ? value : d;
    }

    @Override
    public A getOrElse(Supplier<? extends A> f) {
        // The supplier runs only when the Option is empty.
        return value != null ? value : f.get();
    }

    @Override
    public A getOrNull() {
        return value;
    }

    @Override
    public A getOrError(Supplier<String> f) {
        // The message supplier runs only on the empty path, so building the message costs nothing
        // when a value is present.
        if (value == null) {
            throw new NoSuchElementException(f.get());
        }
        return value;
    }

    @Override
    public <X extends Throwable> A getOrThrow(Supplier<X> f) throws X {
        if (value == null) {
            throw f.get();
        }
        return value;
    }

    @Override
    public boolean isDefined() {
        return value != null;
    }

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    @Override
    public boolean exists(Predicate<A> f) {
        // Empty gives false, while forall below gives true on empty, since no value can fail the
        // predicate.
        return value != null && f.apply(value);
    }

    @Override
    public boolean forall(Predicate<A> f) {
        return value == null || f.apply(value);
    }

    @Override
    public Iterator<A> iterator() {
        // Yields zero or one element, so an Option can drive a for-each loop directly.
        return value != null ? Collections.singletonList(value).iterator() : Collections.<A>emptyIterator();
    }

    @Override
    public void foreach(Effect<A> effect) {
        if (value != null) {
            effect.apply(value);
        }
    }

    public <B> Option<B> map(Function<? super A, B> f) {
        // The result goes through option(), so a function returning null gives none instead of
        // failing in some().
        return value != null ? Option.option(f.apply(value)) : Option.<B>none();
    }

    public <B> Option<B> flatMap(Function<? super A, ? extends Option<B>> f) {
        // The function's Option is returned unchanged; f must not return null itself.
        return value != null ? f.apply(value) : Option.<B>none();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Option)) {
            return false;
        }
        // Equality compares held values, not identity, so any two empty Options are equal and
        // some(1) equals some(1).
        Object other = ((Option<?>) o).value;
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        // Zero for empty matches equals, where all empty Options are alike.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value == null ? "none()" : "some(" + value + ")";
    }
}
