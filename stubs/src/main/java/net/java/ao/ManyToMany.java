// Stand-in for ActiveObjects' @ManyToMany: the entities reached through the rows of a mapping entity.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ManyToMany
{
    /** The mapping entity, which references both sides. */
    Class<? extends RawEntity<?>> value();
}
