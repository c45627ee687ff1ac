// Replacement for the platform add-on's PublicApi: marks a model type whose events are published under a base package.
package com.pridedor.platform.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PublicApi
{
    String basePackageName();

    EventType[] event() default {};
}
