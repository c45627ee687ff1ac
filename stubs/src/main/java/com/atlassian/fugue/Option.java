// Stand-in for Fugue's Option: a value that may be absent.
package com.atlassian.fugue;

import java.util.NoSuchElementException;

/**
 * Unlike Fugue's Option, this stub has no map, getOrElse or isDefined.
 */
public final class Option<A>
{
    private static final Option<Object> NONE = new Option<Object>(null);

    private final A value;

    private Option(A value)
    {
        this.value = value;
    }

    public static <A> Option<A> some(A value)
    {
        if (value == null)
        {
            throw new NullPointerException("Option.some(null)");
        }
        return new Option<A>(value);
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none()
    {
        return (Option<A>) NONE;
    }

    public boolean isEmpty()
    {
        return value == null;
    }

    public A get()
    {
        if (value == null)
        {
            throw new NoSuchElementException("Option.none().get()");
        }
        return value;
    }
}
