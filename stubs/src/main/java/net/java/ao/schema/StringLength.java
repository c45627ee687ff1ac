// Stand-in for ActiveObjects' @StringLength: the VARCHAR length, or UNLIMITED for a CLOB.
package net.java.ao.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StringLength
{
    int UNLIMITED = -1;

    int value();
}
