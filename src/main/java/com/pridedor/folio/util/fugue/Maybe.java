package com.pridedor.folio.util.fugue;

import com.google.common.base.Predicate;
import com.google.common.base.Supplier;

import java.util.Iterator;

/**
 * Optional value that is either defined with one element or empty; iteration yields zero or one
 * element.
 */
public interface Maybe<A> extends Iterable<A>, Effect.Applicant<A> {

    public A get();

    /**
     * Return this option's value if it is defined, otherwise return {@code d}.
     * 
     * @param d what to return if this option is empty.
     */
    public <B extends A> A getOrElse(B d);

    /**
     * Return this option's value if it is defined, otherwise return the value supplied by {@code f}.
     * 
     * @param f supplier of the value to return if this option is empty.
     */
    public A getOrElse(Supplier<? extends A> f);

    /**
     * Return this option's value if it is defined, otherwise return {@code null}.
     */
    public A getOrNull();

    /**
     * Returns the value if defined; the supplier gives the message used when it is empty.
     */
    public A getOrError(Supplier<String> f);

    /**
     * Return this option's value if it is defined, otherwise throw the supplied exception.
     * 
     * @param f source of exceptions.
     */
    public <X extends Throwable> A getOrThrow(Supplier<X> f) throws X;

    public boolean isDefined();

    public boolean isEmpty();

    /**
     * True only when defined and the predicate holds for the value.
     */
    public boolean exists(Predicate<A> f);

    @Override
    public Iterator<A> iterator();

    /**
     * True when empty, otherwise whether the predicate holds for the value.
     */
    public boolean forall(Predicate<A> f);}
