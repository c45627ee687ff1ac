/*
 * Base for serializable entries that supplies toString, equals and hashCode by reflection over the
 * subclass's non-transient fields, so entries compare by content.
 */
package com.pridedor.folio.web.rest;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public abstract class RestTemplate {
    @Override public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE, false, RestTemplate.class);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(3, 41, this, false, RestTemplate.class);
    }

    @Override
    public boolean equals(Object obj) {
        // Reflection walks every class up to RestTemplate, so a DateValueEntry's displayValue
        // takes part as well as the inherited value.
        return EqualsBuilder.reflectionEquals(this, obj, false, RestTemplate.class);
    }
}
