// Stand-in for the REST plug-in's @MultipartFormParam: injects the parts of a multipart form field into a resource method parameter.
package com.atlassian.plugins.rest.common.multipart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface MultipartFormParam
{
    String value();
}
