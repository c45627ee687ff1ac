// Stand-in for ActiveObjects' @OneToOne: the single row of the other type that references this entity.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OneToOne
{
    /** Name of the getter in the other type that references back; empty to find it by type. */
    String reverse() default "";
}
