// Stand-in for ActiveObjects' @OneToMany: the rows of the element type that reference this entity.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OneToMany
{
    /** Name of the getter in the element type that references back, e.g. "getAllocation"; empty to find it by type. */
    String reverse() default "";
}
