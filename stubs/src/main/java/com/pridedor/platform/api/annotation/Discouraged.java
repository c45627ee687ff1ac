// Replacement for the platform add-on's Discouraged: marks a member that should not be used, with the reason.
package com.pridedor.platform.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Discouraged
{
    String reason();

    String possibleAlternative() default "";
}
