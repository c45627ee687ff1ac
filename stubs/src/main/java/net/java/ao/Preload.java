// Stand-in for ActiveObjects' @Preload: the stand-in always loads whole rows, so it is only a marker.
package net.java.ao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Preload
{
    String[] value() default {};
}
