// Stand-in for the REST plug-in's @MultipartConfigClass: names the limits of a resource method's multipart upload.
package com.atlassian.plugins.rest.common.multipart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MultipartConfigClass
{
    Class<? extends MultipartConfig> value();
}
